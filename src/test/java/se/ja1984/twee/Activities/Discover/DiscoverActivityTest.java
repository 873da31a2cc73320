package se.ja1984.twee.Activities.Discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import se.ja1984.twee.R;
import se.ja1984.twee.dto.TraktSearchResult;
import se.ja1984.twee.models.Series;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.DatabaseHandlerTest;
import se.ja1984.twee.utils.Keys;
import standin.StandInServer;

import static se.ja1984.twee.Activities.Zine.ArticleActivityTest.await;

/** Discover opens on Trakt's trending shows, marks those already added, and adds one from the list. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverActivityTest {

    private DatabaseHandler db;

    @Before
    public void startStandIns() throws Exception {
        StandInServer.start();
        StandInServer.TRAKT.reset();
        StandInServer.TVDB.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = DatabaseHandlerTest.twoShows(RuntimeEnvironment.getApplication());
        Series added = new Series();
        added.setSeriesId("70202");
        added.setName("Harbour Street");
        db.AddShow(added);
    }

    @Test
    public void trendingMarksAddedShowsAndAddsAnother() throws Exception {
        DiscoverActivity activity = Robolectric.setupActivity(DiscoverActivity.class);
        await(() -> activity.findViewById(R.id.grdTrending) != null
                && ((GridView) activity.findViewById(R.id.grdTrending)).getCount() == 3);
        GridView grid = (GridView) activity.findViewById(R.id.grdTrending);

        String shows = "";
        for (int i = 0; i < 3; i++) {
            TraktSearchResult show = (TraktSearchResult) grid.getItemAtPosition(i);
            shows += show.title + ":" + show.collectionStatus + "|";
        }
        assertEquals("Harbour Street:2|Night Shift Diaries:0|The Lighthouse Keepers:0|", shows);
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, row.findViewById(R.id.lnrInCollection).getVisibility());

        assertNull(db.GetShowById("70303"));
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.btn_add).performClick();
        await(() -> ((TraktSearchResult) grid.getItemAtPosition(1)).collectionStatus == 2);
        assertEquals(Keys.LIST_MYSHOWS, db.GetShowById("70303").getList());
        assertEquals(5, db.GetEpisodes("70303").size());
    }
}
