/*
 * Tests ZineFragment's article list against StandInServer, using the server's request log to see
 * which pages were fetched and in what order. Before each test, REQUESTS is cleared so pages()
 * sees only that test's calls, and Utils.isFirstTimeZine is set to false. The tests wait with
 * ArticleActivityTest.await, which idles the main looper while the HTTP threads answer. One test
 * checks paging and opening an article, one checks that the count is saved when the fragment
 * leaves early, and one checks the toast shown when the server is down.
 */
package se.ja1984.twee.Activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import se.ja1984.twee.R;
import se.ja1984.twee.dto.Article;
import se.ja1984.twee.utils.Utils;
import standin.StandInServer;

import static se.ja1984.twee.Activities.Zine.ArticleActivityTest.await;

/** The zine list: page after page from the zine stand-in as the list reaches its end; a tap opens the article. */
@RunWith(RobolectricTestRunner.class)
public class ZineFragmentTest {

    @Before
    public void startStandIns() throws Exception {
        StandInServer.start();
        StandInServer.REQUESTS.clear();
        Utils.isFirstTimeZine = false;
    }

    @Test
    public void listsThePagesAsTheListEnds() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ZineFragment fragment = new ZineFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = (ListView) fragment.getView().findViewById(R.id.articles);

        // ZineServiceTest shows two titles on each of pages 1 and 2 and none on page 4, so the
        // fifth article comes from page 3 (2 + 2 + 1 = 5).
        await(() -> list.getCount() == 5 && pages().size() == 4);
        String titles = "";
        // Each title is followed by "|", including the last one.
        for (int i = 0; i < list.getCount(); i++) titles += ((Article) list.getItemAtPosition(i)).title + "|";
        assertEquals("Back to the lighthouse|What the parade meant|Five shows for a rainy weekend|Nights on the ward|Welcome to the zine|", titles);
        // page 1 on opening, each next one when the list's end came into view; page 4 was empty
        assertEquals("[1, 2, 3, 4]", pages().toString());

        // Position 2 is the third title in the list above.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // The started intent carries the clicked article's id under "ArticleId", the extra
        // ArticleActivityTest opens the activity with.
        assertEquals("103", shadowOf(activity).getNextStartedActivity().getStringExtra("ArticleId"));
    }

    @Test
    public void theCountIsSavedAlsoWhenTheScreenIsLeftBeforeThePageArrives() throws Exception {
        // The fragment is removed right after it is added, before its first page comes back.
        Utils.totalZines = 5;
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ZineFragment fragment = new ZineFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Once totalZines reads -1, the earlier value 5 is expected to be in pref_zines_count.
        await(() -> Utils.totalZines == -1);
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_zines_count", 0));
    }

    @Test
    public void aPageThatCannotBeLoadedIsReported() throws Exception {
        // With the server stopped, the page request fails. The finally block restarts the server
        // so later tests find it running.
        StandInServer.stop(); // no network
        try {
            FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ZineFragment()).commitNow();
            await(() -> ShadowToast.getLatestToast() != null);
            assertEquals("The articles could not be loaded", ShadowToast.getTextOfLatestToast());
        } finally {
            StandInServer.start();
        }
    }

    private static List<String> pages() {
        List<String> pages = new ArrayList<>();
        for (StandInServer.Request r : StandInServer.REQUESTS)
            if (r.path.equals("/blog/api/v1/post/query/")) pages.add(r.header("X-Page"));
        return pages;
    }
}
