/*
 * Drives the app's Trakt paths end to end with Trakt switched on. Each test signs in through
 * ConnectTraktTask with a code issued by StandInServer.TRAKT, then acts through the app's own
 * activities, services and tasks. It checks both the local DatabaseHandler and the watch history
 * that StandInServer.TRAKT records. setUp seeds show 70101, resets the Trakt server's state and
 * makes AsyncTask work run inline, so idle() on the main looper is enough for callbacks to land.
 * The Utils flags are static and shared across tests, which is why traktOff clears them after each
 * test.
 */
package se.ja1984.twee.trakt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.uwetrottmann.trakt.v2.entities.BaseShow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.ja1984.twee.Activities.MainActivity.MainActivity;
import se.ja1984.twee.Activities.MainActivity.TimelineTest;
import se.ja1984.twee.Activities.Services.ShowService;
import se.ja1984.twee.Activities.Settings.SettingsActivity;
import se.ja1984.twee.Activities.Settings.SettingsFragment;
import se.ja1984.twee.Activities.Setup.Trakt.TraktAuth;
import se.ja1984.twee.Activities.TraktBackgroundFragment;
import se.ja1984.twee.LoggedTraktRequestsService;
import se.ja1984.twee.R;
import se.ja1984.twee.SyncWithTraktService;
import se.ja1984.twee.UpdateShowsService;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.trakt.tasks.ConnectTraktTask;
import se.ja1984.twee.trakt.tasks.get.AllShowsTask;
import se.ja1984.twee.trakt.tasks.get.ShowsTask;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.Utils;
import standin.StandInServer;
import standin.TraktStandIn;

/**
 * The Trakt jobs with pref_enabletrakt on, against the Trakt and TheTVDB stand-ins: connect and
 * import, two-way watched sync, the offline queue, token refresh, a revoked token, disconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class TraktJobsTest {

    /**
     * The one Trakt user that every test signs in as and seeds watches for.
     */
    private static final String USER = TraktStandIn.USER;
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * Reassigned in setUp, and again in the sync-all test, so the helpers read whichever handler
     * TimelineTest.addShows returned last.
     */
    private DatabaseHandler db;

    @Before
    public void setUp() throws Exception {
        // Seeds show 70101; mark() and the assertions on 70101 depend on this row and its
        // episodes.
        db = TimelineTest.addShows(context, "70101");
        StandInServer.TRAKT.reset();
        // Runs AsyncTask bodies synchronously on the calling thread, so doInBackground has
        // finished before the test goes on; onPostExecute is still posted to the paused main
        // looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Utils.traktEnabled = true; // pref_enabletrakt
    }

    @After
    public void traktOff() {
        // These static flags outlive the test instance, so leaving them set would turn Trakt on
        // for the next test run in the same JVM.
        Utils.traktEnabled = false;
        Utils.signedInToTrakt = false;
    }

    /**
     * Runs the paused main looper's pending messages, which delivers onPostExecute results and
     * whatever those post in turn.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Exchanges a freshly issued code for credentials through the same task the OAuth callback
     * uses, with no result callback. idle() lets onPostExecute store the credentials, and then the
     * static signed-in flag is set directly.
     */
    private void signIn() {
        new ConnectTraktTask(context, null).execute(StandInServer.TRAKT.issueCode(USER));
        idle();
        Utils.signedInToTrakt = true;
    }

    /** The show's watched episodes as "season:episode". */
    private List<String> watched(String seriesId) {
        List<String> list = new ArrayList<>();
        // The order follows GetEpisodes, which the assertions rely on when they compare against
        // lists such as "1:1", "1:2".
        for (Episode e : db.GetEpisodes(seriesId))
            if (e.isWatched()) list.add(e.getSeason() + ":" + e.getEpisode());
        return list;
    }

    /**
     * Matches season and episode by comparing the stored strings with the ints rendered as text.
     * It returns null when nothing matches, and the last match if several do.
     */
    private Episode episode(String seriesId, int season, int episode) {
        Episode e = null;
        for (Episode each : db.GetEpisodes(seriesId))
            if (each.getSeason().equals("" + season) && each.getEpisode().equals("" + episode)) e = each;
        return e;
    }

    /**
     * Marks or unmarks an episode of 70101 through ShowService, as the UI does. The episode must
     * exist in the seeded data, because e is dereferenced. The row id and the series id are passed
     * as strings.
     */
    private void mark(int season, int episode, boolean watched) {
        Episode e = episode("70101", season, episode);
        new ShowService(context).markEpisodeAsWatched(e.getID() + "", "70101", season, episode, watched, new TraktBackgroundFragment());
        idle();
    }

    /**
     * Replaces the shadow ConnectivityManager's active network with a connected or disconnected
     * Wi-Fi network; the offline test uses this to make marks queue up instead of reaching Trakt.
     */
    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Handles one SyncWithTraktService intent on the test thread with OVERRIDE_OPTIONS set, then
     * idles so the tasks it started can deliver their results.
     */
    private void syncFromTrakt() {
        Robolectric.buildIntentService(SyncWithTraktService.class,
                new Intent().putExtra(SyncWithTraktService.OVERRIDE_OPTIONS, true)).create().handleIntent();
        idle();
    }

    @Test
    public void callbackStoresTheCredentialsAndImportsTheWatchedShows() {
        // Trakt already holds 70202 S1E2, a show not yet in the database, and 70101 S1E1, a show
        // that is.
        StandInServer.TRAKT.watch(USER, 70202, 1, 2);
        StandInServer.TRAKT.watch(USER, 70101, 1, 1);
        // setup() drives create, start and resume first, so the callback arrives through newIntent
        // on a running activity.
        ActivityController<TraktAuth> controller = Robolectric.buildActivity(TraktAuth.class).setup();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("twee://callback?code=" + StandInServer.TRAKT.issueCode(USER))));
        idle();

        assertEquals(USER, prefs.getString(Utils.getTraktUserNameKey(), null));
        assertTrue(controller.get().isFinishing());
        // The name comes from the TheTVDB data fetched during import, so it shows the whole show
        // was added and not only its watched marks.
        assertEquals("Harbour Street", db.GetShowById("70202").getName());
        assertEquals(Arrays.asList("1:2"), watched("70202"));
        assertEquals(Arrays.asList("1:1"), watched("70101"));
    }

    /** Trakt's marks reach shows already in the library, a local one reaches Trakt, and a TheTVDB update keeps them all. */
    @Test
    public void syncAllShowsNowFromTheSettingsMergesBothWays() throws Exception {
        db = TimelineTest.addShows(context, "70202"); // beside setUp's 70101
        signIn();
        StandInServer.TRAKT.watch(USER, 70101, 1, 2);
        StandInServer.TRAKT.watch(USER, 70202, 1, 1);
        // A mark on 70202 S1E2 that exists only locally, so the push towards Trakt can be checked.
        db.ToggleEpisodeWatched(episode("70202", 1, 2).getID() + "", true);
        // Ended shows are updated and German is the show language, so every TheTVDB "/all/"
        // request the sync makes must ask for de.xml; the loop below checks this.
        prefs.edit().putBoolean("pref_updateendedshows", true).putString("pref_showlanguage", "de").commit();
        // The fragment comes from the real settings screen, so the click goes through the same
        // preference handler as a user tap.
        SettingsFragment settings = (SettingsFragment) Robolectric.setupActivity(SettingsActivity.class)
                .getSupportFragmentManager().findFragmentById(R.id.main_content);

        // Clearing the request log here limits the language check to requests that the click
        // causes.
        StandInServer.REQUESTS.clear();
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("pref_manualupdateall_trakt"));
        idle();
        assertEquals(Arrays.asList("1:2"), watched("70101"));
        assertEquals(Arrays.asList("1:1", "1:2"), watched("70202"));
        // The local-only mark on 70202 has been pushed to Trakt.
        assertTrue(StandInServer.TRAKT.history(USER).contains("70202:1:2"));
        for (StandInServer.Request r : StandInServer.REQUESTS)
            if (r.path.contains("/all/")) assertTrue(r.path, r.path.endsWith("/all/de.xml"));
        // both shows are now watched and collected on Trakt: listed once each
        List<BaseShow> listed = new ArrayList<>();
        // The listener receives the shows Trakt lists, and addAll collects them so they can be
        // counted.
        TraktManager.getInstance().addToQueue(new AllShowsTask(TraktManager.getInstance(), new TraktBackgroundFragment(), listed::addAll, true, context));
        idle();
        assertEquals(2, listed.size());

        // This click only starts UpdateShowsService. Its intent is taken from the shadow
        // application and handled by hand, because Robolectric does not run started services on
        // its own.
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("pref_manualupdate"));
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(UpdateShowsService.class, update).create().handleIntent();
        idle();
        assertEquals(Arrays.asList("1:2"), watched("70101"));
        assertEquals(Arrays.asList("1:1", "1:2"), watched("70202"));
    }

    @Test
    public void markingAnEpisodePostsItToTheHistoryAndUnmarkingRemovesIt() {
        signIn();
        mark(1, 2, true);
        // History entries read "show:season:episode".
        assertEquals(Arrays.asList("70101:1:2"), StandInServer.TRAKT.history(USER));
        mark(1, 2, false);
        assertEquals(Arrays.asList(), StandInServer.TRAKT.history(USER));
    }

    @Test
    public void syncBringsAnEpisodeWatchedOnTraktIntoTheDatabase() {
        signIn();
        // Season 2 episode 1 is watched on Trakt only, so the sync has to write it into the
        // database.
        StandInServer.TRAKT.watch(USER, 70101, 2, 1);
        syncFromTrakt();
        assertEquals(Arrays.asList("2:1"), watched("70101"));
    }

    @Test
    public void offlineMarksAreLoggedAndReplayedLater() {
        signIn();
        setOnline(false);
        // With no network, the mark is stored in the database as a logged request and nothing
        // reaches Trakt.
        mark(1, 1, true);
        assertEquals(1, db.GetLoggedTraktRequests().size());
        assertEquals(Arrays.asList(), StandInServer.TRAKT.history(USER));

        setOnline(true);
        // Replays the log once back online: the queued mark reaches Trakt and the logged requests
        // table ends up empty.
        Robolectric.buildIntentService(LoggedTraktRequestsService.class, new Intent()).create().handleIntent();
        idle();
        assertEquals(Arrays.asList("70101:1:1"), StandInServer.TRAKT.history(USER));
        assertEquals(0, db.GetLoggedTraktRequests().size());
    }

    @Test
    public void aTokenRefreshedEightyDaysAgoIsRefreshedAtStart() {
        signIn();
        String oldToken = prefs.getString(Utils.getTraktAccessTokenKey(), null);
        // Sets the last refresh to 80 days ago: 80 × 24 × 3600 × 1000 = 6,912,000,000 ms. The L
        // suffix keeps the product a long, because it is larger than the int maximum of
        // 2,147,483,647.
        prefs.edit().putLong(Utils.getLastRefresh(), System.currentTimeMillis() - 80L * 24 * 3600 * 1000).commit();
        // Starting MainActivity is what triggers the refresh check.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertNotEquals(oldToken, prefs.getString(Utils.getTraktAccessTokenKey(), null));
        // The stored refresh time was rewritten to the present, within one minute.
        assertTrue(System.currentTimeMillis() - TraktCredentials.get(context).getLastRefresh() < 60000);
    }

    @Test
    public void aRevokedTokenMarksTheCredentialsInvalidAndFailsTheTasks() throws Exception {
        signIn();
        // Revokes the current access token on the server, so the next authenticated call is
        // refused.
        StandInServer.TRAKT.revoke(prefs.getString(Utils.getTraktAccessTokenKey(), null));
        syncFromTrakt();
        // The failed call during the sync flags the stored credentials as invalid.
        assertTrue(TraktCredentials.get(context).isCredentialsInvalid());

        TraktManager tm = TraktManager.getInstance();
        AllShowsTask all = new AllShowsTask(tm, new TraktBackgroundFragment(), shows -> { }, true, context);
        ShowsTask collected = new ShowsTask(tm, new TraktBackgroundFragment(), shows -> { }, true, context);
        se.ja1984.twee.trakt.tasks.post.UpdateShowsTask push = new se.ja1984.twee.trakt.tasks.post.UpdateShowsTask(tm, new TraktBackgroundFragment(), context);
        tm.addToQueue(all);
        tm.addToQueue(collected);
        tm.addToQueue(push);
        // All three tasks run through the same TraktManager queue; idle() lets them finish before
        // get() reads each result, and with invalid credentials every one must report false.
        idle();
        assertFalse(all.get());
        assertFalse(collected.get());
        assertFalse(push.get());
    }

    @Test
    public void disconnectRemovesTheCredentials() {
        signIn();
        TraktAuth auth = Robolectric.buildActivity(TraktAuth.class).setup().get();
        // The click clears the flag and the stored user and token without any idle(), so the
        // changes take effect within the click itself.
        auth.findViewById(R.id.actionButtonDisconnect).performClick();
        assertFalse(Utils.signedInToTrakt);
        assertNull(prefs.getString(Utils.getTraktUserNameKey(), null));
        assertNull(prefs.getString(Utils.getTraktAccessTokenKey(), null));
    }
}
