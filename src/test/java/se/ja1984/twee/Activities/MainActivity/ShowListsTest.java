/*
 * Exercises the three show lists of MainActivity, namely home, Archive and Watchlist, all handled
 * as BaseFragment, over three shows. A show's list value in DatabaseHandler decides where it
 * appears: "0" for My shows, "1" for Archive and "2" for Watchlist, as the assertions read back.
 * open swaps a fragment in and idles the main looper, names reads the shown names in order, menu
 * inflates a fragment's options menu for item lookups, act drives the multi-select action mode,
 * and pull sets Utils.pullAction before a refresh. Each test then checks the effect both on screen
 * and in the database.
 */
package se.ja1984.twee.Activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import se.ja1984.twee.Activities.Discover.DiscoverActivity;
import se.ja1984.twee.Activities.Services.BackupService;
import se.ja1984.twee.Activities.Services.LabelService;
import se.ja1984.twee.BackupActivity;
import se.ja1984.twee.R;
import se.ja1984.twee.SyncWithTraktService;
import se.ja1984.twee.UpdateShowsService;
import se.ja1984.twee.adapters.SeriesAdapter_Poster;
import se.ja1984.twee.models.ExtendedSeries;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.Utils;

/**
 * My Shows, Archive and Watchlist in MainActivity over Night Shift Diaries (70303), Harbour
 * Street (70202) and The Lighthouse Keepers (70101), added from the TheTVDB stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowListsTest {

    private DatabaseHandler db;
    /**
     * Kept so the backup test can rebuild MainActivity and later pause and resume it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        db = TimelineTest.addShows(RuntimeEnvironment.getApplication(), "70303", "70202", "70101");
        // AsyncTask work runs inline, so each list is filled before names reads it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BaseFragment open(BaseFragment fragment, String tag) {
        activity.loadFragment(fragment, tag);
        idle();
        // Returns the fragment found by tag after the transaction has run, not the instance passed
        // in.
        return (BaseFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static List<String> names(BaseFragment fragment) {
        List<String> names = new ArrayList<>();
        // Reads showsList itself, so after a filter or a reload it gives what the list shows, in
        // order.
        for (int i = 0; i < fragment.showsList.getCount(); i++)
            names.add(((ExtendedSeries) fragment.showsList.getItemAtPosition(i)).getName());
        return names;
    }

    private MenuBuilder menu(BaseFragment fragment) {
        // A detached MenuBuilder lets tests find items and pass them to onOptionsItemSelected
        // without a real toolbar.
        MenuBuilder menu = new MenuBuilder(activity);
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        return menu;
    }

    /** Long-presses the show at position and picks the action mode's item. */
    private static void act(BaseFragment fragment, int position, int item) {
        // Checking the row must come first, because the action mode's menu is read straight after
        // it.
        fragment.showsList.setItemChecked(position, true);
        fragment.mActionMode.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** Pulls with the action and gives the service it started, if any. */
    private Intent pull(BaseFragment fragment, int action) {
        while (shadowOf(activity).getNextStartedService() != null) ;
        // The empty loop before this line drains services recorded by earlier pulls, so the
        // service returned below can only come from this refresh.
        Utils.pullAction = action;
        fragment.onRefresh();
        idle();
        return shadowOf(activity).getNextStartedService();
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * This is the order in which the lists give the three shows, and row positions in later tests
     * follow it: position 0 is Harbour Street while all three are listed.
     */
    private static final String ALL = "[Harbour Street, The Lighthouse Keepers, Night Shift Diaries]";

    @Test
    public void eachListShowsItsShowsAndTheFilterNarrowsThem() {
        BaseFragment home = (BaseFragment) activity.getSupportFragmentManager().findFragmentByTag("HOME");
        assertEquals(ALL, names(home).toString());
        // Harbour Street goes to list "1" and The Lighthouse Keepers to "2", so only Night Shift
        // Diaries is left at home once home is reopened.
        db.MoveShowToList(db.GetShowById("70202").getID(), "1");
        db.MoveShowToList(db.GetShowById("70101").getID(), "2");
        assertEquals("[Harbour Street]", names(open(new ArchiveFragment(), "ARCHIVE")).toString());
        assertEquals("[The Lighthouse Keepers]", names(open(new WatchlistFragment(), "WATCHLIST")).toString());
        home = open(new ShowListFragment(), "HOME");
        assertEquals("[Night Shift Diaries]", names(home).toString());

        SearchView search = (SearchView) menu(home).findItem(R.id.menu_filter).getActionView();
        // With false the filter applies as the text is typed; "diar" matches Night Shift Diaries,
        // so its single row stays.
        search.setQuery("diar", false);
        idle();
        assertEquals("[Night Shift Diaries]", names(home).toString());
        search.setQuery("zebra", false);
        idle();
        // A filter that matches nothing empties the list and shows the filter part of the empty
        // view, with the query in its header; the Discover button then passes the same query on.
        assertEquals(0, home.showsList.getCount());
        View empty = home.getView().findViewById(R.id.emptyView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.nofilterwrapper).getVisibility());
        assertTrue(home.filterEmptyHeader.getText().toString().contains("zebra"));
        home.btnOpenDiscover.performClick();
        Intent discover = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiscoverActivity.class.getName(), discover.getComponent().getClassName());
        assertEquals("zebra", discover.getStringExtra(DiscoverActivity.SEARCH_QUERY));
    }

    @Test
    public void typingAFilterBeforeTheListHasLoadedIsIgnored() {
        // An executor that drops its tasks keeps the archive from ever loading, so showsAdapter is
        // still null when the query arrives, and filtering must neither fail nor create an
        // adapter.
        ShadowPausedAsyncTask.overrideExecutor(r -> { }); // the list's load has not finished
        BaseFragment archive = open(new ArchiveFragment(), "ARCHIVE");
        ((SearchView) menu(archive).findItem(R.id.menu_filter).getActionView()).setQuery("diar", false);
        idle();
        assertNull(archive.showsAdapter);
    }

    @Test
    public void aChosenLabelNarrowsTheListAndTheSnackbarOffersToEditIt() {
        BaseFragment home = open(new ShowListFragment(), "HOME");
        home.onOptionsItemSelected(menu(home).findItem(R.id.menu_labels));
        // NEUTRAL on the labels dialog opens the new-label input, and the label typed there
        // becomes the user's first label.
        dialog().getActionButton(DialogAction.NEUTRAL).performClick();
        dialog().getInputEditText().setText("Crime");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Crime", db.GetAllLabelsForUser().get(0).name);
        // Only Harbour Street (70202) gets the label, so selecting that label below must narrow
        // the home list to this one show.
        new LabelService().addLabelToShow(activity, "70202", db.GetAllLabelsForUser().get(0), false);

        home.onOptionsItemSelected(menu(home).findItem(R.id.menu_labels));
        dialog().setSelectedIndices(new Integer[]{0});
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals("[Harbour Street]", names(home).toString());
        View action = activity.findViewById(com.nispok.snackbar.R.id.sb__action);
        // The snackbar shown with the label filter carries an edit action.
        assertEquals(activity.getString(R.string.button_edit), ((android.widget.TextView) action).getText().toString());
    }

    @Test
    public void bulkActionsArchiveMoveAndDelete() {
        BaseFragment home = open(new ShowListFragment(), "HOME");
        // Row 0 is Harbour Street; archiving it sets its list to "1" and drops it from home.
        act(home, 0, R.id.menu_archive);
        assertEquals("[The Lighthouse Keepers, Night Shift Diaries]", names(home).toString());
        assertEquals("1", db.GetShowById("70202").getList());

        act(home, 0, R.id.menu_moveshow_tolist);
        // Index 2 of the list chooser is Watchlist, so row 0, now The Lighthouse Keepers, moves
        // there; index 0 below brings it back to My shows.
        dialog().onItemSelected(dialog(), new View(activity), 2, "Watchlist", false);
        BaseFragment watchlist = open(new WatchlistFragment(), "WATCHLIST");
        assertEquals("[The Lighthouse Keepers]", names(watchlist).toString());
        act(watchlist, 0, R.id.menu_moveshow_tolist);
        dialog().onItemSelected(dialog(), new View(activity), 0, "My shows", false);
        assertEquals("0", db.GetShowById("70101").getList());

        home = open(new ShowListFragment(), "HOME");
        act(home, 1, R.id.menu_moveshow);
        // Moving Night Shift Diaries to Profile 2 takes it out of profile 1's data; the static
        // selectedProfile is switched to 2 to find it there, then back to 1 for the rest of the
        // test.
        dialog().onItemSelected(dialog(), new View(activity), 0, "Profile 2", false);
        assertNull(db.GetShowById("70303"));
        Utils.selectedProfile = 2;
        assertEquals("Night Shift Diaries", db.GetMyShows("0").get(0).getName());
        Utils.selectedProfile = 1;

        // With Night Shift Diaries gone, row 0 is The Lighthouse Keepers, and confirming the
        // delete removes the show and all its episodes.
        act(home, 0, R.id.menu_delete);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, names(home).size());
        assertNull(db.GetShowById("70101"));
        assertEquals(0, db.GetEpisodes("70101").size());
    }

    @Test
    public void watchlistArchivesThroughItsMenu() {
        // The first of My shows is Harbour Street, which the assertion below then expects in the
        // archive.
        db.MoveShowToList(db.GetMyShows("0").get(0).getID(), "2");
        BaseFragment watchlist = open(new WatchlistFragment(), "WATCHLIST");
        act(watchlist, 0, R.id.menu_archive);
        assertEquals("1", db.GetShowById("70202").getList());
    }

    @Test
    public void pullToRefreshDoesWhatThePullActionSays() {
        BaseFragment home = open(new ShowListFragment(), "HOME");
        // Harbour Street is archived without the list knowing, so action 0 must reload the list
        // without starting any service.
        db.MoveShowToList(db.GetMyShows("0").get(0).getID(), "1");
        assertNull(pull(home, 0));
        assertEquals("[The Lighthouse Keepers, Night Shift Diaries]", names(home).toString());
        // Action 1 starts UpdateShowsService with Override set, action 2 starts
        // SyncWithTraktService, and action 3 starts nothing and leaves the refresh spinner off.
        Intent update = pull(home, 1);
        assertEquals(UpdateShowsService.class.getName(), update.getComponent().getClassName());
        assertTrue(update.getBooleanExtra("Override", false));
        assertEquals(SyncWithTraktService.class.getName(), pull(home, 2).getComponent().getClassName());
        assertNull(pull(home, 3));
        assertTrue(!home.swipeLayout.isRefreshing());

        // With no action chosen, a refresh asks for one; picking item 2 and confirming stores "2"
        // both in pref_pullaction and in Utils.pullAction.
        Utils.pullAction = -1;
        home.onRefresh();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 2, 2);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_pullaction", ""));
        assertEquals(2, Utils.pullAction);
    }

    /** Presses the button on the card at position: its show's next episode is marked and the card moves on to the one after. */
    private void markNextOn(BaseFragment home, int position) {
        // The next episode is looked up before the click, so the assertion knows which id must
        // turn watched.
        String seriesId = ((ExtendedSeries) home.showsList.getItemAtPosition(position)).getSeriesId();
        int next = db.GetNextEpisodeToWatch(seriesId).getID();
        home.showsAdapter.getView(position, null, home.showsList).findViewById(R.id.btnMarkEpisode).performClick();
        assertEquals("1", db.GetEpisodeById(next + "").getWatched());
        // A fresh row view is built to show that the card now names the following unwatched
        // episode.
        View card = home.showsAdapter.getView(position, null, home.showsList);
        assertEquals(Html.fromHtml(db.GetNextEpisodeToWatch(seriesId).getInformation()).toString(),
                ((TextView) card.findViewById(R.id.txtOldestUnwatchedEpisode)).getText().toString());
    }

    @Test
    public void cardButtonMarksTheNextEpisodeAndTheSwitchChangesTheLayout() {
        BaseFragment home = open(new ShowListFragment(), "HOME");
        View card = home.showsAdapter.getView(0, null, home.showsList);
        assertEquals(0, ((ProgressBar) card.findViewById(R.id.pgrWatched)).getProgress());
        markNextOn(home, 0);
        // Passing the old card as convertView checks that a recycled row also updates its
        // progress, from 0 to 1.
        card = home.showsAdapter.getView(0, card, home.showsList);
        assertEquals(1, ((ProgressBar) card.findViewById(R.id.pgrWatched)).getProgress());
        // Marking on both cards in turn checks that each card acts on its own show.
        markNextOn(home, 1);
        markNextOn(home, 0);

        // The switch replaces the list adapter with SeriesAdapter_Poster and stores usePosterView
        // as true.
        home.onOptionsItemSelected(menu(home).findItem(R.id.menu_switchView));
        assertTrue(home.showsList.getAdapter() instanceof SeriesAdapter_Poster);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("usePosterView", false));
    }

    @Test
    public void aBackupMadeInBackupActivityIsListedAndRestoresAnEmptyDatabase() {
        // pref_columns is "3" when the backup is made and "1" afterwards, so reading "3" at the
        // end shows that the restore also brought preferences back.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_columns", "3").commit();
        // Confirming BackupActivity's first dialog writes the backup, which must then be the only
        // one listed.
        Robolectric.buildActivity(BackupActivity.class).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String[] backups = new BackupService().getBackups();
        assertEquals(1, backups.length);

        for (String id : new String[]{"70303", "70202", "70101"})
            db.DeleteShow(id);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_columns", "1").commit();
        // A new MainActivity is built over the emptied database, so its home list starts empty.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        BaseFragment home = (BaseFragment) activity.getSupportFragmentManager().findFragmentByTag("HOME");
        assertEquals(0, names(home).size());
        // Clicking the empty view must start BackupActivity, which is then built from that very
        // intent to reach the restore dialog.
        home.getView().findViewById(R.id.emptyView).performClick();
        Intent backup = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackupActivity.class.getName(), backup.getComponent().getClassName());
        Robolectric.buildActivity(BackupActivity.class, backup).setup();
        AlertDialog restore = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(backups[0], restore.getListView().getAdapter().getItem(0));
        restore.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Pausing and resuming lets the home list reload from the restored database.
        controller.pause().resume();
        idle();
        assertEquals(ALL, names(home).toString());
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_columns", null));
    }
}
