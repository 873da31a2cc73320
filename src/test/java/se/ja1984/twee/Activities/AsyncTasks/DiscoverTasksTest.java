/*
 * Runs Discover's AsyncTasks to completion and turns the newest list each one delivers into
 * "title:tvdb_id" entries joined by "|", so every test compares one string. StandInServer is
 * started and its TRAKT data reset before every test, so nothing one test adds reaches the next.
 */
package se.ja1984.twee.Activities.AsyncTasks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import se.ja1984.twee.dto.TraktSearchResult;
import standin.StandInServer;

/** Discover's trending, search and by-id lookups against the Trakt stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTasksTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each task's callback appends its whole list here; run reads only the last one.
     */
    private final List<ArrayList<TraktSearchResult>> results = new ArrayList<>();

    @Before
    public void startStandIns() throws Exception {
        StandInServer.start();
        StandInServer.TRAKT.reset();
    }

    /**
     * get() waits for the background work, then idling the main looper lets the task's result
     * reach its callback; an empty list gives "".
     */
    private <P> String run(AsyncTask<P, Void, ArrayList<TraktSearchResult>> task, P... args) throws Exception {
        task.execute(args).get();
        shadowOf(Looper.getMainLooper()).idle();
        String shows = "";
        for (TraktSearchResult r : results.get(results.size() - 1)) shows += (shows.isEmpty() ? "" : "|") + r.title + ":" + r.tvdb_id;
        return shows;
    }

    @Test
    public void trendingIsOrderedByWatchers() throws Exception {
        assertEquals("Harbour Street:70202|Night Shift Diaries:70303|The Lighthouse Keepers:70101",
                run(new TrendingTask(context, results::add)));
    }

    @Test
    public void searchFindsByPartOfAName() throws Exception {
        assertEquals("Night Shift Diaries:70303", run(new SearchTask(context, results::add), "shift"));
        // The empty string shows that a query with no match still delivers an empty list.
        assertEquals("", run(new SearchTask(context, results::add), "nothing like it"));
    }

    @Test
    public void loadShowFindsByTvdbId() throws Exception {
        assertEquals("The Lighthouse Keepers:70101", run(new LoadShowTask(context, results::add), "70101"));
        // Because run reads the newest list, this passes only if an unknown id delivers a new
        // empty list; a skipped callback would return the previous match again.
        assertEquals("", run(new LoadShowTask(context, results::add), "99999"));
    }
}
