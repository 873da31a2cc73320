/*
 * Manages user profiles: lists, finds, renames and deletes them in the database, switches the
 * active one, and keeps per-profile poll state and a single stored user id. Switching writes the
 * choice to the "Twee" preferences and to static fields in Utils, and flags both show lists so
 * they reload. The poll value is keyed by Utils.selectedProfile, so it follows whichever profile
 * was made default last.
 */
package se.ja1984.twee.Activities.Services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.UUID;

import se.ja1984.twee.Activities.Interfaces.ProfileCallbacks;
import se.ja1984.twee.Activities.MainActivity.ArchiveFragment;
import se.ja1984.twee.Activities.MainActivity.ShowListFragment;
import se.ja1984.twee.models.Profile;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.Utils;

public class ProfileService {
    private Context _context;
    private ProfileCallbacks _callbacks;

    public ProfileService(Context context) {
        _context = context;
    }

    public void addProfile(String name) {
    }

    /**
     * Updates the stored values and the in-memory Utils fields together, so the running session
     * switches at once. apply() writes to disk asynchronously.
     */
    public void changeDefaultProfile(Profile selectedProfile) {
        SharedPreferences preferences = _context.getSharedPreferences("Twee", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("Profile", selectedProfile.getId());
        editor.putString("UserName", selectedProfile.getName());
        Utils.selectedProfile = selectedProfile.getId();
        Utils.selectedProfileName = selectedProfile.getName();
        ShowListFragment.showsHaveChanged = true;
        ArchiveFragment.showsHaveChanged = true;
        editor.apply();
    }

    public void delete(Profile profile) {
        DatabaseHandler.getInstance(_context).DeleteProfile(profile.getId().toString());
    }

    public ArrayList<Profile> getProfiles(){
        return DatabaseHandler.getInstance(_context).GetAllprofiles();
    }
    public ArrayList<Profile> getNotSelectedProfiles(){
        return DatabaseHandler.getInstance(_context).GetNoneSelectedprofiles();
    }

    /**
     * Linear scan over all profiles from the database. Ids are compared with equals, and a null
     * ProfileId matches a profile whose id is null. Returns null when nothing matches.
     */
    public Profile getProfile(Integer ProfileId) {
        ArrayList<Profile> profiles = getProfiles();

        for (Profile profile : profiles) {
            if(profile.getId() == null ? ProfileId == null : profile.getId().equals(ProfileId))
                return profile;
        }
        return null;
    }

    /**
     * Creates the id on the first call and saves it, so later calls return the same stored value.
     * An empty stored value is treated as missing.
     */
    public String getUserId() {
        String id = DatabaseHandler.getInstance(_context).GetUserId();
        if(!Utils.StringIsNullOrEmpty(id))
            return id;

        // not created yet, creat one and return it
        String newId = generateUserId();

        DatabaseHandler.getInstance(_context).SaveUserId(newId);
        return newId;
    }

    public Long getLastAnsweredPoll() {
        // The key is per profile, for example "polllast_3" for profile 3, and lives in the default
        // preferences rather than the "Twee" file. A value of 0 means no answered poll is stored.
        return PreferenceManager.getDefaultSharedPreferences(_context).getLong("polllast_"+ Utils.selectedProfile, 0);
    }

    public void setLastAnsweredPoll(Long id){
        // commit() writes synchronously on the calling thread.
        PreferenceManager.getDefaultSharedPreferences(_context).edit().putLong("polllast_"+ Utils.selectedProfile,id).commit();
    }

    public void changeName(Integer profileId, String newName) {
        DatabaseHandler.getInstance(_context).EditProfile(profileId.toString(), newName);
    }

    public String generateUserId() {
        return UUID.randomUUID().toString();
    }
}
