/*
 * Runs the Trakt sign-in off the main thread in three ordered steps. It trades the authorization
 * code for tokens, uses the access token to read the user's name, and then stores the name and
 * tokens together. A failure in any step skips the remaining steps, so credentials are stored only
 * when all three succeed. The listener gets the result on the main thread.
 */
package se.ja1984.twee.trakt.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.uwetrottmann.trakt.v2.TraktV2;

import org.apache.oltu.oauth2.client.response.OAuthAccessTokenResponse;

import se.ja1984.twee.R;
import se.ja1984.twee.trakt.TraktCredentials;

/**
 * Exchanges the code of Trakt's OAuth callback for tokens, reads the user's name and stores the
 * credentials. The result is 0 on success, 1 on failure.
 */
public class ConnectTraktTask extends AsyncTask<String, Void, Integer> {

    public interface OnTaskFinishedListener {
        void onTaskFinished(int result);
    }

    private final Context mContext;
    private final OnTaskFinishedListener mListener;

    public ConnectTraktTask(Context context, OnTaskFinishedListener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    @Override
    protected Integer doInBackground(String... codes) {
        // With no code there is nothing to exchange, so this reports failure without a network
        // call.
        if (codes.length == 0 || codes[0] == null)
            return 1;
        try {
            String clientId = mContext.getString(R.string.TRAKT_CLIENT_ID);
            // The redirect URI must match the one used when authorization was requested, or the
            // token exchange is refused.
            OAuthAccessTokenResponse tokens = TraktV2.getAccessToken(clientId,
                    mContext.getString(R.string.TRAKT_CLIENT_SECRET), "twee://callback", codes[0]);
            // The name is fetched before anything is stored, so tokens are not saved if this call
            // fails.
            String userName = new TraktV2().setApiKey(clientId).setAccessToken(tokens.getAccessToken())
                    .users().settings().user.username;
            TraktCredentials.get(mContext).storeCredentials(userName, tokens.getAccessToken(), tokens.getRefreshToken());
            return 0;
        } catch (Exception e) {
            Log.e("ConnectTraktTask", "Connecting to Trakt failed", e);
            return 1;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // With a null listener the result is simply dropped.
        if (mListener != null)
            mListener.onTaskFinished(result);
    }
}
