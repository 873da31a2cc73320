/*
 * Background task that exchanges the stored Trakt refresh token for a new access and refresh token
 * pair and saves both through TraktCredentials.
 */
package se.ja1984.twee.trakt.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.uwetrottmann.trakt.v2.TraktV2;

import org.apache.oltu.oauth2.client.response.OAuthAccessTokenResponse;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;

import se.ja1984.twee.R;
import se.ja1984.twee.trakt.TraktCredentials;

public class RefreshTokenTask extends AsyncTask<String, Void, Integer> {

    private final Context mContext;

    public RefreshTokenTask(Context context) {
        mContext = context;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        String refreshToken = TraktCredentials.get(mContext).getRefreshToken();

        // Without a stored refresh token there is nothing to exchange, so no request is made.
        if (refreshToken == null) {
            return null;
        }

        try {
            OAuthAccessTokenResponse tokens = TraktV2.refreshAccessToken(mContext.getString(R.string.TRAKT_CLIENT_ID),
                    mContext.getString(R.string.TRAKT_CLIENT_SECRET),
                    "twee://callback",
                    refreshToken);

            // Credentials change only when a response arrives; on either OAuth exception the old
            // tokens stay and the error is only printed.
            if (tokens != null) {
                TraktCredentials.get(mContext).updateCredentials(tokens.getAccessToken(), tokens.getRefreshToken());
            }
        } catch (OAuthSystemException e) {
            e.printStackTrace();
        } catch (OAuthProblemException e) {
            e.printStackTrace();
        }

        // The result is null on every path, so a caller cannot tell success from failure by it.
        return null;
    }
}
