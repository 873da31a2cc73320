/*
 * Checks that a stored show is brought in line with changed TheTVDB data, both when
 * UpdateShowsService runs with OVERRIDE_OPTIONS and when UpdateShowsJob runs on schedule. Setup
 * adds the show with its aired episodes watched, then moves one episode's date into the future and
 * adds a new episode. The update must then store the new dates, leave those two unwatched, post
 * the new-date notification and send one UpdateCompleteEvent on the bus. The test receives that
 * event by registering itself, and both tests end in assertUpdated, which checks all of these.
 */
package se.ja1984.twee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import se.ja1984.twee.Activities.AsyncTasks.AddShowTask;
import se.ja1984.twee.Activities.MainActivity.TimelineTest;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.models.UpdateCompleteEvent;
import se.ja1984.twee.utils.BusProvider;
import se.ja1984.twee.utils.DatabaseHandler;
import standin.StandInServer;

/**
 * The background update of the stored shows after TheTVDB's data changed. Night Shift Diaries is
 * added with every episode aired and watched; then S2E3 gets a date in 5 days and S2E4 is added.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateShowsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by onUpdateComplete once the test is registered on the bus.
     */
    private final List<UpdateCompleteEvent> events = new ArrayList<>();
    private DatabaseHandler db;

    @Subscribe
    public void onUpdateComplete(UpdateCompleteEvent event) {
        events.add(event);
    }

    @Before
    public void addWatchedShowThenChangeTheCatalogue() throws Exception {
        db = TimelineTest.addShows(context);
        // Both dates move back one day before the show is added, so these episodes have aired and
        // are added as watched.
        StandInServer.TVDB.moveAirDate("3030202", -1);
        StandInServer.TVDB.moveAirDate("3030203", -1);
        // get() waits for the task, so the show is stored before the catalogue changes below.
        new AddShowTask(context, false, result -> { }, null, true, "0").execute("70303").get();
        shadowOf(Looper.getMainLooper()).idle();
        // Only now does the catalogue change: this episode moves 5 days ahead, and S2E4 Day Shift
        // is added 12 days ahead, neither of which the stored show knows about.
        StandInServer.TVDB.moveAirDate("3030203", 5);
        StandInServer.TVDB.addEpisode("70303", 2, 4, "Day Shift", 12);
        // Registered last, so only events from the update itself are caught.
        BusProvider.getInstance().register(this);
    }

    @After
    public void unregister() {
        // Unregistered so the bus keeps no reference to this test once it ends.
        BusProvider.getInstance().unregister(this);
    }

    @Test
    public void serviceRunWithOverrideUpdatesUnwatchesAndNotifies() throws Exception {
        Intent intent = new Intent(context, UpdateShowsService.class).putExtra(UpdateShowsService.OVERRIDE_OPTIONS, true);
        UpdateShowsService service = Robolectric.buildService(UpdateShowsService.class, intent).create().get();
        // onHandleIntent is called on the test thread, so the update has finished when it returns.
        service.onHandleIntent(intent);
        assertUpdated();
    }

    @Test
    public void scheduledJobDoesTheSame() throws Exception {
        // a show with no banner or header still gets its new-date notification
        db.getWritableDatabase().execSQL("UPDATE shows SET Image = '', Header = ''");
        UpdateShowsJob job = Robolectric.buildService(UpdateShowsJob.class).create().get();
        // get() on the job's task waits for its work; idling the looper then delivers the result,
        // after which the job counts as finished.
        job.onStartJob(null);
        ((android.os.AsyncTask<?, ?, ?>) job.task).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(job).getIsJobFinished());
        assertUpdated();
    }

    private void assertUpdated() throws Exception {
        List<String> episodes = new ArrayList<>();
        for (Episode e : db.GetEpisodes("70303"))
            episodes.add(e.getTitle() + " " + e.getAired().substring(0, 10) + " " + e.getWatched());
        LocalDate today = LocalDate.now();
        // Dates are relative to today: the four aired episodes stay watched (1), while Handover,
        // now 5 days ahead, and the new Day Shift, 12 days ahead, are unwatched (0).
        assertEquals("[Midnight " + today.minusDays(380) + " 1, Two A.M. " + today.minusDays(373) + " 1, Back on Nights "
                + today.minusDays(7) + " 1, Full Moon " + today.minusDays(1) + " 1, Handover " + today.plusDays(5)
                + " 0, Day Shift " + today.plusDays(12) + " 0]", episodes.toString());
        // The show's air time is read back as stored after the update.
        assertEquals("10:00PM", db.GetShowById("70303").getAirtime());

        // the new-air-date notification is built on an AsyncTask
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        // Polls for up to 100 * 50 ms = 5 seconds for notification id 0, idling the looper each
        // time so the task's posted result can run.
        for (int i = 0; i < 100 && (notification = shadowOf(nm).getNotification(0)) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Night Shift Diaries has a new date", shadowOf(notification).getContentTitle().toString());
        // Exactly one completion event, and it reports success.
        assertEquals(1, events.size());
        assertTrue(events.get(0).Success);
    }
}
