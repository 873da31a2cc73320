/*
 * Checks the figures StatisticsFragment shows. One test starts from DatabaseHandlerTest's two-show
 * fixture, and the other from shows added with TimelineTest.addShows, whose watched episodes are
 * then changed. AsyncTasks run inline, so one idle of the main looper brings the fragment's load
 * onto its views. numbers() joins five text fields into one string, so a whole state fits in one
 * assertion.
 */
package se.ja1984.twee.Activities.Statistics;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import org.robolectric.RuntimeEnvironment;

import se.ja1984.twee.Activities.MainActivity.TimelineTest;
import se.ja1984.twee.Activities.Services.ShowService;
import se.ja1984.twee.R;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.DatabaseHandlerTest;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {

    @Test
    public void statisticsCountTheStoredShows() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        DatabaseHandler db = DatabaseHandlerTest.twoShows(activity);
        // After one of the two shows is marked watched, the bracketed number on txtShows reads 1.
        db.SetShowAsWatched("2", true);

        StatisticsFragment fragment = new StatisticsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2 (1)", text(fragment, R.id.txtShows));
        assertEquals("5", text(fragment, R.id.txtEpisodes));
        assertEquals("2", text(fragment, R.id.txtWatchedEpisodes));
        assertEquals("1", text(fragment, R.id.txtHoursSpent));
        // the pie: 2 watched, 3 unwatched
        assertEquals(2, fragment.pieGraph.getPieChartData().getValues().get(0).getValue(), 0);
        assertEquals(3, fragment.pieGraph.getPieChartData().getValues().get(1).getValue(), 0);
    }

    @Test
    public void statisticsChangeWhenEpisodesAreWatched() throws Exception {
        // Harbour Street: 5 aired episodes of 30 min; Night Shift Diaries: 4 of 45 min
        TimelineTest.addShows(RuntimeEnvironment.getApplication(), "70202", "70303");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        StatisticsFragment fragment = new StatisticsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // 9 episodes is 5 + 4. Nothing is watched yet, so the time reads 0:0, with minutes not
        // zero-padded.
        assertEquals("2 (0) 9 0 0:0", numbers(fragment));

        // Season 1 of Night Shift Diaries holds 2 of its aired episodes: 2 × 45 min = 90 min,
        // shown as 1:30. RefreshPage is called and the looper idled so the fragment shows the new
        // figures.
        new ShowService(activity).setSeasonAsWatched("70303", 1, true, true);
        fragment.RefreshPage();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 (0) 9 2 1:30", numbers(fragment));
    }

    private String numbers(StatisticsFragment f) {
        return text(f, R.id.txtShows) + " " + text(f, R.id.txtEpisodes) + " " + text(f, R.id.txtWatchedEpisodes)
                + " " + text(f, R.id.txtHoursSpent) + ":" + text(f, R.id.txtMinutesSpent);
    }

    private String text(StatisticsFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }
}
