/*
 * Runs the screen that links the app to a Trakt account. onCreate shows either the connect or the
 * disconnect button according to the shared Utils.signedInToTrakt flag. connect opens the Trakt
 * authorize page in a browser, and the browser's return to the twee scheme arrives through
 * onNewIntent. handleAuthIntent hands the returned code to a ConnectTraktTask, whose
 * onTaskFinished callback then either queues show sync tasks on the shared TraktManager and closes
 * the screen, or brings back the connect button and the error view.
 */
package se.ja1984.twee.Activities.Setup.Trakt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.uwetrottmann.trakt.v2.entities.BaseShow;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import se.ja1984.twee.Activities.MainActivity.ShowListFragment;
import se.ja1984.twee.Activities.TraktBackgroundFragment;
import se.ja1984.twee.R;
import se.ja1984.twee.trakt.TraktCredentials;
import se.ja1984.twee.trakt.TraktManager;
import se.ja1984.twee.trakt.tasks.ConnectTraktTask;
import se.ja1984.twee.trakt.tasks.get.AllShowsTask;
import se.ja1984.twee.trakt.tasks.get.UpdateAllShowsTask;
import se.ja1984.twee.trakt.tasks.post.UpdateShowsTask;
import se.ja1984.twee.utils.Utils;

public class TraktAuth extends FragmentActivity implements ConnectTraktTask.OnTaskFinishedListener
{
    private ConnectTraktTask mTask;
    private ViewSwitcher mViewSwitcher;
    private static final int TRANSITIONS_TO_SWITCH = 3;
    private int mTransitionsCount = 0;

    private LinearLayout button;
    private LinearLayout disconnectButton;
    private LinearLayout progress;
    private LinearLayout error;

    /**
     * _activity lets the anonymous listeners below reach this activity as the Context and Activity
     * for credentials, intents and tasks.
     */
    private Activity _activity;

    private TraktManager traktManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_trakt);

        traktManager = TraktManager.getInstance();

        _activity = this;

        button = (LinearLayout) findViewById(R.id.actionButton);
        disconnectButton = (LinearLayout) findViewById(R.id.actionButtonDisconnect);
        progress = (LinearLayout) findViewById(R.id.progress);
        error = (LinearLayout) findViewById(R.id.error);

        // The two buttons always take opposite visibility, so exactly one of them is shown for the
        // current sign-in state.
        button.setVisibility(Utils.signedInToTrakt ? View.GONE : View.VISIBLE);
        disconnectButton.setVisibility(Utils.signedInToTrakt ? View.VISIBLE : View.GONE);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();
            }
        });
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disconnecting clears the stored credentials and the flag, then reapplies the
                // same visibility rule so the connect button comes back.
                TraktCredentials.get(_activity).removeCredentials(false);
                Utils.signedInToTrakt = false;
                button.setVisibility(Utils.signedInToTrakt ? View.GONE : View.VISIBLE);
                disconnectButton.setVisibility(Utils.signedInToTrakt ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void connect() {
        String redirect = "twee://callback";
        String redirectEncoded = urlEncode(redirect);
        String clientId = urlEncode("YOUR_TRAKT_CLIENT_ID");
        String url = "https://trakt.tv/oauth/authorize?response_type=code&redirect_uri=" + redirectEncoded + "&client_id=" + clientId;
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        _activity.startActivity(i);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleAuthIntent(intent);
    }

    private boolean handleAuthIntent(Intent intent) {
        Uri uri = intent.getData();
        // Only intents whose data uri uses the twee scheme count as an auth callback; any other
        // intent returns false and changes nothing. A missing code parameter reaches the task as
        // null.
        if (uri != null && uri.getScheme().equals("twee")) {
            if (progress != null)
                progress.setVisibility(View.VISIBLE);
            if (button != null)
                button.setVisibility(View.GONE);
            if (disconnectButton != null)
                disconnectButton.setVisibility(View.GONE);

            // The task gets this activity as its listener, so its result comes back through
            // onTaskFinished, which also clears mTask.
            mTask = new ConnectTraktTask(this, this);
            Utils.executeInOrder(mTask, new String[] { uri.getQueryParameter("code")});
            return true;
        }
        return false;
    }

    private String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // and is rethrown unchecked.
            throw new UnsupportedOperationException(e);
        }
    }

    @Override
    public void onTaskFinished(int result) {

        mTask = null;
        // A result of 0 is taken as success; any other value goes to the error branch.
        if (result == 0) {

            Utils.signedInToTrakt = true;

            traktManager.addToQueue(new AllShowsTask(traktManager, new TraktBackgroundFragment(), new AllShowsTask.ShowsListener() {
                @Override
                public void onShows(final ArrayList<BaseShow> shows) {
                    // The show list is copied before it is handed to UpdateAllShowsTask, and
                    // UpdateShowsTask is queued after it on the same manager.
                    traktManager.addToQueue(new UpdateAllShowsTask(traktManager, new TraktBackgroundFragment(), new ArrayList<BaseShow>(shows), _activity));
                    traktManager.addToQueue(new UpdateShowsTask(traktManager, new TraktBackgroundFragment(), _activity));
                    PreferenceManager.getDefaultSharedPreferences(_activity).edit().putBoolean("pref_synctrakt", true).apply();
                    ShowListFragment.showsHaveChanged = true;
                    // The activity closes only once the shows have arrived, not as soon as the
                    // connect task succeeds.
                    finish();
                }
            }, true, _activity));

        } else {
            // On failure the progress view is hidden and the connect button shown again so the
            // user can retry; the disconnect button stays hidden.
            error.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
        }
    }

}
