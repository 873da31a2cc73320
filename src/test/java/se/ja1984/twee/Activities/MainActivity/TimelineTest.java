/*
 * Drives the timeline screens against a fresh database filled through AddShowTask from the TVDB
 * side of StandInServer. setUp adds three shows, marks one season watched and makes AsyncTasks run
 * inline, so one idle of the main looper lets a fragment's load finish. The tests read the visible
 * rows through rows(), which renders each adapter item as "Show: Title" or "[header]" text, so a
 * whole screen can be compared with one string such as ALL. One test uses the RecyclerView-based
 * NewerTimelineFragment, and two use the ListView-based TimelineFragment that MainActivity opens.
 * addShows is public and static, and other test classes call it.
 */
package se.ja1984.twee.Activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import se.ja1984.twee.Activities.AsyncTasks.AddShowTask;
import se.ja1984.twee.R;
import se.ja1984.twee.TimeLineHeaderItem;
import se.ja1984.twee.TimeLineItem;
import se.ja1984.twee.models.TimelineEpisode;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.Utils;
import standin.StandInServer;

/** The timeline screens over shows added from the TheTVDB stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    /** A fresh database with the shows added through AddShowTask, nothing watched. */
    public static DatabaseHandler addShows(Context context, String... ids) throws Exception {
        // The server is started before its TVDB side is reset, so each call adds the shows from
        // the same starting data.
        StandInServer.start();
        StandInServer.TVDB.reset();
        // DatabaseHandler keeps its singleton in a private static field named instance. Clearing
        // that field by reflection makes the getInstance call at the end build a new handler
        // rather than return one an earlier test left behind.
        Field instance = DatabaseHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A handler that is still set is closed before the field is dropped, so its connection is
        // not left open.
        if (instance.get(null) != null)
            ((DatabaseHandler) instance.get(null)).close();
        instance.set(null, null);
        for (String id : ids)
            new AddShowTask(context, false, result -> { }, null, false, "0").execute(id).get();
        // Runs whatever the tasks posted to the main looper before the handler is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return DatabaseHandler.getInstance(context);
    }

    private AppCompatActivity activity;
    private DatabaseHandler db;

    @Before
    public void setUp() throws Exception {
        // Night Shift Diaries: season 1 watched, next S2E1 (7 days ago); Harbour Street: next
        // S1E1 (2 years ago); The Lighthouse Keepers: next S1E1 (10 years ago)
        db = addShows(RuntimeEnvironment.getApplication(), "70303", "70202", "70101");
        db.SetSeasonAsWatched("70303", 1, true);
        // With the executor running tasks on the calling thread, the fragments' background loads
        // complete inside the call that starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The first test hosts its fragment in this plain activity. The other two build
        // MainActivity themselves.
        activity = Robolectric.setupActivity(AppCompatActivity.class);
    }

    /**
     * Builds the fragment's options menu into a throwaway MenuBuilder and returns the SearchView
     * behind the filter item, so a test can type a query the way a user would. ResourcesTest
     * checks that this item's action view is a SearchView.
     */
    private SearchView search(android.support.v4.app.Fragment fragment) {
        MenuBuilder menu = new MenuBuilder(activity);
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        MenuItem item = menu.findItem(R.id.menu_filter);
        return (SearchView) item.getActionView();
    }

    private static String row(TimelineEpisode e) {
        // Type 0 marks an episode card. Any other type is rendered as its bracketed title, for
        // example "[Older]".
        return e.Type == 0 ? e.getShowName() + ": " + e.getTitle() : "[" + e.getTitle() + "]";
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // The cast to FastItemAdapter and the choice between TimeLineItem and TimeLineHeaderItem
        // assume the list holds only those two item kinds, in adapter order.
        for (Object item : ((com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<?>) list.getAdapter()).getAdapterItems())
            rows.add(row(item instanceof TimeLineItem ? ((TimeLineItem) item).episode : ((TimeLineHeaderItem) item).episode));
        return rows;
    }

    /**
     * Each header is followed by its cards. Under [Older], the episode that aired 2 years ago
     * comes before the one from 10 years ago.
     */
    private static final String ALL = "[[This week], Night Shift Diaries: Back on Nights, [Older], "
            + "Harbour Street: Opening Day, The Lighthouse Keepers: First Light]";

    @Test
    public void timelineSectionsTickSwipeUndoPopupAndSearch() throws Exception {
        NewerTimelineFragment fragment = new NewerTimelineFragment();
        // commitNow attaches the fragment synchronously, so getView() is non-null two lines later.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = fragment.getView().findViewById(R.id.lstUnwatched);
        assertEquals(ALL, rows(list).toString());

        // tick: S2E1 watched, the card moves on to S2E2 (today)
        TimeLineItem.ViewHolder card = (TimeLineItem.ViewHolder) list.findViewHolderForAdapterPosition(1);
        // The ID is read before the click because the same holder is rebound to the show's next
        // episode afterwards.
        int ticked = card.episode.getID();
        card.itemView.findViewById(R.id.check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The watched flag is stored as the string "1".
        assertEquals("1", db.GetEpisodeById(ticked + "").getWatched());
        assertEquals("Night Shift Diaries: Full Moon", rows(list).get(1));

        // tap: the episode popup
        card = (TimeLineItem.ViewHolder) list.findViewHolderForAdapterPosition(1);
        card.itemView.findViewById(R.id.wrapper).performClick();
        // Finding txtEpisodeName in the latest dialog shows that it is the episode popup. The
        // popup is dismissed so it does not linger for the later steps.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.txtEpisodeName));
        ShadowDialog.getLatestDialog().dismiss();

        // swipe hides the show (and its lone header), undo brings both back, in the database too
        ItemTouchHelper.Callback swipe = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++)
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                swipe = (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i));
            }
        swipe.onSwiped(card, ItemTouchHelper.LEFT);
        shadowOf(Looper.getMainLooper()).idle();
        // The [This week] header goes with the card because it had no other card.
        assertEquals("[[Older], Harbour Street: Opening Day, The Lighthouse Keepers: First Light]", rows(list).toString());
        // SearchTimeline with an empty query counts 3 shows before the swipe. It counts 2 after,
        // so the hide reached the database, not only the list.
        assertEquals(2, db.SearchTimeline("").size());
        // The undo control is the action of the Snackbar that the swipe showed.
        View undo = activity.findViewById(com.nispok.snackbar.R.id.sb__action);
        undo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Five rows means two headers plus three cards, the same count as ALL.
        assertEquals(5, rows(list).size());
        assertEquals(3, db.SearchTimeline("").size());

        // search by part of the name
        search(fragment).setQuery("SHIFT", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[[Today], Night Shift Diaries: Full Moon]", rows(list).toString());
    }

    @Test
    public void startupTimelineShowsTheSameCardsAndFilters() throws Exception {
        // Set before MainActivity is built, so it opens on the timeline that is looked up by the
        // tag "TIMELINE" below.
        Utils.defaultHome = 1; // pref_default_home
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TimelineFragment fragment = (TimelineFragment) main.getSupportFragmentManager().findFragmentByTag("TIMELINE");
        ListView list = fragment.getView().findViewById(R.id.lstUnwatched);
        // The ListView screen shows the same rows as the RecyclerView screen in the first test.
        assertEquals(ALL, rows(list).toString());

        filter(fragment, list, "harb");
        // Both headers stay even though [This week] has no card left under this query.
        assertEquals("[[This week], [Older], Harbour Street: Opening Day]", rows(list).toString());
        // a broader search again finds the rows the narrower one left out
        filter(fragment, list, "h");
        // "h" occurs in all three show names, so all five rows come back.
        assertEquals(ALL, rows(list).toString());
    }

    /** A show with every aired episode watched: its card's popup button has no episode to mark. */
    @Test
    public void caughtUpCardsPopupMarksNothing() {
        // Marks every episode of 70303 watched, so its card is left with no next episode.
        db.SetShowAsWatched("70303", true);
        Utils.defaultHome = 1; // pref_default_home
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((TimelineFragment) main.getSupportFragmentManager().findFragmentByTag("TIMELINE")).getView().findViewById(R.id.lstUnwatched);
        assertEquals("1", ((TimelineEpisode) list.getAdapter().getItem(1)).getWatched()); // "You're all caught up"
        // getView builds row 1 outside any layout pass, and the click goes to that row's wrapper
        // view.
        list.getAdapter().getView(1, null, list).findViewById(R.id.wrapper).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An ID of 0 after the neutral button shows that the click gave the show no next episode
        // to watch.
        assertEquals(0, db.GetNextEpisodeToWatch("70303").getID());
    }

    /**
     * Waits until the row count differs from before, sleeping 20 ms and idling the main looper
     * each round. It stops after 100 rounds, about 2 s, without failing, so the caller's assertion
     * reports a stall. A query that leaves the count unchanged waits out all 100 rounds.
     */
    private void filter(TimelineFragment fragment, ListView list, String query) throws InterruptedException {
        int before = rows(list).size();
        search(fragment).setQuery(query, false);
        for (int i = 0; i < 100 && rows(list).size() == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // In this adapter, headers are TimelineEpisode items too, so every position goes through
        // row().
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(row((TimelineEpisode) list.getAdapter().getItem(i)));
        return rows;
    }
}
