/*
 * Adds shows with AddShowTask, mostly through TimelineTest.addShows, and checks the saved shows,
 * episode counts, countries and image files under external storage's twee folder. It also checks
 * what an unknown id leaves behind, and which show a new-show notification opens. SearchTvdbTask
 * is checked for partial-name matching and for the first-episode year of each result. Every task
 * is waited on with get(), and the main looper is then idled so the callbacks run before the
 * asserts.
 */
package se.ja1984.twee.Activities.AsyncTasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import se.ja1984.twee.Activities.MainActivity.TimelineTest;
import se.ja1984.twee.Activities.Services.NotificationService;
import se.ja1984.twee.dto.TraktSearchResult;
import se.ja1984.twee.models.Series;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.Keys;
import standin.StandInServer;

/** AddShowTask and SearchTvdbTask against the TheTVDB stand-in (and Trakt's for the country). */
@RunWith(RobolectricTestRunner.class)
public class TvdbTasksTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void addShowTaskAddsShowsWithEpisodesImagesAndCountry() throws Exception {
        // Returns the DatabaseHandler holding the shows added for the ids given.
        DatabaseHandler db = TimelineTest.addShows(context, "70202", "70303");
        Series harbour = db.GetShowById("70202");
        assertEquals("Harbour Street", harbour.getName());
        assertEquals("us", harbour.getCountry());
        assertEquals("gb", db.GetShowById("70303").getCountry());
        assertEquals(9, db.GetEpisodes("70202").size());
        assertEquals(5, db.GetEpisodes("70303").size());
        File folder = new File(Environment.getExternalStorageDirectory(), "twee");
        assertTrue(new File(folder, harbour.getImage()).length() > 0);
        // The second show's image is checked under a fixed file name rather than the one it has
        // stored.
        assertTrue(new File(folder, "70303_big.jpg").length() > 0);

        // an id the catalogue lacks: null to the caller, the progress notification withdrawn
        List<Series> results = new ArrayList<>();
        new AddShowTask(context, result -> results.add((Series) result), null, false, "0").execute("99999").get();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one callback, carrying null, and no show row is saved for that id.
        assertEquals(1, results.size());
        assertNull(results.get(0));
        assertNull(db.GetShowById("99999"));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Zero notifications means the progress notification is gone as well.
        assertEquals(0, shadowOf(nm).size());

        // a second new-show notification opens its own show, not the first one's
        new NotificationService(context).sendNewShowNotification(harbour);
        new NotificationService(context).sendNewShowNotification(db.GetShowById("70303"));
        Notification added = null;
        // Polls up to 100 times, 50 ms apart (about 5 s), until the notification under
        // Keys.NEWSHOW_NOTIFICATION has the second show's title; both sends use that one id.
        for (int i = 0; i < 100 && ((added = shadowOf(nm).getNotification(Keys.NEWSHOW_NOTIFICATION)) == null
                || !shadowOf(added).getContentTitle().toString().startsWith("Night Shift Diaries")); i++)
            Thread.sleep(50);
        // The content intent must carry the second show's id, not the first's.
        assertEquals("70303", shadowOf(added.contentIntent).getSavedIntent().getStringExtra("SeriesId"));
    }

    @Test
    public void searchTvdbTaskFindsShowsByPartOfTheName() throws Exception {
        TimelineTest.addShows(context);
        // the year is that of each show's first episode; a show with none yet has year 0
        StandInServer.TVDB.addShow("70404", "Arcade Nights");
        // The result is read before reset, so the show added above stays out of later tests.
        String found = search("ar").toString();
        StandInServer.TVDB.reset();
        // "ar" matches anywhere in a name, regardless of case: "Arcade", "Harbour", "Diaries". The
        // expected years are worked out from today, so they follow the date of the run.
        assertEquals("[Arcade Nights 0, Harbour Street " + LocalDate.now().minusDays(730).getYear() + ", Night Shift Diaries "
                + LocalDate.now().minusDays(380).getYear() + "]", found);
        assertEquals("[]", search("no such show").toString());
    }

    /**
     * Collects "title year" for each result the search delivers.
     */
    private List<String> search(String name) throws Exception {
        List<String> titles = new ArrayList<>();
        new SearchTvdbTask(context, result -> {
            for (TraktSearchResult r : (ArrayList<TraktSearchResult>) result) titles.add(r.title + " " + r.year);
        }).execute(name).get();
        shadowOf(Looper.getMainLooper()).idle();
        return titles;
    }
}
