/*
 * Drives DiscoverActivity and RecommendedActivity against the TRAKT and TVDB servers that
 * StandInServer starts, over a DatabaseHandler in which Harbour Street is already added. Trending
 * results are read from the grid as TraktSearchResult items whose collectionStatus reads 2 for a
 * show in the database and 0 otherwise. An add made from a row's button, from its popup menu or
 * from a recommended link is confirmed by reading the show's list and episodes back from the
 * database. Search and suggestions go through the toolbar's SearchView, and every wait for
 * background work goes through await with a condition.
 */
package se.ja1984.twee.Activities.Discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import se.ja1984.twee.R;
import se.ja1984.twee.RecommendedActivity;
import se.ja1984.twee.dto.TraktSearchResult;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.models.Series;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.DatabaseHandlerTest;
import se.ja1984.twee.utils.Keys;
import se.ja1984.twee.utils.Utils;
import standin.StandInServer;

import static se.ja1984.twee.Activities.Zine.ArticleActivityTest.await;

/**
 * Discover opens on Trakt's trending shows, marks those already added, adds from the list and its popup,
 * searches by name or id, suggests names; RecommendedActivity previews and adds a linked show.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverActivityTest {

    private DatabaseHandler db;

    @Before
    public void startStandIns() throws Exception {
        StandInServer.start();
        StandInServer.TRAKT.reset();
        StandInServer.TVDB.reset();
        // From here on, AsyncTask work runs inline on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = DatabaseHandlerTest.twoShows(RuntimeEnvironment.getApplication());
        // Harbour Street (70202) gets only an id and a name, which is enough for trending to mark
        // it as already added.
        Series added = new Series();
        added.setSeriesId("70202");
        added.setName("Harbour Street");
        db.AddShow(added);
    }

    @Test
    public void trendingMarksAddedShowsAndAddsAnother() throws Exception {
        GridView grid = trending(Robolectric.setupActivity(DiscoverActivity.class));

        // Builds "title:status|" for the first three rows; the expected string fixes both their
        // order and their status, with Harbour Street the only one already added.
        String shows = "";
        for (int i = 0; i < 3; i++) {
            TraktSearchResult show = (TraktSearchResult) grid.getItemAtPosition(i);
            shows += show.title + ":" + show.collectionStatus + "|";
        }
        assertEquals("Harbour Street:2|Night Shift Diaries:0|The Lighthouse Keepers:0|", shows);
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, row.findViewById(R.id.lnrInCollection).getVisibility());

        // Night Shift Diaries is absent before the click, so finding it later shows that the click
        // stored it.
        assertNull(db.GetShowById("70303"));
        // two adds in a row: each row hears of its own add
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.btn_add).performClick();
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.btn_add).performClick();
        // Only row 1 is awaited and row 2 is then asserted directly, so both adds must have
        // finished by the time row 1 reports 2.
        await(() -> ((TraktSearchResult) grid.getItemAtPosition(1)).collectionStatus == 2);
        assertEquals(2, ((TraktSearchResult) grid.getItemAtPosition(1)).collectionStatus);
        assertEquals(2, ((TraktSearchResult) grid.getItemAtPosition(2)).collectionStatus);
        assertEquals(Keys.LIST_MYSHOWS, db.GetShowById("70303").getList());
        assertEquals(5, db.GetEpisodes("70303").size());
    }

    /** After a rotation the one restored Discover screen still shows its tabs and their content, and searches. */
    @Test
    public void rotationKeepsTheTabsAndTheirContent() throws Exception {
        ActivityController<DiscoverActivity> controller = Robolectric.buildActivity(DiscoverActivity.class).setup();
        trending(controller.get());
        // recreate runs a full configuration-change cycle and returns the new activity instance.
        DiscoverActivity rotated = controller.recreate().get();
        // A single child in main_content means the restore did not stack a second Discover screen.
        assertEquals(1, ((ViewGroup) rotated.findViewById(R.id.main_content)).getChildCount());
        // A positive width shows that the grid is laid out, not just present in the view tree.
        assertTrue(trending(rotated).getWidth() > 0);
        searchView(rotated).setQuery("shift", true);
        GridView results = (GridView) rotated.findViewById(R.id.grdSearchResult);
        await(() -> results.getCount() == 1);
        assertEquals("Night Shift Diaries", ((TraktSearchResult) results.getItemAtPosition(0)).title);
    }

    private static GridView trending(DiscoverActivity activity) throws Exception {
        // Waits both for the grid to exist and for its three trending items to arrive.
        await(() -> activity.findViewById(R.id.grdTrending) != null
                && ((GridView) activity.findViewById(R.id.grdTrending)).getCount() == 3);
        return (GridView) activity.findViewById(R.id.grdTrending);
    }

    private static SearchView searchView(DiscoverActivity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The SearchView is the action view of the search item in the toolbar's own menu.
        return (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
    }

    @Test
    public void searchesByNameAndByIdAndShowsTheEmptyState() throws Exception {
        DiscoverActivity activity = Robolectric.setupActivity(DiscoverActivity.class);
        trending(activity);
        SearchView search = searchView(activity);
        GridView results = (GridView) activity.findViewById(R.id.grdSearchResult);

        search.setQuery("shift", true);
        await(() -> results.getCount() == 1);
        assertEquals("Night Shift Diaries", ((TraktSearchResult) results.getItemAtPosition(0)).title);

        // a 5-digit id is looked up by id (a name search for it would find nothing)
        search.setQuery("70101", true);
        // The wait also checks the id, because the count alone is already 1 from the earlier
        // "shift" search.
        await(() -> results.getCount() == 1 && ((TraktSearchResult) results.getItemAtPosition(0)).tvdb_id.equals("70101"));
        assertEquals("The Lighthouse Keepers", ((TraktSearchResult) results.getItemAtPosition(0)).title);

        search.setQuery("nothing like it", true);
        // A name that matches nothing leaves the grid empty and shows the no-results layout, with
        // the query quoted in its message.
        await(() -> activity.findViewById(R.id.relNoresults).getVisibility() == View.VISIBLE);
        assertEquals(0, results.getCount());
        assertEquals("No shows found for \"nothing like it\"",
                ((TextView) activity.findViewById(R.id.txtEmptySeachMessage)).getText().toString());
    }

    @Test
    public void suggestionsFillFromTheSuggestionsService() throws Exception {
        DiscoverActivity activity = Robolectric.setupActivity(DiscoverActivity.class);
        trending(activity);
        SearchView search = searchView(activity);
        // Passing false types the query without submitting it, which is the path that fills
        // suggestions.
        search.setQuery("light", false);
        await(() -> search.getSuggestionsAdapter().getCount() > 0);
        search.setQuery("house", false);
        // The count is read straight after the second query with no wait, so the narrowed
        // suggestions must be in place by then; column 1 of their cursor holds the show name.
        assertEquals(1, search.getSuggestionsAdapter().getCount());
        search.getSuggestionsAdapter().getCursor().moveToFirst();
        assertEquals("The Lighthouse Keepers", search.getSuggestionsAdapter().getCursor().getString(1));
    }

    /**
     * Opens the row's overflow popup and clicks the item at the given index; the looper is idled
     * first so the popup is shown and recorded as the latest popup window.
     */
    private static void popup(GridView grid, int row, int item) {
        grid.getAdapter().getView(row, null, grid).findViewById(R.id.open_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, item, menu.getItemIdAtPosition(item));
    }

    @Test
    public void popupRefusesAShowInTheListAndAddsCheckingAll() throws Exception {
        DiscoverActivity activity = Robolectric.setupActivity(DiscoverActivity.class);
        GridView grid = trending(activity);

        // Item 1 on a show already in the database is refused with a snackbar and fetches none of
        // its episodes.
        popup(grid, 0, 1); // Harbour Street is already in the list
        assertEquals("The show is already in your lists",
                ((TextView) activity.findViewById(com.nispok.snackbar.R.id.sb__text)).getText().toString());
        assertEquals(0, db.GetEpisodes("70202").size());

        popup(grid, 1, 0); // add and check all
        await(() -> ((TraktSearchResult) grid.getItemAtPosition(1)).collectionStatus == 2);
        assertEquals(Keys.LIST_MYSHOWS, db.GetShowById("70303").getList());
        // At least three aired episodes must exist, and every one of them is stored as watched.
        assertTrue(db.GetOnlyAiredEpisodes("70303").size() >= 3);
        for (Episode e : db.GetOnlyAiredEpisodes("70303")) assertEquals("1", e.getWatched());
    }

    @Test
    public void popupAddsToArchiveAndWatchlist() throws Exception {
        GridView grid = trending(Robolectric.setupActivity(DiscoverActivity.class));
        // Item 1 adds Night Shift Diaries to list "1" and item 2 adds The Lighthouse Keepers to
        // list "2", as the assertions below read back.
        popup(grid, 1, 1);
        popup(grid, 2, 2);
        await(() -> ((TraktSearchResult) grid.getItemAtPosition(1)).collectionStatus == 2
                && ((TraktSearchResult) grid.getItemAtPosition(2)).collectionStatus == 2);
        assertEquals("1", db.GetShowById("70303").getList());
        assertEquals("2", db.GetShowById("70101").getList());
    }

    /**
     * A show link on the app's site resolves to RecommendedActivity, which previews the show and adds it
     * to the profile chosen in the "Twee" preferences.
     */
    @Test
    public void recommendedLinkShowsThePreviewAndAddsTheShow() throws Exception {
        // The add takes its profile from the "Twee" preferences; 2 puts these shows outside
        // profile 1.
        RuntimeEnvironment.getApplication().getSharedPreferences("Twee", 0).edit().putInt("Profile", 2).commit();
        // Each entry is an id and its expected name; a null name marks the id whose add must fail.
        String[][] shows = {{"70101", "The Lighthouse Keepers"}, {"70303", "Night Shift Diaries"}, {"99999", null}};
        for (String[] show : shows) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tv-tracker.example/series/" + show[0]));
            // Resolving the ACTION_VIEW link through the package manager checks that the manifest
            // routes it to RecommendedActivity before the activity is launched explicitly.
            ActivityInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
            assertEquals(RecommendedActivity.class.getName(), resolved.name);
            RecommendedActivity activity = Robolectric.buildActivity(RecommendedActivity.class,
                    link.setClassName(resolved.packageName, resolved.name)).setup().get();
            if (show[1] != null) {
                // The preview's scroll view turns visible once the show has loaded; for the
                // failing id there is no preview to wait for.
                await(() -> activity.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
                assertEquals(show[1], ((TextView) activity.findViewById(R.id.txtSeriesName)).getText().toString());
            }

            activity.findViewById(R.id.btnAddShow).performClick();
            if (show[1] == null) {
                // For the failing id, the add shows the download error toast and stores nothing.
                await(() -> ShadowToast.getTextOfLatestToast() != null);
                assertEquals(activity.getString(R.string.message_downloading_show_error), ShadowToast.getTextOfLatestToast());
                assertNull(db.GetShowById(show[0]));
            } else {
                await(() -> db.GetShowById(show[0]) != null);
                assertEquals(show[1], db.GetShowById(show[0]).getName());
                assertEquals(5, db.GetEpisodes(show[0]).size());
            }
        }
        // Switching the static profile back to 1 hides 70101, which was added under profile 2, and
        // leaves later tests on profile 1.
        Utils.selectedProfile = 1;
        assertNull(db.GetShowById("70101"));
    }
}
