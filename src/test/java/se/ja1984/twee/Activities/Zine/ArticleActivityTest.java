/*
 * Opens ArticleActivity with an ArticleId extra and checks what it loads: the article body from
 * the zine side of StandInServer, and the featured show's details, likes and add count. It then
 * taps the add button and checks the show in the database and the counts on both sides. @Before
 * resets the server sides and builds a new database through DatabaseHandlerTest.twoShows, so the
 * featured show is not stored yet. The public await is shared by the other test classes.
 */
package se.ja1984.twee.Activities.Zine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.function.BooleanSupplier;

import se.ja1984.twee.R;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.DatabaseHandlerTest;
import standin.StandInServer;

/** Reading an article from the zine stand-in, its featured show from the show API, and adding it. */
@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

    @Before
    public void startStandIns() throws Exception {
        StandInServer.start();
        StandInServer.ZINE.reset();
        StandInServer.APP.reset();
        StandInServer.TVDB.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DatabaseHandlerTest.twoShows(RuntimeEnvironment.getApplication()); // a fresh database
    }

    /** Idles the main looper while the app's HTTP threads answer, until the condition holds (5 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms. A condition that never holds makes this return quietly, and the
        // caller's next assertion reports it. The condition is first checked after one sleep and
        // idle.
        for (int i = 0; i < 250; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
    }

    private ArticleActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("ArticleId", id);
        return Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
    }

    private static String text(ArticleActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheArticleAndAddsItsShow() throws Exception {
        ArticleActivity a = open("105");
        // The show card and the add count come from separate requests, so the wait covers both.
        await(() -> a.findViewById(R.id.showCard).getVisibility() == View.VISIBLE && text(a, R.id.adds).equals("30"));

        assertEquals("Back to the lighthouse", text(a, R.id.textTitle));
        // The article HTML goes to the WebView through loadDataWithBaseURL, and the shadow keeps
        // the last data it was given.
        String html = shadowOf(a.content).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>Back to the lighthouse</h1>") && html.contains("<strong>The Lighthouse Keepers</strong>"));
        assertEquals("The Lighthouse Keepers", text(a, R.id.title));
        assertEquals("Drama, Mystery", text(a, R.id.genre));
        assertEquals("5", text(a, R.id.episodes));
        assertEquals("12", text(a, R.id.likes));
        assertEquals(5, a.ratebar.getChildCount()); // stars for 8.4
        a.setupRating(""); // a show not rated yet adds no stars
        assertEquals(5, a.ratebar.getChildCount());
        // Opening the article records exactly one view for it.
        assertEquals(1, StandInServer.ZINE.views("105"));

        a.button.performClick();
        // The button is gone once the add has finished.
        await(() -> a.button.getVisibility() == View.GONE);
        assertNotNull(DatabaseHandler.getInstance(a).GetShowById("70101"));
        // The add count goes from 30 to 31 when the show is added.
        assertEquals("31", text(a, R.id.adds));
        assertEquals(1, StandInServer.ZINE.adds("105"));
    }

    @Test
    public void anUnknownArticleKeepsTheProgressBar() throws Exception {
        ArticleActivity a = open("999");
        // Waits until the request for article 999 reaches the server.
        await(() -> StandInServer.REQUESTS.stream().anyMatch(r -> r.path.equals("/blog/api/v1/post/999")));
        // Each await(() -> true) is one 20 ms sleep and one idle, so about 0.5 s in all.
        for (int i = 0; i < 25; i++) await(() -> true); // time for the failure callback
        // With no article, the progress bar stays visible, the scroll view stays gone and nothing
        // is loaded into the WebView.
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressbar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.scrollview).getVisibility());
        assertNull(shadowOf(a.content).getLastLoadDataWithBaseURL());
    }
}
