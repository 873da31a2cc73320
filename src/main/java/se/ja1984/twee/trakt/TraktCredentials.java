package se.ja1984.twee.trakt;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import se.ja1984.twee.utils.Utils;

/**
 * The Trakt sign-in of the selected profile: user name, access and refresh token and the time of
 * the last token refresh, kept in the default preferences under the trakt.&lt;profile&gt;.* keys.
 */
public class TraktCredentials {

    private final Context context;

    private TraktCredentials(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TraktCredentials get(Context context) {
        return new TraktCredentials(context);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private String invalidKey() {
        return String.format("trakt.%s.Invalid", Utils.selectedProfile);
    }

    public String getRefreshToken() {
        return prefs().getString(Utils.getTraktRefreshToken(), null);
    }

    /**
     * Milliseconds of the last time the tokens were stored.
     */
    public long getLastRefresh() {
        return prefs().getLong(Utils.getLastRefresh(), System.currentTimeMillis());
    }

    public boolean isCredentialsInvalid() {
        return prefs().getBoolean(invalidKey(), false);
    }

    public void storeCredentials(String userName, String accessToken, String refreshToken) {
        prefs().edit().putString(Utils.getTraktUserNameKey(), userName).apply();
        updateCredentials(accessToken, refreshToken);
    }

    public void updateCredentials(String accessToken, String refreshToken) {
        prefs().edit()
                .putString(Utils.getTraktAccessTokenKey(), accessToken)
                .putString(Utils.getTraktRefreshToken(), refreshToken)
                .putLong(Utils.getLastRefresh(), System.currentTimeMillis())
                .putBoolean(invalidKey(), false)
                .apply();
    }

    public void setCredentialsInvalid() {
        prefs().edit().putBoolean(invalidKey(), true).apply();
    }

    /**
     * @param keepUserName true keeps the user name, so the profile still shows who was signed in
     */
    public void removeCredentials(boolean keepUserName) {
        SharedPreferences.Editor editor = prefs().edit()
                .remove(Utils.getTraktAccessTokenKey())
                .remove(Utils.getTraktRefreshToken())
                .remove(Utils.getLastRefresh())
                .remove(invalidKey());
        if (!keepUserName)
            editor.remove(Utils.getTraktUserNameKey());
        editor.apply();
    }
}
