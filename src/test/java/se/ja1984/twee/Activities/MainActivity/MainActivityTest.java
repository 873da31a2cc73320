/*
 * Starts MainActivity over Night Shift Diaries with its first season watched and checks what the
 * user meets there: the home list, the what's-new and permission dialogs, the ad banner, every
 * navigation drawer entry, the profile header and quick switch, the About logo toast and the zine
 * badge. start builds the activity and waits for the zine count. drawerItems collects the drawer
 * rows that have a title, open clicks one of them by its text, and screen returns the fragment in
 * main_content. Static Utils fields carry the pro flag, the selected profile and the zine counts
 * between the app and the test.
 */
package se.ja1984.twee.Activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import se.ja1984.twee.Activities.About.AboutFragment;
import se.ja1984.twee.Activities.Backlog.BacklogFragment;
import se.ja1984.twee.Activities.Calendar.CalendarFragment;
import se.ja1984.twee.Activities.Discover.DiscoverActivity;
import se.ja1984.twee.Activities.Settings.SettingsActivity;
import se.ja1984.twee.Activities.Statistics.StatisticsFragment;
import se.ja1984.twee.DonateActivity;
import se.ja1984.twee.R;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.Utils;

/** The start: MainActivity with its drawer, profiles, About, Feedback and the zine badge. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by start; every helper reads from it, so start must run first in each test.
     */
    private MainActivity main;
    private DatabaseHandler db;

    @Before
    public void setUp() throws Exception {
        // Night Shift Diaries with season 1 watched
        db = TimelineTest.addShows(RuntimeEnvironment.getApplication(), "70303");
        db.SetSeasonAsWatched("70303", 1, true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private MainActivity start() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the zine count arrives through Retrofit's HTTP thread
        for (int i = 0; i < 50 && Utils.totalZines < 1; i++) {
            // Up to 50 passes of 100 ms, about 5 seconds in all, ending early once
            // Utils.totalZines reaches 1; each pass idles the main looper so posted callbacks run,
            // and start returns either way, so a missing count only shows up in the zine
            // assertions.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main;
    }

    private List<View> drawerItems() {
        // Only children holding a title view count as items; other children of the drawer list are
        // skipped.
        ViewGroup list = main.findViewById(R.id.navdrawer_items_list);
        List<View> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.title) != null)
                items.add(list.getChildAt(i));
        return items;
    }

    private void open(String title) {
        for (View item : drawerItems())
            if (((TextView) item.findViewById(R.id.title)).getText().toString().equals(title))
                item.performClick();
        // Advances the main looper by 300 ms, so work the click schedules shortly after still runs
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private Object screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    @Test
    public void firstStartShowsHomeWhatsNewAndAsksForStorage() throws Exception {
        start();
        assertTrue(screen() instanceof ShowListFragment);
        // the store check finds no donation, so the user stays unpaid and the banner is requested
        assertFalse(Utils.isPro);
        assertTrue(((AdView) main.findViewById(R.id.adView)).getAdListener() != null);
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Ads")) // the SDK finds its AdActivity
            assertFalse(log.msg, log.msg.contains("AdActivity"));
        assertEquals(main.getString(R.string.whatsnew_title),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        assertTrue(shadowOf(main).getLastRequestedPermission().requestedPermissions[0]
                .equals(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // Request code 99 is passed through as given; the denial alone must bring up the
        // permission-denied dialog.
        main.onRequestPermissionsResult(99, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.permission_denied_title),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() throws Exception {
        start();
        // Each pair is a drawer title and the fragment class it must put in main_content; My shows
        // comes last, so the loop ends back on the home list.
        Object[][] fragments = {{R.string.navdrawer_timeline, NewerTimelineFragment.class},
                {R.string.navdrawer_archive, ArchiveFragment.class}, {R.string.watchlist, WatchlistFragment.class},
                {R.string.Tweezine, ZineFragment.class}, {R.string.navdrawer_backlog, BacklogFragment.class},
                {R.string.navdrawer_calendar, CalendarFragment.class}, {R.string.navdrawer_statistics, StatisticsFragment.class},
                {R.string.navdrawer_about, AboutFragment.class}, {R.string.navdrawer_myshows, ShowListFragment.class}};
        for (Object[] item : fragments) {
            open(main.getString((Integer) item[0]));
            assertEquals(item[1], screen().getClass());
        }
        // These items start activities instead; each getNextStartedActivity takes the next
        // recorded intent, so the order here must match the order of the clicks.
        Object[][] activities = {{R.string.navdrawer_settings, SettingsActivity.class},
                {R.string.navdrawer_discover, DiscoverActivity.class}, {R.string.navdrawer_removeads, DonateActivity.class}};
        for (Object[] item : activities) {
            open(main.getString((Integer) item[0]));
            assertEquals(((Class<?>) item[1]).getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        open(main.getString(R.string.feedback));
        // Feedback opens a web page through an ACTION_VIEW intent.
        Intent feedback = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, feedback.getAction());
        assertEquals("https://feedback.userreport.com/YOUR_FEEDBACK_ID/", feedback.getDataString());
    }

    @Test
    public void proUsersHaveNoRemoveAdsItem() throws Exception {
        // Utils.isPro is static and must be set before start; the finally block resets it so later
        // tests run as unpaid.
        Utils.isPro = true;
        try {
            start();
            // A pro user gets no ad listener and no remove-ads item in the drawer.
            assertNull(((AdView) main.findViewById(R.id.adView)).getAdListener());
            for (View item : drawerItems())
                assertFalse(((TextView) item.findViewById(R.id.title)).getText().toString()
                        .equals(main.getString(R.string.navdrawer_removeads)));
        } finally {
            Utils.isPro = false;
        }
    }

    @Test
    public void headerShowsProfileAndHoursAndTheQuickSwitchChangesProfile() throws Exception {
        start();
        TextView name = main.findViewById(R.id.txtUsername);
        assertEquals("Profile 1", name.getText().toString());
        // The watched first season gives a positive hours total, which the header prints first.
        assertTrue(db.GetHoursWasted() > 0);
        assertTrue(((TextView) main.findViewById(R.id.txtTimeWasted)).getText().toString()
                .startsWith(db.GetHoursWasted() + " hours"));
        assertEquals(1, ((ShowListFragment) screen()).showsList.getAdapter().getCount());

        // Clicking the next-profile background switches to profile 2, which has no shows, so the
        // header name and the home list both change.
        main.findViewById(R.id.nextprofile_background).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Utils.selectedProfile);
        assertEquals("Profile 2", name.getText().toString());
        assertEquals(0, ((ShowListFragment) screen()).showsList.getAdapter().getCount());
    }

    @Test
    public void aboutLogoShowsTheLastSuccessfulUpdate() throws Exception {
        // The text is stored in the "Twee" preferences before start and must come back unchanged
        // in the toast.
        RuntimeEnvironment.getApplication().getSharedPreferences("Twee", 0).edit()
                .putString("LastSuccessfullUpdate", "2026-12-17 (3 shows)").commit();
        start();
        open(main.getString(R.string.navdrawer_about));
        ((AboutFragment) screen()).getView().findViewById(R.id.imageView1).performClick();
        assertEquals("2026-12-17 (3 shows)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zineBadgeIsTheServersCountLessTheStoredOne() throws Exception {
        // Two zines are stored as already counted before start, and with the count the server
        // sends, the badge must then read 3.
        Utils.numberOfSinzes = 2;
        start();
        TextView counter = null;
        for (View item : drawerItems())
            if (((TextView) item.findViewById(R.id.title)).getText().toString().equals(main.getString(R.string.Tweezine)))
                counter = item.findViewById(R.id.counter);
        assertEquals("3", counter.getText().toString());
        assertEquals(View.VISIBLE, counter.getVisibility());
    }
}
