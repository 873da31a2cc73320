/*
 * Calls ZineService and ApiService directly against StandInServer and checks the decoded bodies.
 * Each call gets a callback from into(), which stores the body in an AtomicReference, and await
 * idles the main looper until that reference is set. @Before resets the APP side, so each likes
 * test starts from the same count of 4.
 */
package se.ja1984.twee.Activities.Services;

import static org.junit.Assert.assertEquals;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import se.ja1984.twee.Activities.Zine.ArticleActivityTest;
import se.ja1984.twee.dto.ArticlesCountResponse;
import se.ja1984.twee.dto.ArticlesResponse;
import se.ja1984.twee.models.LikeShow;
import se.ja1984.twee.models.ShowLike;
import standin.StandInServer;

/** The zine's pages and count, and a show's likes, through the app's Retrofit services. */
@RunWith(RobolectricTestRunner.class)
public class ZineServiceTest {

    @Before
    public void startStandIns() throws Exception {
        StandInServer.start();
        StandInServer.APP.reset();
    }

    /** Retrofit answers on the main looper once its HTTP thread is done: idle it until then. */
    static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // If the wait runs out, this returns null, and the caller's dereference throws a
        // NullPointerException.
        ArticleActivityTest.await(() -> result.get() != null);
        return result.get();
    }

    static <T> Callback<T> into(final AtomicReference<T> result) {
        return new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                result.set(t);
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed call is rethrown from the callback rather than leaving the reference
                // null.
                throw error;
            }
        };
    }

    private String titles(int page) throws InterruptedException {
        AtomicReference<ArticlesResponse> result = new AtomicReference<>();
        new ZineService().loadArticles(page, into(result));
        String titles = "";
        // Titles are joined with "|" and no trailing separator, so a page with no posts gives "".
        for (int i = 0; i < await(result).posts.size(); i++) titles += (i > 0 ? "|" : "") + result.get().posts.get(i).title;
        return titles;
    }

    @Test
    public void loadsPagesAndCount() throws Exception {
        assertEquals("Back to the lighthouse|What the parade meant", titles(1));
        assertEquals("Five shows for a rainy weekend|Nights on the ward", titles(2));
        assertEquals("", titles(4));
        AtomicReference<ArticlesCountResponse> count = new AtomicReference<>();
        new ZineService().getArticlesCount(into(count));
        // The count of 5 matches the five articles spread over the pages.
        assertEquals(5, await(count).postCount);
    }

    @Test
    public void likeRaisesAndUnlikeLowersTheCount() throws Exception {
        // Each call has its own reference, because await returns as soon as a reference is
        // non-null. A shared reference would hand back the earlier result at once.
        AtomicReference<ShowLike> before = new AtomicReference<>(), liked = new AtomicReference<>(),
                again = new AtomicReference<>(), unliked = new AtomicReference<>();
        ApiService api = new ApiService();
        api.getLikes(70202, into(before));
        assertEquals(4, await(before).likes);
        api.like(new LikeShow("user-1", 70202L, "Harbour Street"), into(liked));
        assertEquals(5, await(liked).likes);
        api.like(new LikeShow("user-1", 70202L, "Harbour Street"), into(again)); // once per user
        assertEquals(5, await(again).likes);
        api.unlike(new LikeShow("user-1", 70202L, "Harbour Street"), into(unliked));
        assertEquals(4, await(unliked).likes);
        // The server's own count agrees with the last response.
        assertEquals(4, StandInServer.APP.likes(70202));
    }
}
