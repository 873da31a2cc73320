/*
 * Hosts the app's main screen: a navigation drawer with a profile header, a content area that
 * swaps between list, timeline, archive and other fragments, and a banner ad for users who have
 * not bought a donation. onCreate builds the drawer, checks storage permission, sets up in-app
 * billing, and adds the first fragment. It also starts a background task that writes a .nomedia
 * file, refreshes the Trakt token, triggers overdue update and sync broadcasts, and fetches the
 * zine article count. Most shared state lives in static Utils fields, such as the selected
 * profile, isPro, the theme and the Trakt flags, which this class both reads and writes.
 */
package se.ja1984.twee.Activities.MainActivity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.Days;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.ja1984.twee.Activities.About.AboutFragment;
import se.ja1984.twee.Activities.Backlog.BacklogFragment;
import se.ja1984.twee.Activities.BaseActivity;
import se.ja1984.twee.Activities.Calendar.CalendarFragment;
import se.ja1984.twee.Activities.Discover.DiscoverActivity;
import se.ja1984.twee.Activities.Helpers.Analytics;
import se.ja1984.twee.Activities.Recievers.SyncTraktReciever;
import se.ja1984.twee.Activities.Recievers.UpdateShowsReciever;
import se.ja1984.twee.Activities.Services.NotificationService;
import se.ja1984.twee.Activities.Services.ProfileService;
import se.ja1984.twee.Activities.Services.UpdateShortcutsService;
import se.ja1984.twee.Activities.Services.ZineService;
import se.ja1984.twee.Activities.Settings.SettingsActivity;
import se.ja1984.twee.Activities.Setup.Trakt.TraktAuth;
import se.ja1984.twee.Activities.Statistics.StatisticsFragment;
import se.ja1984.twee.Activities.Views.ScrimInsetsScrollView;
import se.ja1984.twee.DonateActivity;
import se.ja1984.twee.R;
import se.ja1984.twee.UpdateShowsService;
import se.ja1984.twee.dto.ArticlesCountResponse;
import se.ja1984.twee.models.Profile;
import se.ja1984.twee.trakt.TraktCredentials;
import se.ja1984.twee.trakt.tasks.RefreshTokenTask;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.ImageService;
import se.ja1984.twee.utils.RecentTasksStyler;
import se.ja1984.twee.utils.Utils;
import se.ja1984.twee.utils.WhatsNewDialog;
import se.ja1984.twee.utils.vending.IabHelper;
import se.ja1984.twee.utils.vending.IabResult;
import se.ja1984.twee.utils.vending.Inventory;

/**
 * Single activity whose content area is the R.id.main_content container; drawer entries either
 * replace that fragment through loadFragment or start another activity.
 */
public class MainActivity extends BaseActivity {
    /**
     * Reference to this activity used by the anonymous listeners and the background task; it is
     * set in onCreate before any of them run.
     */
    Activity _activity;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    int numberOfColumns;
    ImageView profileImage,moreProfilesBackground,avatar_background,nextProfile;
    TextView profileName, profileTimeSpent, avatar,nextProfileName;
    private static final String TAG = "MainActivity";
    IabHelper mHelper;
    String language;
    ScrimInsetsScrollView drawerWrapper;
    TextView zinesCounter;
    Boolean downloadHeader;
    static boolean userSignedIntoTrakt;
    Menu menu;
    LinearLayout settings, about;
    Button settingsButton;
    FrameLayout trakt,profile,moreProfiles,nextProfileWrapper;
    private int navigationDrawerToUse;
    /**
     * Milliseconds between tapping a drawer entry and opening its target, so the drawer's close
     * animation can play first.
     */
    private static final int NAVDRAWER_LAUNCH_DELAY = 250;
    private static final int MAIN_CONTENT_FADEOUT_DURATION = 150;
    private static final int MAIN_CONTENT_FADEIN_DURATION = 250;
    /**
     * Marker ids that are not array indexes: INVALID is what getSelfNavDrawerItem returns here,
     * and SEPARATOR inflates a divider with no icon or title.
     */
    protected static final int NAVDRAWER_ITEM_INVALID = -1;
    protected static final int NAVDRAWER_ITEM_SEPARATOR = -2;
    /**
     * The item constants 0 to 12 double as indexes into NAVDRAWER_TITLE_RES_ID and
     * NAVDRAWER_ICON_RES_ID, so a new item needs a new constant plus an entry at that same
     * position in both arrays.
     */
    protected static final int NAVDRAWER_ITEM_TIMELINE = 0;
    protected static final int NAVDRAWER_ITEM_MYSHOWS = 1;
    protected static final int NAVDRAWER_ITEM_ARCHIVE = 2;
    protected static final int NAVDRAWER_ITEM_DISCOVER = 3;
    protected static final int NAVDRAWER_ITEM_CALENDAR = 4;
    protected static final int NAVDRAWER_ITEM_BACKLOG = 5;
    protected static final int NAVDRAWER_ITEM_STATISTICS = 6;
    protected static final int NAVDRAWER_ITEM_SETTINGS = 7;
    protected static final int NAVDRAWER_ITEM_ABOUT = 8;
    protected static final int NAVDRAWER_ITEM_REMOVEADS = 9;
    protected static final int NAVDRAWER_ITEM_ZINE = 10;
    private static final int NAVDRAWER_ITEM_FEEDBACK = 11;
    protected static final int NAVDRAWER_ITEM_WATCHLIST = 12;
    /**
     * Drawer titles in item-id order; for example index 10 (ZINE) holds R.string.Tweezine and
     * index 12 (WATCHLIST) holds R.string.watchlist.
     */
    private static final int NAVDRAWER_TITLE_RES_ID[] = new int[]{
            R.string.navdrawer_timeline, R.string.navdrawer_myshows, R.string.navdrawer_archive,R.string.navdrawer_discover, R.string.navdrawer_calendar, R.string.navdrawer_backlog,R.string.navdrawer_statistics, R.string.navdrawer_settings, R.string.navdrawer_about ,R.string.navdrawer_removeads, R.string.Tweezine,R.string.feedback,R.string.watchlist
    };
    /**
     * Created in onCreate and used only to post the delayed drawer navigation.
     */
    private Handler mHandler;
    /**
     * Drawer icons in the same item-id order as the titles; index 11 (FEEDBACK) uses the lightbulb
     * icon.
     */
    private static final int NAVDRAWER_ICON_RES_ID[] = new int[]{
            R.drawable.ic_navdrawer_timeline, R.drawable.ic_navdrawer_myshows, R.drawable.ic_navdrawer_archive,R.drawable.ic_navdrawer_discover ,R.drawable.ic_navdrawer_calendar, R.drawable.ic_navdrawer_backlog,R.drawable.ic_navdrawer_statistics, R.drawable.ic_navdrawer_settings ,R.drawable.ic_navdrawer_about,R.drawable.ic_navdrawer_removeads,R.drawable.ic_navdrawer_zine,R.drawable.ic_lightbulb_outline_black_24dp,R.drawable.ic_add_to_queue_black_24dp
    };
    /**
     * Ids of the drawer entries in display order, rebuilt by populateNavDrawer; it can differ from
     * id order, since WATCHLIST (12) comes fourth.
     */
    private ArrayList<Integer> mNavDrawerItems = new ArrayList<>();
    private LinearLayout mAccountListContainer;
    private ViewGroup mDrawerItemsListContainer;
    /**
     * Request code that ties the storage permission request in askForPermission to its result in
     * onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_WRITE = 99;
    /**
     * Inflated drawer views, parallel to mNavDrawerItems so that index i in both refers to the
     * same entry; null until createNavDrawerItems runs.
     */
    private View[] mNavDrawerItemViews = null;
    /**
     * Profile tint colours indexed by profile id; five colours repeat three times, so ids 0 to 14
     * are valid and ids 0, 5 and 10 share a colour.
     */
    private final int[] colors = {
      R.color.profile_one,
      R.color.profile_two,
      R.color.profile_three,
      R.color.profile_four,
      R.color.profile_five,
      R.color.profile_one,
      R.color.profile_two,
      R.color.profile_three,
      R.color.profile_four,
      R.color.profile_five,
      R.color.profile_one,
      R.color.profile_two,
      R.color.profile_three,
      R.color.profile_four,
      R.color.profile_five,
    };

    /**
     * Handles the answer to the storage request; only the first result is checked, which is
     * WRITE_EXTERNAL_STORAGE because askForPermission lists it first.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_WRITE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Once access is granted, the show list can look for a backup; other fragments
                    // ignore the grant.
                    Fragment frag = this.getSupportFragmentManager().findFragmentById(R.id.main_content);
                    if(frag instanceof ShowListFragment)
                    {
                       ( (ShowListFragment)frag).checkIfBackupExists();
                    }
                } else {
                    // On denial, or an empty result array from a cancelled request, a dialog
                    // explains the denial and nothing is retried.
                    new MaterialDialog.Builder(this)
                            .title(R.string.permission_denied_title)
                            .content(R.string.permission_denied_text)
                            .positiveText(R.string.dialog_ok)
                           .show();
                }
                break;
            }
        }
        // Forwarded so fragments that made their own requests still get their results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, because views take their
        // styling when they are inflated; the drawer variant is chosen to match the light or dark
        // app theme.
        setTheme(Utils.selectedTheme == R.style.LightTheme ? R.style.LightTheme_Navdrawer : R.style.DarkTheme_Navdrawer);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        RecentTasksStyler.styleRecentTasksEntry(this);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));

        _activity = this;
        mHandler = new Handler();
        // The permission prompt only appears while write access is missing, so later launches skip
        // it after a grant.
        if (ContextCompat.checkSelfPermission(this,
                 Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            askForPermission();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The profile name must be loaded before initSlideOutMenu, because loadProfile takes its
        // first character.
        if (Utils.StringIsNullOrEmpty(Utils.selectedProfileName))
            loadSelectedUserName();

        // Runs on the thread pool so the file, network and preference work in StartupSyncTask
        // stays off the UI thread.
        new StartupSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        profileImage = (ImageView) findViewById(R.id.imgUser);
        moreProfiles = (FrameLayout) findViewById(R.id.frmMoreUsers);
        nextProfileWrapper = (FrameLayout) findViewById(R.id.frmNextProfile);
        avatar = (TextView) findViewById(R.id.avatar);
        avatar_background = (ImageView) findViewById(R.id.background_profile);
        nextProfile = (ImageView) findViewById(R.id.nextprofile_background);
        nextProfileName = (TextView)findViewById(R.id.nextprofile_name);
        moreProfilesBackground = (ImageView) findViewById(R.id.moreprofiles_background);
        trakt = (FrameLayout) findViewById(R.id.traktWrapper);
        profileName = (TextView) findViewById(R.id.txtUsername);
        profileTimeSpent = (TextView) findViewById(R.id.txtTimeWasted);
        // The Trakt badge in the header is hidden by default and shown only for signed-in users.
        if (Utils.signedInToTrakt && trakt != null) {

            trakt.setVisibility(View.VISIBLE);
        }
        // initSlideOutMenu creates drawerLayout and drawerToggle, so it must run before the toggle
        // is attached as the drawer listener.
        initStore();
        initSlideOutMenu();
        drawerLayout.setDrawerListener(drawerToggle);


        // Only on a fresh start; after recreation the FragmentManager restores the previous
        // fragment, and adding one here would stack a second copy.
        if (savedInstanceState == null) {


            // Utils.defaultHome 0 opens the show list tagged "HOME", and any other value opens the
            // timeline tagged "TIMELINE"; these tags are what loadFragment later looks up.
            if (Utils.defaultHome == 0)
                getSupportFragmentManager().beginTransaction().add(R.id.main_content, new ShowListFragment(), "HOME").commit();
            else
                getSupportFragmentManager().beginTransaction().add(R.id.main_content, new TimelineFragment(), "TIMELINE").commit();
        }
        // Starts the shortcut update service on every launch of this screen.
        startService(new Intent(this, UpdateShortcutsService.class));
        // The channel must exist before notifications are posted on Android 8 and later, so it is
        // created before the unwatched counter is updated.
        createNotificationChannel();
        new NotificationService(_activity).updateUnwatchedCounter();
        initNewRelic();
        // Built and shown on each create; whether anything appears is up to WhatsNewDialog.
        WhatsNewDialog dialog = new WhatsNewDialog(this);
        dialog.show();
    }
    private void runBackgroundUpate(){
        Intent myIntent = new Intent(_activity, UpdateShowsService.class);
        _activity.startService(myIntent);


    }

    /**
     * Requests both read and write storage under one request code, but only when the platform
     * reports that no rationale is needed; otherwise no request is made here.
     */
    private void askForPermission() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_WRITE);
        }
    }

    /**
     * Does nothing unless the user is signed in to Trakt; otherwise it compares the stored last
     * refresh time with today.
     */
    private void refreshAccesTokenIfNeeded() {
        if (!Utils.signedInToTrakt)
            return;
        TraktCredentials credentials = TraktCredentials.get(_activity);
        DateTime lastRefresh = new DateTime(credentials.getLastRefresh());
        // Counts whole calendar days between the two local dates, so the time of day does not
        // matter: a refresh at 23:59 followed by a check at 00:01 counts as 1 day.
        int diff =  Days.daysBetween(lastRefresh.toLocalDate(), DateTime.now().toLocalDate()).getDays();

        // With 80 or more days since the last refresh, a RefreshTokenTask runs on the thread pool;
        // for example 79 days does nothing and 80 starts it.
        if (diff>=80
                ){
            RefreshTokenTask task = new RefreshTokenTask(_activity);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Delegates to ImageService to place a .nomedia file, presumably in the image cache folder.
     */
    private void addNoMediaIfNeeded() {
        ImageService imageService = new ImageService();
        imageService.AddNoMediaFile();
    }

    /**
     * Sends each update or sync broadcast only when its interval has passed since the last
     * recorded run; the intervals come from default preferences as minute strings, and the
     * last-run times come from the "Twee" preferences.
     */
    private void setBackgroundStuff() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences sharedPreferences = getSharedPreferences("Twee", MODE_PRIVATE);
        // A missing timestamp reads as 0, so on first run the elapsed time is huge and both
        // broadcasts fire.
        long lastUpdate = sharedPreferences.getLong("autoupdates_last_update", 0);
        // Preference values are stored as strings and parsed here; the default "1440" minutes
        // equals 1440 × 60 × 1000 = 86,400,000 ms, which is one day.
        long autoUpdateTimeInMin = Long.parseLong(preferences.getString("pref_backgroundrepeat", "1440"));
        long lastSync = sharedPreferences.getLong("traktsync_last_update", 0);
        long autoSyncTimeInMin = Long.parseLong(preferences.getString("pref_traktsyncrepeat", "30"));
        Intent broadcast;
        // For example, with the 30-minute sync default the threshold is 1,800,000 ms, so a sync
        // last run 31 minutes ago triggers SyncTraktReciever and one from 29 minutes ago does not.
        if (System.currentTimeMillis() - lastUpdate > autoUpdateTimeInMin * 60L * 1000L) {
            broadcast = new Intent();
            broadcast.setClass(this, UpdateShowsReciever.class);
            sendBroadcast(broadcast);
        }
        if (System.currentTimeMillis() - lastSync > autoSyncTimeInMin * 60L * 1000L) {
            broadcast = new Intent();
            broadcast.setClass(this, SyncTraktReciever.class);
            sendBroadcast(broadcast);
        }
    }

    /**
     * Fills the header (time, name, avatar) first, then builds the drawer, the toggle and the item
     * list, and finally the quick-switch profile circles.
     */
    private void initSlideOutMenu() {
        loadTimeWasted();
        loadProfile();
        loadUserImage();
         drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.twee_orange_dark));
        drawerWrapper = (ScrimInsetsScrollView) findViewById(R.id.drawer_wrapper);

          profile = (FrameLayout) findViewById(R.id.lnrProfileChooser);

        // The profile chooser view is optional in the layout, so its listener is attached only
        // when it is present.
        if (profile!=null) {
            profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the header opens Trakt sign-in only when Trakt is enabled; the
                    // drawer closes either way.
                    if (Utils.traktEnabled)
                        startActivity(new Intent(_activity, TraktAuth.class));
                    drawerLayout.closeDrawer(drawerWrapper);

                }
            });
        }

        // The toggle links the toolbar home button with the drawer; opening or closing the drawer
        // rebuilds the options menu through invalidateOptionsMenu.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

        };

        // Draws a shadow along the start edge, where the drawer slides in from.
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        LinearLayout leftDrawer = (LinearLayout) findViewById(R.id.left_drawer);
        // navigationDrawerToUse is never assigned in this class and defaults to 0, so the light
        // background is used unless something sets it.
        if (leftDrawer != null)
            leftDrawer.setBackgroundResource((navigationDrawerToUse == 0) ? R.color.navigationDrawer_light : R.color.navigationDrawer_dark);
        // Builds the entry views before highlighting one, because setSelectedNavDrawerItem does
        // nothing while mNavDrawerItemViews is null.
        populateNavDrawer();
        // Highlights whichever entry matches the start fragment chosen in onCreate.
        setSelectedNavDrawerItem((Utils.defaultHome == 0) ? NAVDRAWER_ITEM_MYSHOWS : NAVDRAWER_ITEM_TIMELINE );

        setupProfiles();

    }
    /**
     * Shows up to two shortcuts beside the avatar: a circle for the first profile that is not
     * selected, and a "more" button when there are at least two others.
     */
    private void setupProfiles(){
        final ArrayList<Profile> _profiles = new ProfileService(_activity).getNotSelectedProfiles();
        // With no other profiles, the shortcuts keep their layout visibility and no listeners are
        // attached.
        if (_profiles.size()<1) return;
        final Profile _nextProfile = _profiles.get(0);
        // Shows the first letter of the next profile's name, so the name must not be empty.
        nextProfileName.setText(_nextProfile.getName().substring(0, 1));
        // The circle colour comes from the profile id, which must stay within the 15 entries of
        // colors.
        nextProfile.setColorFilter(_activity.getResources().getColor(colors[_nextProfile.getId()]));
        // The "more" button always uses the first colour.
        moreProfilesBackground.setColorFilter(_activity.getResources().getColor(colors[0]));
        nextProfile.setTag(_nextProfile);
        nextProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeProfile(_nextProfile);


            }
        });
        nextProfileWrapper.setVisibility(View.VISIBLE);
        // "More" appears only when there is a second unselected profile; the first one is already
        // reachable through the circle.
        if (_profiles.size()>1 )
            moreProfiles.setVisibility(View.VISIBLE);
        // The dialog rows are built in the same order as _profiles, so the position a user taps
        // maps directly to the profile at that index.
        final ArrayList<String> profilesNames = new ArrayList<>();
        for (final Profile profileItem : _profiles){
            profilesNames.add(profileItem.getName());

        }

        moreProfiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(_activity, Utils.selectedTheme== R.style.LightTheme ? R.style.PopupLight : R.style.PopupDark);
                builder.setTitle(R.string.dialog_selectprofile_header).setItems( profilesNames.toArray(new String[0]), new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            // "which" is the tapped row, which also indexes _profiles because both
                            // lists share the same order.
                            changeProfile(_profiles.get(which));
                    }


                } );
                builder.create().show();
            }
        });
    }
    /**
     * Saves the new default profile, then refreshes the header and shortcuts and reloads data in
     * the visible fragment; fragment types not listed here keep showing the old profile's data
     * until they reload.
     */
    private void changeProfile (Profile profile){
        // This must run first, since the load methods after it read the newly selected profile's
        // data.
        new ProfileService(_activity).changeDefaultProfile(profile);
        loadProfile();
        loadUserImage();
        setupProfiles();
        loadTimeWasted();
        // Finds whatever currently fills main_content and calls the matching refresh method for
        // its type.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if(fragment instanceof ShowListFragment)
            ((ShowListFragment)fragment).RefreshShows();
        if(fragment instanceof ArchiveFragment)
            ((ArchiveFragment)fragment).RefreshShows();
        if(fragment instanceof StatisticsFragment)
            ((StatisticsFragment)fragment).RefreshPage();
        if(fragment instanceof BacklogFragment)
            ((BacklogFragment)fragment).LoadData();
    }

    /**
     * Defines the drawer order; SEPARATOR splits the content pages from settings, feedback, donate
     * and about.
     */
    private void populateNavDrawer() {
        mNavDrawerItems.clear();
        mNavDrawerItems.add(NAVDRAWER_ITEM_TIMELINE);
        mNavDrawerItems.add(NAVDRAWER_ITEM_MYSHOWS);
        mNavDrawerItems.add(NAVDRAWER_ITEM_ARCHIVE);
        mNavDrawerItems.add(NAVDRAWER_ITEM_WATCHLIST);
        mNavDrawerItems.add(NAVDRAWER_ITEM_DISCOVER);
        mNavDrawerItems.add(NAVDRAWER_ITEM_ZINE);
        mNavDrawerItems.add(NAVDRAWER_ITEM_BACKLOG);
        mNavDrawerItems.add(NAVDRAWER_ITEM_CALENDAR);
        mNavDrawerItems.add(NAVDRAWER_ITEM_STATISTICS);
        mNavDrawerItems.add(NAVDRAWER_ITEM_SEPARATOR);
        mNavDrawerItems.add(NAVDRAWER_ITEM_SETTINGS);
        mNavDrawerItems.add(NAVDRAWER_ITEM_FEEDBACK);
        // The donate entry appears only for users who have not bought one; isPro is updated by the
        // inventory check, but this list is not rebuilt when that happens.
        if (!Utils.isPro) {

            mNavDrawerItems.add(NAVDRAWER_ITEM_REMOVEADS);
        }
        mNavDrawerItems.add(NAVDRAWER_ITEM_ABOUT);

        // Builds the entry views right away from the list just filled.
        createNavDrawerItems();
    }

    /**
     * Turns mNavDrawerItems into views in the same order; the result is stored in
     * mNavDrawerItemViews at matching indexes.
     */
    private void createNavDrawerItems() {


        mDrawerItemsListContainer = (ViewGroup) findViewById(R.id.navdrawer_items_list);
        // Returns without building anything if the layout has no items container, which leaves
        // mNavDrawerItemViews null.
        if (mDrawerItemsListContainer == null) {
            return;
        }

        mNavDrawerItemViews = new View[mNavDrawerItems.size()];
        // Removes old views so that rebuilding does not show each entry twice.
        mDrawerItemsListContainer.removeAllViews();
        int i = 0;
        for (int itemId : mNavDrawerItems) {
            mNavDrawerItemViews[i] = makeNavDrawerItem(itemId, mDrawerItemsListContainer);
            mDrawerItemsListContainer.addView(mNavDrawerItemViews[i]);
            ++i;
        }

    }
    /**
     * Returns INVALID here, so no entry is ever marked as the current screen's own entry;
     * subclasses may override it.
     */
    protected int getSelfNavDrawerItem() {
        return NAVDRAWER_ITEM_INVALID;
    }
    /**
     * Inflates one drawer row, fills in its icon and title from the arrays indexed by itemId, and
     * routes clicks to onNavDrawerItemClicked.
     */
    private View makeNavDrawerItem(final int itemId, ViewGroup container) {
        // Because getSelfNavDrawerItem returns -1, this is false for every real entry, and
        // highlighting comes from setSelectedNavDrawerItem.
        boolean selected = getSelfNavDrawerItem() == itemId;

        int layoutToInflate = 0;
        if (itemId == NAVDRAWER_ITEM_SEPARATOR) {
            layoutToInflate = R.layout.navdrawer_separator;
        } else {
            layoutToInflate = R.layout.navdrawer_item;
        }

        View view = getLayoutInflater().inflate(layoutToInflate, container, false);

        // Separators return right away without a title, icon or click listener.
        if (isSeparator(itemId)) {
            // we are done
            return view;
        }
        // Keeps the zine row's badge view so the startup task and the zine click can update it; it
        // stays null until this row has been inflated.
        if (itemId == NAVDRAWER_ITEM_ZINE){
            zinesCounter = ((TextView)view.findViewById(R.id.counter));
        }
        ImageView iconView = ((ImageView) view.findViewById(R.id.icon));
        TextView titleView = ((TextView) view.findViewById(R.id.title));

        // set icon and text
        int iconId = itemId >= 0 && itemId < NAVDRAWER_ICON_RES_ID.length ? NAVDRAWER_ICON_RES_ID[itemId] : 0;
        // An id outside the arrays gets 0 for both the icon and the title.
        int titleId = itemId >= 0 && itemId < NAVDRAWER_TITLE_RES_ID.length ?
                NAVDRAWER_TITLE_RES_ID[itemId] : 0;

        // An icon id of 0 hides the icon, so the title is not left with an empty gap.
        iconView.setVisibility(iconId > 0 ? View.VISIBLE : View.GONE);
        if (iconId > 0) {
            iconView.setImageResource(iconId);
        }

        // getString needs a real resource id, so every non-separator item must have a title entry.
        titleView.setText(getString(titleId));

        // Applies the selected or normal colours right after inflation.
        formatNavDrawerItem(view, itemId, selected);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavDrawerItemClicked(itemId);
            }
        });

        return view;
    }


    /**
     * Settings is the only entry that opens immediately, without the launch delay or a change of
     * highlight.
     */
    private boolean isSpecialItem(int itemId) {
        return itemId == NAVDRAWER_ITEM_SETTINGS;
    }

    /**
     * Checked in both inflation and formatting, since separator rows have no icon or title views.
     */
    private boolean isSeparator(int itemId) {
        return itemId == NAVDRAWER_ITEM_SEPARATOR;
    }

    /**
     * Colours one entry: selected rows use the navdrawer selected colours, and others use the
     * theme's primary text colour with the plain icon tint.
     */
    private void formatNavDrawerItem(View view, int itemId, boolean selected) {
        if (isSeparator(itemId)) {
            // not applicable
            return;
        }

        ImageView iconView = ((ImageView) view.findViewById(R.id.icon));
        TextView titleView = ((TextView) view.findViewById(R.id.title));

        // The light theme uses text_light_primary for unselected rows, and any other theme uses
        // text_dark_primary.
        titleView.setTextColor(selected ?
                getResources().getColor(R.color.navdrawer_text_color_selected) :
                getResources().getColor(Utils.selectedTheme == R.style.LightTheme ?
                       R.color.text_light_primary  : R.color.text_dark_primary));

        iconView.setColorFilter(selected ?
                getResources().getColor(R.color.navdrawer_icon_tint_selected) :
                getResources().getColor(R.color.navdrawer_icon_tint));

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Loads the profile picture only when a URL is set, using the placeholder while loading and on
     * error; the avatar background is tinted either way.
     */
    private void loadUserImage() {
        if (!Utils.StringIsNullOrEmpty(Utils.profileImage)) {
            Picasso.with(_activity).load(Utils.profileImage).placeholder(R.drawable.ic_no_cast).error(R.drawable.ic_no_cast).into(profileImage);
        }
        // The tint is looked up with Utils.selectedProfile, so that value must be a valid colors
        // index from 0 to 14.
        avatar_background.setColorFilter(_activity.getResources().getColor(colors[Utils.selectedProfile]));

    }

    /**
     * Shows hours watched with one of two randomly picked phrasings; any failure is swallowed and
     * leaves the previous text in place.
     */
    private void loadTimeWasted() {
        try {

            int hoursWasted = DatabaseHandler.getInstance(_activity).GetHoursWasted();
            // nextInt(2) returns 0 or 1, so the string array needs at least two entries.
            int indexForTimeWasted = new Random().nextInt(2);
            String timeWastedHeader = _activity.getResources().getStringArray(R.array.slideout_timewasted)[indexForTimeWasted];
            // Each phrasing is a format string filled with the hour count; for example 42 hours
            // fills its placeholder with 42.
            profileTimeSpent.setText(String.format(timeWastedHeader, hoursWasted));
        } catch (Exception ex) {


        }
    }


    /**
     * Shows the full name and its first letter as the avatar; an empty name makes substring(0, 1)
     * throw.
     */
    private void loadProfile() {
        profileName.setText(Utils.selectedProfileName);
        avatar.setText(Utils.selectedProfileName.substring(0, 1));
    }

    /**
     * Pro users skip billing completely; everyone else has their purchases checked, and ads load
     * unless a donation is found.
     */
    private void initStore() {
        if (Utils.isPro) {
            return;
        }

        // The helper is built with the app's billing key and is used only by the setup and
        // inventory callbacks below.
        mHelper = new IabHelper(this, Utils.getKey());

        // Setup runs asynchronously; the inventory query starts from the callback, after setup has
        // finished.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d("Twee", "Problem setting up In-app Billing: " + result);
                }
                // Returns if the helper has been cleared before the setup callback arrives.
                if (mHelper == null) {
                    return;
                }
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (Exception ex) {
                    Toast.makeText(MainActivity.this, R.string.billing_error, Toast.LENGTH_LONG).show();

                }
            }
        });
    }

    /**
     * Decides between ads and pro mode once the purchase inventory has been read.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // A failed query is treated as not pro, so ads still load.
            if (result.isFailure()) {
                loadAd();
            } else {

                // Any one of the four donation products unlocks pro; the flag is saved under
                // "isPro" in the "Twee" preferences and set on Utils.isPro for the current
                // session.
                if (inventory.hasPurchase("small_donation") || inventory.hasPurchase("medium_donation") || inventory.hasPurchase("large_donation") || inventory.hasPurchase("crazy_donation")) {
                    SharedPreferences prefs = _activity.getSharedPreferences("Twee", MODE_PRIVATE);
                    prefs.edit().putBoolean("isPro", true).apply();

                    Utils.isPro = true;

                } else {
                    loadAd();

                }
            }
        }
    };


    /**
     * Reads the selected profile's name from the database into the shared static field used by
     * loadProfile.
     */
    private void loadSelectedUserName() {
        DatabaseHandler handler = DatabaseHandler.getInstance(this);
        Utils.selectedProfileName = handler.GetSelectedProfile();
    }

    /**
     * Navigates after closing the drawer; for every entry except settings the screen change is
     * delayed by 250 ms so the close animation is not interrupted.
     */
    private void onNavDrawerItemClicked(final int itemId) {
        // Selecting the current screen's own entry only closes the drawer; this never happens
        // here, because getSelfNavDrawerItem returns -1.
        if (itemId == getSelfNavDrawerItem()) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        // Settings opens a separate activity right away and keeps the highlight on the current
        // page.
        if (isSpecialItem(itemId)) {
            goToNavDrawerItem(itemId);
        } else {
            // launch the target Activity after a short delay, to allow the close animation to play
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToNavDrawerItem(itemId);
                }
            }, NAVDRAWER_LAUNCH_DELAY);

            // change the active item on the list so the user can see the item changed
            setSelectedNavDrawerItem(itemId);
        }

        // Closes the drawer right after scheduling, so the animation runs during the delay.
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Re-formats every entry so only the one whose id matches is highlighted; separators are
     * skipped by formatNavDrawerItem.
     */
    private void setSelectedNavDrawerItem(int itemId) {
        if (mNavDrawerItemViews != null) {
            for (int i = 0; i < mNavDrawerItemViews.length; i++) {
                // Guards against the view array and the id list having different sizes.
                if (i < mNavDrawerItems.size()) {
                    int thisItemId = mNavDrawerItems.get(i);
                    formatNavDrawerItem(mNavDrawerItemViews[i], thisItemId, itemId == thisItemId);
                }
            }
        }
    }
    /**
     * Maps an entry id either to a fragment swap with its tag or to an activity start; each branch
     * first logs an analytics action.
     */
    private void goToNavDrawerItem(int item) {
        switch (item) {
            case NAVDRAWER_ITEM_SETTINGS:
                Analytics.trackAction(_activity ,"NavDrawer", "Settings");
                Intent intent = new Intent(_activity, SettingsActivity.class);
                startActivity(intent);

                break;
            case NAVDRAWER_ITEM_TIMELINE:
                Analytics.trackAction(_activity ,"NavDrawer", "Timeline");

                // This timeline entry opens NewerTimelineFragment under the same "TIMELINE" tag
                // used for the startup timeline.
                loadFragment(new NewerTimelineFragment(), "TIMELINE");
                break;
            case NAVDRAWER_ITEM_MYSHOWS:
                Analytics.trackAction(_activity ,"NavDrawer", "Home");
                loadFragment(new ShowListFragment(), "HOME");
                break;
            case NAVDRAWER_ITEM_ARCHIVE:
                Analytics.trackAction(_activity ,"NavDrawer", "Archive");
                loadFragment(new ArchiveFragment(), "ARCHIVE");
                break;
            case NAVDRAWER_ITEM_ABOUT:
                Analytics.trackAction(_activity ,"NavDrawer", "About");
                loadFragment(new AboutFragment(), "ABOUT");

                break;
            case NAVDRAWER_ITEM_DISCOVER:
                Analytics.trackAction(_activity ,"NavDrawer", "Discover");
                // Discover is its own activity, so the main fragment stays as it is.
                _activity.startActivity(new Intent(_activity.getApplicationContext(), DiscoverActivity.class));

                break;
            case NAVDRAWER_ITEM_STATISTICS:
                Analytics.trackAction(_activity ,"NavDrawer", "Statistics");
                loadFragment(new StatisticsFragment(), "STATISTICS");
                break;
            case NAVDRAWER_ITEM_CALENDAR:
                Analytics.trackAction(_activity ,"NavDrawer", "Calendar");
                loadFragment(new CalendarFragment(), "CALENDAR");
                break;
            case NAVDRAWER_ITEM_BACKLOG:
                Analytics.trackAction(_activity ,"NavDrawer", "Backlog");
                loadFragment(new BacklogFragment(), "BACKLOG");
                break;
            case NAVDRAWER_ITEM_ZINE:
                Analytics.trackAction(_activity ,"NavDrawer", "Zine");
                // Opening the zine hides the unread badge; it can reappear on the next startup
                // task.
                if (zinesCounter!=null)
                    zinesCounter.setVisibility(View.GONE);
                loadFragment(new ZineFragment(), "ZINE");
                break;
            case NAVDRAWER_ITEM_WATCHLIST:
                Analytics.trackAction(_activity ,"NavDrawer", "Watchlist");
                loadFragment(new WatchlistFragment(), "WATCHLIST");
                break;
            case NAVDRAWER_ITEM_FEEDBACK:
                Analytics.trackAction(_activity ,"NavDrawer", "Feedback");
                openLeaveFeedback();
                break;
            case NAVDRAWER_ITEM_REMOVEADS:
                Analytics.trackAction(_activity ,"NavDrawer", "Donate");
                startActivity(new Intent(_activity, DonateActivity.class));
                break;


        }

    }
    /**
     * Opens the feedback page in a Custom Tab tinted with the app's light orange.
     */
    private void  openLeaveFeedback(){
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(getResources().getColor(R.color.twee_orange_light));
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, Uri.parse("https://feedback.userreport.com/YOUR_FEEDBACK_ID/"));
    }
    /**
     * Keeps a reference to the inflated menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        getMenuInflater().inflate(R.menu.menu_home, menu);
        this.menu = menu;

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Shows the banner only after an ad has loaded; pro users return early.
     */
    private void loadAd() {

        if (Utils.isPro)
            return;
        // Assumes the layout contains R.id.adView.
        final AdView adView = (AdView) findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


    }

    /**
     * The toggle consumes home-button taps to open or close the drawer; all other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }


    /**
     * Checks the Trakt flag again on each resume, because it may have changed while another screen
     * was in front.
     */
    @Override
    protected void onResume() {

        if (Utils.signedInToTrakt && trakt != null) {

            trakt.setVisibility(View.VISIBLE);
        }

        super.onResume();
    }

    /**
     * Syncs the toggle icon with the drawer's restored open or closed state once the activity
     * state has been restored.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    /**
     * Passes the configuration change on so the toggle can adjust its icon.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Channels exist only from API 26 on, so the SDK check keeps older devices from reaching these
     * classes.
     */
    @TargetApi(26)
    private void createNotificationChannel() {

        // Creating a channel again with the same id does not change the importance users have set,
        // so this is run on every create.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(Utils.generalNotificationChannel, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

    }

    /**
     * Switches main_content to the fragment registered under fragmentName, with a fade.
     */
    public void loadFragment(Fragment fragment, String fragmentName) {
        FragmentManager fm = getSupportFragmentManager();
        // popBackStackImmediate returns false when no back-stack entry has this name; transactions
        // in this class are never added to the back stack, so the replace path below handles the
        // switch.
        if (!fm.popBackStackImmediate(fragmentName, 0)) {
            // If a fragment with this tag is already showing, nothing happens and the new instance
            // passed in is discarded, so choosing the current page again does not reload it.
            if (fm.findFragmentByTag(fragmentName) == null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.main_content, fragment, fragmentName);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
            }

        }
    }
    private void initNewRelic() {
    }

    /**
     * Startup work run off the UI thread; the steps run in order, and the zine request finishes
     * later through its callback.
     */
    public class StartupSyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            addNoMediaIfNeeded();
            refreshAccesTokenIfNeeded();
            setBackgroundStuff();
            ZineService zineService = new ZineService();
            // Fetches the total article count asynchronously; on failure nothing is shown and
            // Utils.totalZines keeps its previous value.
            zineService.getArticlesCount(new Callback<ArticlesCountResponse>() {
                @Override
                public void success(ArticlesCountResponse articlesCountResponse, Response response) {
                    // The total is stored before the badge check so it is kept even when the zine
                    // row was never inflated.
                    Utils.totalZines = articlesCountResponse.postCount;
                    // Without the zine row's badge view there is nothing to update.
                    if (zinesCounter==null) return;
                    // The unread count is the total minus the number already seen; for example 12
                    // posts with 9 seen gives 3.
                    final int count = articlesCountResponse.postCount - Utils.numberOfSinzes;
                    zinesCounter.setText(""+count);

                    // The badge is shown only for one or more unread articles, and only when the
                    // user has not hidden it; 12 − 12 = 0 hides it.
                    zinesCounter.setVisibility(count >= 1 && !Utils.hideTweezineBadge ? View.VISIBLE : View.GONE);
                }

                @Override
                public void failure(RetrofitError error) {


                }
            });
            return null;
        }
    }


    }
