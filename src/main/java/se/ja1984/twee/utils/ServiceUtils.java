package se.ja1984.twee.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.uwetrottmann.trakt.v2.TraktV2;

import se.ja1984.twee.R;

public class ServiceUtils {

    /**
     * A Trakt client with the app's client id and the selected profile's access token.
     */
    public static TraktV2 getTraktV2WithAuth(Context context) {
        String accessToken = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(Utils.getTraktAccessTokenKey(), null);
        return new TraktV2().setApiKey(context.getString(R.string.TRAKT_CLIENT_ID)).setAccessToken(accessToken);
    }
}
