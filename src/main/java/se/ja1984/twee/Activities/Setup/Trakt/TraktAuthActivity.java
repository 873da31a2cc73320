/*
 * Supplies the Trakt-specific parts of the OAuth flow run by BaseOAuthActivity: the authorization
 * url, the error text and the handling of the returned code. A fresh random state is made each
 * time the url is built and is compared with the state sent back. The activity then returns the
 * code to its caller through setResult.
 */
package se.ja1984.twee.Activities.Setup.Trakt;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.uwetrottmann.trakt.v2.TraktV2;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;

import se.ja1984.twee.Activities.BaseOAuthActivity;
import se.ja1984.twee.R;

public class TraktAuthActivity extends BaseOAuthActivity {
    private String state;

    @Override
    protected String getAuthorizationUrl() {
        Log.d("TraktAuthActivity", "getAuthorizationUrl");

        // generate random state for OAuth
        state = new BigInteger(130, new SecureRandom()).toString(32);

        // The state is 130 random bits written in base 32, at most 26 characters. If building the
        // request fails, the error is logged and null is returned.
        try {
            // build authorization request
            OAuthClientRequest authorizationRequest = TraktV2.getAuthorizationRequest(
                    getBaseContext().getString(R.string.TRAKT_CLIENT_ID), OAUTH_CALLBACK_URL, state, null);
            Log.d("TraktAuthActivity", "getAuthorizationUrl done");
            return authorizationRequest.getLocationUri();
        } catch (OAuthSystemException e) {
            Log.e("TraktAuthActivity", "Building auth request failed", e);
        }

        return null;
    }

    @Override
    protected String getAuthErrorMessage() {
        return getString(R.string.trakt_error_credentials);
    }

    @Override
    protected void fetchTokens(@Nullable String authCode, @Nullable String returnedState) {
        // invalidate the auth code if the OAuth state does not match
        if (state != null && !state.equals(returnedState)) {
            authCode = null;
        }

        Intent i = new Intent();
        i.putExtra("auth-code", authCode);

        // The result is always RESULT_OK; a rejected or missing code shows up only as a null
        // auth-code extra.
        setResult(RESULT_OK, i);
        Log.d("TraktAuthActivity", "fetchTokens");
        finish();
    }
}
