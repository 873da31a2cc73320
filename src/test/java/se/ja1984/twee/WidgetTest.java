/*
 * Checks the home-screen widget, its configure screen and episode dialog, the DashClock extension,
 * the launcher shortcut and the unread badge against two stored shows. Setup stores the shows,
 * runs AsyncTasks inline and creates a widget through the AppWidgetManager shadow.
 * RecordingWidgetManager records each widget told that its list data changed. Launcher is a
 * content provider registered under the badge authority, and it keeps the last values inserted.
 * rows() builds the widget's RemoteViewsFactory as a host would and reads back each row's episode
 * text, so the assertions follow the data the widget shows.
 */
package se.ja1984.twee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.RadioButton;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import se.ja1984.twee.Activities.Discover.DiscoverActivity;
import se.ja1984.twee.Activities.MainActivity.MainActivity;
import se.ja1984.twee.Activities.MainActivity.TimelineTest;
import se.ja1984.twee.Activities.Services.UpdateShortcutsService;
import se.ja1984.twee.models.WidgetEpisode;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.Utils;

/**
 * Widget, widget dialog, DashClock, shortcut and badge over Night Shift Diaries (S2E2 "Full Moon"
 * today, S2E3 "Handover" in 6 days) and Harbour Street (S2E4 "Market Day" tomorrow).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.RecordingWidgetManager.class)
public class WidgetTest {

    /** Keeps the widgets told that their list data changed. */
    @Implements(AppWidgetManager.class)
    public static class RecordingWidgetManager extends ShadowAppWidgetManager {
        /**
         * Static and cleared in setup, so each test sees only its own refreshes.
         */
        static final List<Integer> notified = new ArrayList<>();

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
            // Records the id only; the superclass is not called.
            notified.add(appWidgetId);
        }
    }

    /** The launcher's unread-count provider: keeps what is inserted. */
    public static class Launcher extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; the badge test clears it
         * before launching.
         */
        static ContentValues inserted;
        public boolean onCreate() { return true; }
        /**
         * Keeps the last values inserted and returns the uri unchanged.
         */
        public Uri insert(Uri uri, ContentValues values) { inserted = values; return uri; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private DatabaseHandler db;
    private int widgetId;

    @Before
    public void addShows() throws Exception {
        db = TimelineTest.addShows(app, "70303", "70202");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RecordingWidgetManager.notified.clear();
        // A new widget id bound to MyWidgetProvider; rows() and the per-widget preference keys use
        // it.
        widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MyWidgetProvider.class, R.layout.widget_layout);
    }

    private List<String> rows() {
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(UpdateWidgetService.class).create().get().onGetViewFactory(intent);
        // Called first, as a host would, so the factory loads its episodes before getCount.
        factory.onDataSetChanged();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++)
            rows.add(((TextView) factory.getViewAt(i).apply(app, null).findViewById(R.id.txtWidgetEpisode)).getText().toString());
        return rows;
    }

    /**
     * Finds an episode's database id by title among the results of GetTodaysEpisodes(7); an
     * unknown title fails the test, with the title as the message.
     */
    private int id(String title) {
        for (WidgetEpisode e : db.GetTodaysEpisodes(7))
            if (e.getTitle().equals(title)) return e.getID();
        throw new AssertionError(title);
    }

    @Test
    public void configurationIsStoredAndTheListFollowsIt() {
        Activity configure = Robolectric.buildActivity(WidgetConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        ((RadioButton) configure.findViewById(R.id.radioTwoDays)).setChecked(true);
        // The two-days button is stored as 1 under days_to_view_ followed by the widget id.
        configure.findViewById(R.id.btnOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("days_to_view_" + widgetId, -1));
        assertTrue(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(R.id.lstWidgetList) != null);
        assertTrue(RecordingWidgetManager.notified.contains(widgetId));
        // With that setting the list holds Full Moon (today) and Market Day (tomorrow) but not
        // Handover.
        assertEquals("[S2E2 Full Moon, S2E4 Market Day]", rows().toString());

        db.ToggleEpisodeWatched("" + id("Full Moon"), true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("days_to_view_" + widgetId, 2)
                .putBoolean("hide_watched_" + widgetId, true).commit();
        // The list is rebuilt from the new settings: Full Moon, now watched, is hidden, and
        // Handover follows Market Day.
        assertEquals("[S2E4 Market Day, S2E3 Handover]", rows().toString());
    }

    @Test
    public void dialogMarksTheEpisodeAndRefreshesWidgetAndDashClock() throws Exception {
        // DashClock connects to the extension (its caller check passes as for a world-readable one)
        DCExtension extension = Robolectric.buildService(DCExtension.class).create().get();
        Field worldReadable = extension.getClass().getSuperclass().getDeclaredField("mIsWorldReadable");
        worldReadable.setAccessible(true);
        worldReadable.set(extension, true);
        // Collects every ExtensionData the extension publishes to the host below.
        List<ExtensionData> published = new ArrayList<>();
        // Binds the extension and initialises it with a host stub that keeps only publishUpdate
        // calls; false means this is not a reconnect.
        IExtension.Stub.asInterface(extension.onBind(new Intent())).onInitialize(new IExtensionHost.Stub() {
            public void publishUpdate(ExtensionData data) { published.add(data); }
            public void addWatchContentUris(String[] uris) { }
            public void setUpdateWhenScreenOn(boolean on) { }
            public void removeAllWatchContentUris() { }
        }, false);

        // Episode ids travel as strings in the TweeExtra extra.
        String fullMoon = "" + id("Full Moon");
        Robolectric.buildActivity(DialogWidgetActivity.class, new Intent().putExtra("TweeExtra", fullMoon)).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Full Moon", ((TextView) dialog.findViewById(R.id.txtEpisodeName)).getText().toString());
        // The neutral button marks the episode; idling lets the follow-up refreshes run.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The watched flag is stored as the string 1.
        assertEquals("1", db.GetEpisodeById(fullMoon).getWatched());
        assertTrue(RecordingWidgetManager.notified.contains(widgetId));
        // The last update published to DashClock has status 1.
        assertEquals("1", published.get(published.size() - 1).status());

        // without an episode: one dialog for each episode airing today
        ShadowDialog.reset();
        Robolectric.buildActivity(DialogWidgetActivity.class, new Intent()).setup();
        // Without TweeExtra the activity shows one dialog for each episode airing today, and only
        // Full Moon airs today.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void shortcutServicePublishesDiscover() {
        // Runs onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(UpdateShortcutsService.class).create().startCommand(0, 1);
        List<ShortcutInfo> shortcuts = app.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        // The first dynamic shortcut has id discover and opens DiscoverActivity.
        assertEquals("discover", shortcuts.get(0).getId());
        assertEquals(DiscoverActivity.class.getName(), shortcuts.get(0).getIntent().getComponent().getClassName());
    }

    @Test
    public void launchSetsTheBadgeToTodaysEpisodes() {
        // Registers Launcher under the authority the badge is written to, so the insert reaches
        // it.
        Robolectric.setupContentProvider(Launcher.class, "com.teslacoilsw.notifier");
        Launcher.inserted = null;
        // Cleared, and the badge turned on, before MainActivity launches, because the badge is
        // written during launch.
        Utils.displayUnwatchedBadge = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        // Count 1: only Full Moon airs today.
        assertEquals("1", Launcher.inserted.getAsString("count"));
        // Launching also starts UpdateShortcutsService.
        assertEquals(UpdateShortcutsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
