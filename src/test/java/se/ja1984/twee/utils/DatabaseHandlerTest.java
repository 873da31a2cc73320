/*
 * Exercises DatabaseHandler on a fresh two-show database: calendar, today and statistics counts
 * before and after watching; archive lists, labels and profiles; lookups of unknown ids; and the
 * merge done when a show update arrives. twoShows rebuilds the singleton and first resets the
 * static Utils display settings, so each test starts from the same state whatever earlier tests
 * set. Because it is public and static, other test classes can seed data the same way.
 */
package se.ja1984.twee.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import se.ja1984.twee.Activities.Services.EpisodeService;
import se.ja1984.twee.Activities.Services.LabelService;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.models.ExtendedSeries;
import se.ja1984.twee.models.Label;
import se.ja1984.twee.models.Series;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    private Context context;
    private DatabaseHandler db;

    /**
     * A fresh database for each test, with two shows added the way AddShowTask adds them:
     * "1" (60 min) has S1E1 10 days ago, S1E2 yesterday, S1E3 today, S2E1 in 3 days and a special;
     * "2" (30 min) has S1E1 2 days ago and S1E2 today.
     */
    public static DatabaseHandler twoShows(Context context) throws Exception {
        // Clears DatabaseHandler's static instance by reflection, so getInstance builds a new
        // handler for this test's context instead of reusing an earlier one.
        Field instance = DatabaseHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Profile 1 owns the shows added below. Specials and undated episodes are hidden, and no
        // timezone shift or day offset applies; the counts in the tests assume these settings.
        Utils.selectedProfile = 1;
        Utils.displaySpecialEpisodes = false;
        Utils.displayEpisodesWithNoDates = false;
        Utils.useLocalizedTimezone = false;
        Utils.offsetDays = 0;
        DatabaseHandler db = DatabaseHandler.getInstance(context);
        // Each episode is written as "season:episode:days from today", so Alpha's "0:1:-5" is a
        // season 0 special that aired five days ago.
        add(db, "1", "Alpha", "60", "1:1:-10", "1:2:-1", "1:3:0", "2:1:3", "0:1:-5");
        add(db, "2", "Beta", "30", "1:1:-2", "1:2:0");
        return db;
    }

    private static void add(DatabaseHandler db, String id, String name, String runtime, String... episodes) {
        Series show = new Series();
        show.setSeriesId(id);
        show.setName(name);
        show.setRuntime(runtime);
        show.setShouldUpdate("1");
        // List "0" is the starting list; the archive test moves Alpha to "1".
        show.setList("0");
        db.AddShow(show);
        ArrayList<Episode> list = new ArrayList<>();
        for (String e : episodes) {
            String[] p = e.split(":");
            Episode episode = new Episode();
            episode.setSeriesId(id);
            episode.setSeason(p[0]);
            episode.setEpisode(p[1]);
            // The episode id joins show id, season and number, so Beta's S1E1 is "211". The update
            // test reuses "211" to match that row and uses "213" for a new one.
            episode.setEpisodeId(id + p[0] + p[1]);
            episode.setTitle("T" + p[1]);
            // The air date is today plus the offset at 9:00PM, passed through ConvertToLocalTime
            // with the localized zone off, so it stays on that local date.
            episode.setAired(new DateHelper().ConvertToLocalTime(LocalDate.now().plusDays(Integer.parseInt(p[2])).toString(), "9:00PM", null, "us"));
            episode.setWatched("0");
            list.add(episode);
        }
        db.AddEpisodes(list);
    }

    /**
     * Returns one show's row from a fresh statistics query, or null if the show is absent, so
     * values reflect the latest writes.
     */
    private ExtendedSeries stats(String id) {
        for (ExtendedSeries show : db.GetMyShowsForStatistics())
            if (show.getSeriesId().equals(id))
                return show;
        return null;
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        db = twoShows(context);
    }

    @Test
    public void watchingChangesStatisticsCalendarAndHoursWasted() {
        assertEquals(2, db.GetAllEpisodesForGivenTimePeriod(1).size());
        assertEquals("Alpha", db.GetAllEpisodesForGivenTimePeriod(1).get(0).getShowName());
        assertEquals(3, db.GetAllEpisodesForGivenTimePeriod(3).size());
        // Today holds Alpha S1E3 and Beta S1E2.
        assertEquals(2, db.GetTodaysEpisodes().size());
        assertEquals(0, db.GetHoursWasted());

        Episode first = db.GetNextEpisodeToWatch("2");
        db.ToggleEpisodeWatched(first.getID() + "", true);
        // One Beta episode, then all three regular episodes of Alpha's season 1.
        db.SetSeasonAsWatched("1", 1, true);

        assertEquals(3, stats("1").getWatchedEpisodes());
        assertTrue(stats("1").hasCompletedSeries());
        // With nothing left to watch in Alpha, the result is an empty Episode with id 0 rather
        // than null.
        assertEquals(0, db.GetNextEpisodeToWatch("1").getID());
        assertEquals("2", db.GetNextEpisodeToWatch("2").getEpisode());
        assertEquals(1, stats("2").getWatchedEpisodes());
        // 210 minutes is 3.5 hours, and 3 is what is reported.
        assertEquals(3, db.GetHoursWasted()); // 3 x 60 + 1 x 30 minutes
        assertTrue(db.GetAllEpisodesForGivenTimePeriod(1).get(0).isWatched());

        Utils.displaySpecialEpisodes = true;
        assertEquals(4, stats("1").getTotalEpisodes());
        new EpisodeService(context).deleteEpisode(db.GetNextEpisodeToWatch("1").getID());
        assertEquals(3, stats("1").getTotalEpisodes());
    }

    @Test
    public void archiveLabelsAndProfilesKeepTheirShows() {
        // MoveShowToList takes the database row id from the statistics row, not the series id.
        db.MoveShowToList(stats("1").getID(), "1");
        assertEquals("1", stats("1").getList());

        LabelService labels = new LabelService();
        // The empty name is not stored; only Drama is, as the size check shows.
        labels.addNewLabel(context, "");
        labels.addNewLabel(context, "Drama");
        Label drama = db.GetAllLabelsForUser().get(0);
        assertEquals(1, db.GetAllLabelsForUser().size());
        labels.addLabelToShow(context, "2", drama, true);
        assertTrue(stats("2").getLabels().contains(drama.id));
        assertTrue(stats("1").getLabels().isEmpty());
        labels.removeLabelfromShow(context, "2", drama, true);
        assertTrue(stats("2").getLabels().isEmpty());

        // Moving Beta to profile 2 leaves profile 1 with Alpha alone.
        db.MoveShowToProfile("2", 2);
        assertEquals(1, db.GetAllShows().size());
        Utils.selectedProfile = 2;
        assertEquals("Profile 2", db.GetSelectedProfile());
        assertEquals("Beta", db.GetAllShows().get(0).getName());
        // Drama was created under profile 1, so profile 2 sees no labels.
        assertEquals(0, db.GetAllLabelsForUser().size());
        assertEquals(1, db.GetAllEpisodesForGivenTimePeriod(1).size());
        assertEquals(4, db.GetNoneSelectedprofiles().size());
    }

    @Test
    public void unknownShowIdGivesNothing() {
        // Unknown ids give null everywhere except GetNextEpisodeToWatch, which gives an empty
        // episode with id 0.
        assertNull(db.GetShowById("999"));
        assertNull(db.GetNextTimelineCardForShow("999"));
        assertEquals(0, db.GetNextEpisodeToWatch("999").getID());
        assertNull(db.GetEpisodeById("999"));
    }

    @Test
    public void updateKeepsWatchedStateAndAddsNewEpisodes() {
        // Beta's episodes are watched before the update, so the merge has state it must keep.
        db.SetShowAsWatched("2", true);
        // get(1) relies on the returned order putting Beta second, which the name check confirms.
        Series show = db.GetShowsToUpdate(false, false).get(1);
        assertEquals("Beta", show.getName());
        Episode renamed = new Episode();
        // Same id as the existing S1E1, so this row is updated: it takes the new title and keeps
        // its watched state.
        renamed.setEpisodeId("211");
        renamed.setSeason("1");
        renamed.setEpisode("1");
        renamed.setTitle("Renamed");
        renamed.setAired(LocalDate.now().minusDays(2).toString());
        renamed.setWatched("0");
        Episode added = new Episode();
        // A new id, so a third row is inserted.
        added.setEpisodeId("213");
        added.setSeason("1");
        added.setEpisode("3");
        added.setTitle("New");
        added.setAired(LocalDate.now().plusDays(7).toString());
        added.setWatched("0");
        show.Episodes.add(renamed);
        show.Episodes.add(added);
        db.UpdateAndAddEpisodes(show, false);

        ArrayList<Episode> episodes = db.GetEpisodes("2");
        assertEquals(3, episodes.size());
        assertEquals("Renamed", episodes.get(0).getTitle());
        assertTrue(episodes.get(0).isWatched());
    }
}
