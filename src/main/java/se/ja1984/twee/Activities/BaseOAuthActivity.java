package se.ja1984.twee.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * OAuth sign-in in a WebView. It opens getAuthorizationUrl(); when the service redirects to
 * OAUTH_CALLBACK_URL the code and state of that redirect go to fetchTokens. A missing
 * authorization url or a page that fails to load shows getAuthErrorMessage() instead.
 */
public abstract class BaseOAuthActivity extends AppCompatActivity {

    /** The redirect uri the subclasses register with the service. */
    protected static final String OAUTH_CALLBACK_URL = "twee://callback";

    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webview = new WebView(this);
        setContentView(webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith(OAUTH_CALLBACK_URL)) {
                    Uri uri = Uri.parse(url);
                    fetchTokens(uri.getQueryParameter("code"), uri.getQueryParameter("state"));
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showError();
            }
        });

        String authorizationUrl = getAuthorizationUrl();
        if (authorizationUrl == null) {
            showError();
            return;
        }
        webview.loadUrl(authorizationUrl);
    }

    private void showError() {
        TextView message = new TextView(this);
        message.setText(getAuthErrorMessage());
        setContentView(message);
    }

    protected abstract String getAuthorizationUrl();

    protected abstract String getAuthErrorMessage();

    protected abstract void fetchTokens(String authCode, String state);
}
