/*
 * Drives the settings screen under Robolectric and checks what its preferences change: the values
 * copied into Utils, the JobScheduler job and AlarmManager alarms, the services its entries start,
 * the FAQ screen, and the receiver that decides whether an update is due. Each test starts from
 * open(), which clears the recorded notifications, runs AsyncTasks inline and builds a fresh
 * SettingsActivity; the choose and click helpers act on that activity's SettingsFragment.
 * RecordingNotificationManager takes the place of the notification shadow, so notifications that
 * are replaced or cancelled later can still be asserted on.
 */
package se.ja1984.twee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import se.ja1984.twee.Activities.Faq.FaqActivity;
import se.ja1984.twee.Activities.MainActivity.TimelineTest;
import se.ja1984.twee.Activities.Recievers.UpdateShowsReciever;
import se.ja1984.twee.Activities.Settings.SettingsActivity;
import se.ja1984.twee.Activities.Settings.SettingsFragment;
import se.ja1984.twee.models.LoggedTraktRequest;
import se.ja1984.twee.utils.Utils;
import standin.StandInServer;

/** The settings screen, the update and sync schedules, the update itself and its notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.RecordingNotificationManager.class)
public class SettingsTest {

    /** Keeps every notification posted, also those cancelled later (the update's progress). */
    @Implements(NotificationManager.class)
    public static class RecordingNotificationManager extends ShadowNotificationManager {
        /**
         * Static, so one list serves whatever shadow instance Robolectric creates; open() clears
         * it before each test, and without that a test would also see earlier tests'
         * notifications.
         */
        static final List<Notification> posted = new ArrayList<>();

        @Implementation
        @Override
        protected void notify(String tag, int id, Notification notification) {
            // Added before delegating, so the list keeps posting order, including every progress
            // update posted under the same id; the superclass call still tracks the live
            // notification for getNotification.
            posted.add(notification);
            super.notify(tag, id, notification);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private SettingsActivity activity;
    private SettingsFragment fragment;

    @Before
    public void open() {
        RecordingNotificationManager.posted.clear();
        Utils.traktEnabled = true;
        // Runs every AsyncTask on the calling thread, so work started by a preference change has
        // finished when the next assertion runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setupActivity takes the activity through create, start, resume and visible, so the
        // fragment is attached and its preferences are inflated.
        activity = Robolectric.setupActivity(SettingsActivity.class);
        // Tests also call open() partway through to rebuild the screen from the preferences stored
        // so far.
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * Stores the value on the ListPreference as a user choice would; the assertions then show how
     * the fragment reacts to that stored value.
     */
    private void choose(String key, String value) {
        ((ListPreference) fragment.findPreference(key)).setValue(value);
    }

    private void click(String key) {
        // Goes through onPreferenceTreeClick, as a tap on the entry does, so the fragment's click
        // handling for that key runs.
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference(key));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void choicesChangeTheUtilsValues() {
        // Theme choice 1 maps to R.style.DarkTheme, as the first assertion checks; the other four
        // keys copy their numbers straight into the matching Utils fields.
        choose("pref_theme_new", "1");
        choose("pref_columns", "4");
        choose("pref_offset", "1");
        choose("pref_datedisplay", "1");
        choose("pref_pullaction", "1");
        assertEquals(R.style.DarkTheme, Utils.selectedTheme);
        assertEquals(4, Utils.numberOfColumns);
        assertEquals(1, Utils.offsetDays);
        assertEquals(1, Utils.dateDisplay);
        assertEquals(1, Utils.pullAction);
        // With no logged Trakt requests stored, the replay entry is built disabled.
        assertFalse(fragment.findPreference("pref_loggedtraktrequests").isEnabled());
    }

    @Test
    public void loggedRequestsEntryReplaysThemWhenThereAreSome() throws Exception {
        // One logged request is stored and the screen is rebuilt by open(), because the entry's
        // enabled state is set when the fragment is built.
        TimelineTest.addShows(app).AddTraktRequest(new LoggedTraktRequest("70101", 1, 2, true, 1));
        open();
        assertTrue(fragment.findPreference("pref_loggedtraktrequests").isEnabled());
        click("pref_loggedtraktrequests");
        // The click starts LoggedTraktRequestsService rather than replaying the requests inline.
        assertEquals(LoggedTraktRequestsService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Runs addShows again with no show ids after the checks.
        TimelineTest.addShows(app);
    }

    @Test
    public void schedulesFollowTheRepeatAndSyncChoices() {
        // 180 minutes becomes a job interval of 180 * 60 * 1000 = 10,800,000 ms under job id 1.
        choose("pref_backgroundrepeat", "180");
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(180 * 60 * 1000L, job.getIntervalMillis());
        assertEquals(UpdateShowsJob.class.getName(), job.getService().getClassName());

        ((CheckBoxPreference) fragment.findPreference("pref_backgroundupdate")).setChecked(false);
        // Unticking background updates removes job 1.
        assertNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1));
        ((CheckBoxPreference) fragment.findPreference("pref_backgroundupdate")).setChecked(true);
        // After ticking it on again, the schedule is read from AlarmManager rather than
        // JobScheduler, with the same 10,800,000 ms interval.
        assertEquals(180 * 60 * 1000L, alarms().getNextScheduledAlarm().interval);

        ((CheckBoxPreference) fragment.findPreference("pref_synctrakt")).setChecked(true);
        // Once sync is on, the next alarm is the Trakt sync alarm, at 60 * 60 * 1000 = 3,600,000
        // ms.
        choose("pref_traktsyncrepeat", "60");
        assertEquals(60 * 60 * 1000L, alarms().getNextScheduledAlarm().interval);
        ((CheckBoxPreference) fragment.findPreference("pref_synctrakt")).setChecked(false);
        // Turning sync off leaves no alarms at all, so the update alarm set above is gone as well.
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // signed in with sync off: the switch can be turned on again
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Utils.getTraktUserNameKey(), "viewer").commit();
        // The screen is rebuilt so that the stored user name is read when the sync switch is set
        // up.
        open();
        assertTrue(fragment.findPreference("pref_synctrakt").isEnabled());
    }

    /** The Lighthouse Keepers (ended, all aired) gets a season 3 on the stand-in, airing next week. */
    @Test
    public void updateNowFetchesNewAirDatesAndNotifies() throws Exception {
        // Only this show is stored, so the update walks one show and the last-update summary
        // counts one.
        TimelineTest.addShows(app, "70101");
        // Adds S3E1 with the offset 6, the airing next week named in the test's description.
        StandInServer.TVDB.addEpisode("70101", 3, 1, "Return", 6);
        // Turns on updating of ended shows; the show here is ended.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_updateendedshows", true).commit();

        click("pref_manualupdate");
        // The started intent is taken from the application shadow and handed to a service built by
        // hand.
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(UpdateShowsService.class.getName(), update.getComponent().getClassName());
        UpdateShowsService service = Robolectric.buildService(UpdateShowsService.class, update).create().get();
        // an IntentService's work runs off the main thread (the notification's image is fetched there)
        Thread worker = new Thread(() -> service.onHandleIntent(update));
        worker.start();
        // join waits at most 30 seconds, and the main looper is then idled so anything the worker
        // posted to the main thread runs before the checks.
        worker.join(30000);
        shadowOf(Looper.getMainLooper()).idle();

        // Read from the recording by posting order, since the progress notification may have been
        // cancelled by the end; this text is the second notification posted.
        assertEquals("Updating The Lighthouse Keepers", RecordingNotificationManager.posted.get(1).extras.getString(Notification.EXTRA_TEXT));
        // The live notification with id 0 is the new-air-date one.
        Notification newDate = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("The Lighthouse Keepers has a new date", newDate.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("general_channel", newDate.getChannelId());

        // A new settings screen is built so that the last-update summary is read after the update
        // stored it; it ends with the shows updated, here 1.
        fragment = (SettingsFragment) Robolectric.setupActivity(SettingsActivity.class).getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(fragment.findPreference("pref_lastupdate").getSummary().toString().endsWith("(1 shows)"));
    }

    @Test
    public void faqOpens() {
        click("pref_faq");
        // The FAQ entry starts FaqActivity from the settings activity, and that intent is used to
        // build and set up the screen.
        Intent faq = shadowOf(activity).getNextStartedActivity();
        FaqActivity screen = Robolectric.buildActivity(FaqActivity.class, faq).setup().get();
        // The content view's first child is the FAQ layout, and its second child is the list,
        // which must have one row for each question in R.array.faq_questions.
        ListView list = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals(app.getResources().getStringArray(R.array.faq_questions).length, list.getAdapter().getCount());
    }

    @Test
    public void receiverStartsTheUpdateOnlyWhenTheIntervalHasPassed() {
        // A last update 2 * 86,400,000 ms (two days) ago counts as due, so the receiver starts
        // UpdateShowsService.
        app.getSharedPreferences("Twee", Context.MODE_PRIVATE).edit().putLong("autoupdates_last_update", System.currentTimeMillis() - 2 * 86400000L).commit();
        new UpdateShowsReciever().onReceive(app, new Intent());
        assertEquals(UpdateShowsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // One minute ago is not due: the receiver starts nothing, and getNextStartedService gives
        // null because the earlier start was already taken from the queue.
        app.getSharedPreferences("Twee", Context.MODE_PRIVATE).edit().putLong("autoupdates_last_update", System.currentTimeMillis() - 60000L).commit();
        new UpdateShowsReciever().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
    }
}

