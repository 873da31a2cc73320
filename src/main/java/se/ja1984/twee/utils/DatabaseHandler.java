/*
 * Stores and queries the app's shows, episodes, labels, profiles, Trakt user id and queued Trakt
 * requests in one SQLite database, reached through a single process-wide helper. Most queries are
 * scoped to the selected profile number, which profile() reads fresh on each call, so changing
 * Utils.selectedProfile changes what later calls see without reopening anything. Reads build SQL
 * from shared fragments (the aired-by-today test, season and episode ordering, the specials
 * filter) and map rows into model objects through readShow and readEpisode, while writes go
 * through ContentValues builders. Composite reads such as the show lists and timeline cards first
 * close their own cursor, then call the simpler per-show episode queries.
 */
package se.ja1984.twee.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.uwetrottmann.trakt.v2.entities.BaseShow;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.ja1984.twee.models.Episode;
import se.ja1984.twee.models.ExtendedSeries;
import se.ja1984.twee.models.Label;
import se.ja1984.twee.models.LoggedTraktRequest;
import se.ja1984.twee.models.Profile;
import se.ja1984.twee.models.Series;
import se.ja1984.twee.models.TimelineEpisode;
import se.ja1984.twee.models.WatchedEpisode;
import se.ja1984.twee.models.WidgetEpisode;

/**
 * The app's SQLite database. Shows, their episodes and labels belong to a profile; the methods
 * read and write those of the selected profile (Utils.selectedProfile). Air dates are stored as
 * DateHelper keeps them, so their first ten characters are the day.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Name and schema version handed to SQLiteOpenHelper; raising the version makes existing
     * installs go through onUpgrade instead of onCreate, so a schema change needs its steps there.
     */
    private static final String DATABASE_NAME = "twee.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * How many profile rows onCreate seeds, with ids 1 up to this number.
     */
    private static final int NUMBER_OF_PROFILES = 5;

    /**
     * Set once by getInstance and never replaced, so the context from the first call is the one
     * the helper keeps.
     */
    private static DatabaseHandler instance;

    /**
     * Paired by index with the getter array in showValues, so a new column must go at the same
     * position in both. Id, ProfileId, Comment, Liked and HideFromTimeline are absent here, so
     * showValues never writes them.
     */
    private static final String[] SHOW_COLUMNS = {"SeriesId", "Name", "Summary", "Actors", "Airs",
            "Airtime", "FirstAired", "Genre", "Network", "Rating", "Runtime", "Status", "Poster",
            "Image", "Header", "ImdbId", "LastUpdated", "ShouldUpdate", "List", "Country"};

    /**
     * An activity asks for it in a field initialiser (DialogWidgetActivity), before it has a base
     * context: that activity is then kept, as it is the only context that will work.
     */
    public static synchronized DatabaseHandler getInstance(Context context) {
        // ContextWrapper forwards getApplicationContext to its base context, so with no base yet
        // that call would fail; any other context is swapped for the application context so the
        // singleton does not hold on to an activity.
        if (instance == null)
            instance = new DatabaseHandler(context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() == null
                    ? context : context.getApplicationContext());
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the helper.
     */
    private DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every show column is TEXT, including Rating, Runtime and ShouldUpdate, which is why
        // later queries compare with string literals such as '1' and cast Runtime to an integer.
        // Nothing in the schema makes SeriesId unique within a profile, so callers such as
        // UpdateOrAddShow check for an existing row before inserting.
        db.execSQL("CREATE TABLE shows (Id INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, "
                + "SeriesId TEXT, Name TEXT, Summary TEXT, Actors TEXT, Airs TEXT, Airtime TEXT, "
                + "FirstAired TEXT, Genre TEXT, Network TEXT, Rating TEXT, Runtime TEXT, Status TEXT, "
                + "Poster TEXT, Image TEXT, Header TEXT, ImdbId TEXT, LastUpdated TEXT, "
                + "ShouldUpdate TEXT, List TEXT, Country TEXT, Comment TEXT, "
                + "Liked INTEGER DEFAULT 0, HideFromTimeline INTEGER DEFAULT 0)");
        // Season, episode number and the Watched flag are TEXT too. Watched holds "1" or "0", and
        // the first ten characters of Aired are compared as the day.
        db.execSQL("CREATE TABLE episodes (Id INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, "
                + "SeriesId TEXT, EpisodeId TEXT, Season TEXT, Episode TEXT, Title TEXT, Aired TEXT, "
                + "Summary TEXT, Watched TEXT, LastUpdated TEXT)");
        // Id is a plain primary key rather than AUTOINCREMENT, so the explicit ids 1 to
        // NUMBER_OF_PROFILES inserted below are stored as given.
        db.execSQL("CREATE TABLE profiles (Id INTEGER PRIMARY KEY, Name TEXT)");
        db.execSQL("CREATE TABLE labels (Id INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, Name TEXT)");
        // Links carry no ProfileId; a link's profile is found through labels.ProfileId, which is
        // why deletes here filter with a subquery on labels.
        db.execSQL("CREATE TABLE showlabels (SeriesId TEXT, LabelId INTEGER)");
        db.execSQL("CREATE TABLE traktrequests (Id INTEGER PRIMARY KEY AUTOINCREMENT, ShowId TEXT, "
                + "Season INTEGER, Episode INTEGER, Watched INTEGER, ProfileId INTEGER)");
        // Holds at most one row, because SaveUserId empties the table before inserting.
        db.execSQL("CREATE TABLE user (UserId TEXT)");
        // Matches the SeriesId and ProfileId test that getEpisodes and the per-show count
        // subqueries start with.
        db.execSQL("CREATE INDEX episodes_show ON episodes (SeriesId, ProfileId)");

        // Profile 1 is the one selected by default; the others wait to be switched to and renamed.
        for (int i = 1; i <= NUMBER_OF_PROFILES; i++) {
            ContentValues values = new ContentValues();
            values.put("Id", i);
            values.put("Name", "Profile " + i);
            db.insert("profiles", null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Converted to a string because rawQuery and update take String selection arguments.
     */
    private String profile() {
        return String.valueOf(Utils.selectedProfile);
    }

    /**
     * Joda's LocalDate prints as yyyy-MM-dd, ten characters, in the device's default zone. That is
     * why stored air dates are cut with substr(…, 1, 10): string comparison of that form sorts the
     * same way as the dates.
     */
    private String today() {
        return LocalDate.now().toString();
    }

    /**
     * Appended after a WHERE, it consumes one argument, today's date, which must follow any
     * arguments used by earlier placeholders. NULL and empty air dates fail this test, so undated
     * episodes never count as aired here.
     */
    private static final String AIRED = " AND e.Aired IS NOT NULL AND e.Aired <> '' AND substr(e.Aired, 1, 10) <= ?";
    /**
     * The casts are needed because the columns are TEXT; without them season "10" would sort
     * before "9".
     */
    private static final String EPISODE_ORDER = " ORDER BY CAST(e.Season AS INTEGER), CAST(e.Episode AS INTEGER)";

    /**
     * Season '0' marks specials. A null setting counts as false, so specials are hidden unless the
     * setting is explicitly true. The fragment adds no placeholder, so it never shifts argument
     * positions.
     */
    private String specials() {
        return Boolean.TRUE.equals(Utils.displaySpecialEpisodes) ? "" : " AND e.Season <> '0'";
    }

    // ---- Shows ----

    private ContentValues showValues(Series show) {
        // Null getters are skipped below, so an update from a Series with missing fields keeps the
        // stored values instead of writing NULL; empty strings are still written.
        String[] values = {show.getSeriesId(), show.getName(), show.getSummary(), show.getActors(),
                show.getAirs(), show.getAirtime(), show.getFirstAired(), show.getGenre(),
                show.getNetwork(), show.getRating(), show.getRuntime(), show.getStatus(),
                show.getPoster(), show.getImage(), show.getHeader(), show.getImdbId(),
                show.getLastUpdated(), show.getShouldUpdate(), show.getList(), show.getCountry()};
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < SHOW_COLUMNS.length; i++) {
            if (values[i] != null)
                contentValues.put(SHOW_COLUMNS[i], values[i]);
        }
        return contentValues;
    }

    /**
     * Generic so an ExtendedSeries row fills the same base fields. The cursor must contain every
     * column read here, as SELECT * or s.* provides. HideFromTimeline is not read back.
     */
    private <T extends Series> T readShow(Cursor c, T show) {
        show.setID(c.getInt(c.getColumnIndex("Id")));
        show.setSeriesId(c.getString(c.getColumnIndex("SeriesId")));
        show.setName(c.getString(c.getColumnIndex("Name")));
        show.setSummary(c.getString(c.getColumnIndex("Summary")));
        show.setActors(c.getString(c.getColumnIndex("Actors")));
        show.setAirs(c.getString(c.getColumnIndex("Airs")));
        show.setAirtime(c.getString(c.getColumnIndex("Airtime")));
        show.setFirstAired(c.getString(c.getColumnIndex("FirstAired")));
        show.setGenre(c.getString(c.getColumnIndex("Genre")));
        show.setNetwork(c.getString(c.getColumnIndex("Network")));
        show.setRating(c.getString(c.getColumnIndex("Rating")));
        show.setRuntime(c.getString(c.getColumnIndex("Runtime")));
        show.setStatus(c.getString(c.getColumnIndex("Status")));
        show.setPoster(c.getString(c.getColumnIndex("Poster")));
        show.setImage(c.getString(c.getColumnIndex("Image")));
        show.setHeader(c.getString(c.getColumnIndex("Header")));
        show.setImdbId(c.getString(c.getColumnIndex("ImdbId")));
        show.setLastUpdated(c.getString(c.getColumnIndex("LastUpdated")));
        show.setShouldUpdate(c.getString(c.getColumnIndex("ShouldUpdate")));
        show.setList(c.getString(c.getColumnIndex("List")));
        show.setCountry(c.getString(c.getColumnIndex("Country")));
        show.setComment(c.getString(c.getColumnIndex("Comment")));
        // Liked is stored as an integer, 1 for liked and 0 otherwise.
        show.setLiked(c.getInt(c.getColumnIndex("Liked")) == 1);
        return show;
    }

    /**
     * where is pasted straight into the SQL, and args fill its ? placeholders in order. Results
     * are sorted by Name, and the cursor is closed once every row is read.
     */
    private ArrayList<Series> getShows(String where, String... args) {
        ArrayList<Series> shows = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM shows WHERE " + where + " ORDER BY Name", args);
        while (c.moveToNext())
            shows.add(readShow(c, new Series()));
        c.close();
        return shows;
    }

    /**
     * Null when the selected profile does not have the show.
     */
    public Series GetShowById(String seriesId) {
        // If several rows match, the first one by name is returned.
        ArrayList<Series> shows = getShows("SeriesId = ? AND ProfileId = ?", seriesId, profile());
        return shows.isEmpty() ? null : shows.get(0);
    }

    public ArrayList<Series> GetAllShows() {
        return getShows("ProfileId = ?", profile());
    }

    /**
     * A show of the selected profile; List defaults to "0" (my shows).
     */
    public void AddShow(Series show) {
        // ProfileId is added here because showValues never writes it.
        ContentValues values = showValues(show);
        values.put("ProfileId", Utils.selectedProfile);
        // Applies only when the Series carries no list; a list already set on the object is kept.
        if (show.getList() == null)
            values.put("List", Keys.LIST_MYSHOWS);
        getWritableDatabase().insert("shows", null, values);
    }

    /**
     * Updates the show's details when the profile has it (keeping its list), otherwise adds it.
     */
    public void UpdateOrAddShow(Series show) {
        // The existence check is a full select scoped to the selected profile.
        if (GetShowById(show.getSeriesId()) == null) {
            AddShow(show);
            return;
        }
        ContentValues values = showValues(show);
        // List is removed so that refreshing details never moves a show between lists, even when
        // the incoming Series carries one.
        values.remove("List");
        getWritableDatabase().update("shows", values, "SeriesId = ? AND ProfileId = ?",
                new String[]{show.getSeriesId(), profile()});
    }

    /**
     * The match is on SeriesId alone, so every profile's copy of the show receives the same
     * values.
     */
    private void updateShow(String seriesId, ContentValues values) {
        getWritableDatabase().update("shows", values, "SeriesId = ?", new String[]{seriesId});
    }

    /**
     * Unlike showValues, null getters are written here as well, so a missing value clears its
     * column.
     */
    public void PartialUpdateShow(Series show) {
        ContentValues values = new ContentValues();
        values.put("Rating", show.getRating());
        values.put("Status", show.getStatus());
        values.put("Summary", show.getSummary());
        values.put("Runtime", show.getRuntime());
        values.put("Network", show.getNetwork());
        values.put("Airtime", show.getAirtime());
        updateShow(show.getSeriesId(), values);
    }

    public void UpdateRuntimeAndNetwork(Series show) {
        ContentValues values = new ContentValues();
        values.put("Runtime", show.getRuntime());
        values.put("Network", show.getNetwork());
        updateShow(show.getSeriesId(), values);
    }

    public void SavePoster(Series show) {
        SavePoster(show.getSeriesId(), show.getPoster());
    }

    public void SavePoster(String seriesId, String poster) {
        ContentValues values = new ContentValues();
        values.put("Poster", poster);
        updateShow(seriesId, values);
    }

    public void UpdateShowHeader(String seriesId, String header) {
        ContentValues values = new ContentValues();
        values.put("Header", header);
        updateShow(seriesId, values);
    }

    /**
     * Stores only the images the show carries.
     */
    public void UpdateShowImage(Series show) {
        // Empty values are skipped so a refresh without artwork keeps the stored images; no update
        // runs at all when both are empty.
        ContentValues values = new ContentValues();
        if (!Utils.StringIsNullOrEmpty(show.getImage()))
            values.put("Image", show.getImage());
        if (!Utils.StringIsNullOrEmpty(show.getHeader()))
            values.put("Header", show.getHeader());
        if (values.size() > 0)
            updateShow(show.getSeriesId(), values);
    }

    public void UpdateShowCountry(String seriesId, String country) {
        ContentValues values = new ContentValues();
        values.put("Country", country);
        updateShow(seriesId, values);
    }

    public void HideShowFromTimeline(String seriesId) {
        HideShowFromTimeline(seriesId, true);
    }

    /**
     * hide false puts the show back on the timeline.
     */
    public void HideShowFromTimeline(String seriesId, boolean hide) {
        ContentValues values = new ContentValues();
        // Stored as an integer; SearchTimeline only takes rows where it is 0.
        values.put("HideFromTimeline", hide ? 1 : 0);
        getWritableDatabase().update("shows", values, "SeriesId = ? AND ProfileId = ?", new String[]{seriesId, profile()});
    }

    public void SetShowLiked(String seriesId, boolean liked) {
        ContentValues values = new ContentValues();
        values.put("Liked", liked ? 1 : 0);
        getWritableDatabase().update("shows", values, "SeriesId = ? AND ProfileId = ?", new String[]{seriesId, profile()});
    }

    /**
     * id is the show's row id; list is "0" my shows, "1" archive or "2" watchlist.
     */
    public void MoveShowToList(int id, String list) {
        // The row id is unique across profiles, so no profile filter is needed.
        ContentValues values = new ContentValues();
        values.put("List", list);
        getWritableDatabase().update("shows", values, "Id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The show leaves the selected profile with its episodes; its labels stay behind.
     */
    public void MoveShowToProfile(String seriesId, Integer profileId) {
        // The same two args scope all three statements. Links to the current profile's labels are
        // dropped because those labels stay with this profile, and the show and episode rows are
        // then given the target ProfileId.
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {seriesId, profile()};
        db.delete("showlabels", "SeriesId = ? AND LabelId IN (SELECT Id FROM labels WHERE ProfileId = ?)", args);
        ContentValues values = new ContentValues();
        values.put("ProfileId", profileId);
        db.update("shows", values, "SeriesId = ? AND ProfileId = ?", args);
        db.update("episodes", values, "SeriesId = ? AND ProfileId = ?", args);
    }

    public void DeleteShow(String seriesId) {
        // Only links to this profile's labels are removed, so links held by other profiles' copies
        // of the show survive; the labels themselves are kept.
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {seriesId, profile()};
        db.delete("showlabels", "SeriesId = ? AND LabelId IN (SELECT Id FROM labels WHERE ProfileId = ?)", args);
        db.delete("episodes", "SeriesId = ? AND ProfileId = ?", args);
        db.delete("shows", "SeriesId = ? AND ProfileId = ?", args);
    }

    /**
     * Shows of the selected profile (all profiles with allProfiles) with their next air date;
     * ended shows only with includeEnded, and only those marked to update.
     */
    public ArrayList<Series> GetShowsToUpdate(Boolean includeEnded, boolean allProfiles) {
        return GetShowsToUpdate(includeEnded, allProfiles, false);
    }

    /**
     * As above; ignoreShouldUpdate also takes the shows not marked to update.
     */
    public ArrayList<Series> GetShowsToUpdate(Boolean includeEnded, boolean allProfiles, boolean ignoreShouldUpdate) {
        // Arguments are collected alongside the fragments so they stay in placeholder order. "1 =
        // 1" lets every optional filter begin with AND.
        ArrayList<String> args = new ArrayList<>();
        String where = "1 = 1";
        if (!allProfiles) {
            where += " AND ProfileId = ?";
            args.add(profile());
        }
        if (!includeEnded)
            where += " AND (Status IS NULL OR Status <> 'Ended')";
        if (!ignoreShouldUpdate)
            where += " AND ShouldUpdate = '1'";
        ArrayList<Series> shows = getShows(where, args.toArray(new String[0]));
        // Runs one extra query per show.
        for (Series show : shows)
            show.setNextAirDate(nextAirDate(show.getSeriesId()));
        return shows;
    }

    /**
     * MIN works on the strings because they begin with yyyy-MM-dd, and >= includes episodes airing
     * today. With no matching rows, MIN still returns one row holding NULL, so the result is null.
     */
    private String nextAirDate(String seriesId) {
        Cursor c = getReadableDatabase().rawQuery("SELECT MIN(Aired) FROM episodes WHERE SeriesId = ? "
                + "AND ProfileId = ? AND Aired <> '' AND substr(Aired, 1, 10) >= ?", new String[]{seriesId, profile(), today()});
        String date = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return date;
    }

    /**
     * The TVDB ids of the Trakt shows the selected profile does not have yet.
     */
    public ArrayList<String> GetNewTraktShows(List<BaseShow> shows) {
        // Shows without a TVDB id are skipped. The contains check drops duplicates within the
        // input, and GetShowById drops shows this profile already has.
        ArrayList<String> ids = new ArrayList<>();
        for (BaseShow show : shows) {
            if (!Utils.showHasTvdbId(show))
                continue;
            String id = show.show.ids.tvdb.toString();
            if (!ids.contains(id) && GetShowById(id) == null)
                ids.add(id);
        }
        return ids;
    }

    // ---- Lists, statistics ----

    /**
     * Every show of the selected profile with its progress, next episodes and labels. Counted are
     * the aired episodes, specials only when shown, and the undated ones when those are shown.
     */
    public ArrayList<ExtendedSeries> GetMyShowsForStatistics() {
        return getExtendedShows("s.ProfileId = ?", profile());
    }

    /**
     * The selected profile's shows of one list ("0" my shows, "1" archive, "2" watchlist).
     */
    public ArrayList<ExtendedSeries> GetMyShows(String list) {
        return getExtendedShows("s.ProfileId = ? AND s.List = ?", profile(), list);
    }

    private ArrayList<ExtendedSeries> getExtendedShows(String where, String... whereArgs) {
        // A correlated count subquery, used twice below. Each copy holds one ? for today, so two
        // today() values precede the caller's arguments. For GetMyShows the order is today, today,
        // profile, list, matching Total, WatchedCount and the WHERE clause. Example: ten aired
        // regular episodes with three watched give Total 10 and WatchedCount 3.
        String counted = " FROM episodes e WHERE e.SeriesId = s.SeriesId AND e.ProfileId = s.ProfileId"
                + specials() + " AND ((e.Aired <> '' AND substr(e.Aired, 1, 10) <= ?)"
                + (Boolean.TRUE.equals(Utils.displayEpisodesWithNoDates) ? " OR e.Aired IS NULL OR e.Aired = ''" : "") + ")";
        ArrayList<String> args = new ArrayList<>();
        args.add(today());
        args.add(today());
        Collections.addAll(args, whereArgs);
        Cursor c = getReadableDatabase().rawQuery("SELECT s.*, (SELECT COUNT(*)" + counted + ") AS Total, "
                + "(SELECT COUNT(*)" + counted + " AND e.Watched = '1') AS WatchedCount FROM shows s WHERE "
                + where + " ORDER BY s.Name", args.toArray(new String[0]));
        ArrayList<ExtendedSeries> shows = new ArrayList<>();
        while (c.moveToNext()) {
            ExtendedSeries show = readShow(c, new ExtendedSeries());
            show.setTotalEpisodes(c.getInt(c.getColumnIndex("Total")));
            show.setwatchedEpisodes(c.getInt(c.getColumnIndex("WatchedCount")));
            shows.add(show);
        }
        c.close();

        // Each show then costs three more queries: next to watch, next upcoming and labels. They
        // run after the main cursor is closed.
        DateHelper dateHelper = new DateHelper();
        for (ExtendedSeries show : shows) {
            Episode next = GetNextEpisodeToWatch(show.getSeriesId());
            // GetNextEpisodeToWatch returns a blank Episode with id 0 when the show is caught up,
            // so any id below 1 gives an empty string.
            show.setNextUnwatchedEpisode(next.getID() < 1 ? "" : next.getInformation());

            // Uses >= today, so an episode airing today can be both upcoming and next to watch.
            // Ordering is by the full Aired string, so time of day breaks ties, and first() takes
            // the earliest or null.
            Episode upcoming = first(getEpisodes(" AND e.Aired <> '' AND substr(e.Aired, 1, 10) >= ?" + specials()
                    + " ORDER BY e.Aired", show.getSeriesId(), today()));
            // A dateDisplay of 0 shows the days-until countdown; any other value shows the
            // formatted date.
            show.setNextEpisodeInformation(upcoming == null ? "" : dateHelper.Episodenumber(upcoming) + " "
                    + upcoming.getTitle(true) + " - " + (Utils.dateDisplay == 0
                    ? dateHelper.DaysTilNextEpisode(upcoming) : dateHelper.DisplayDate(upcoming.getAired())));

            // Filtered through labels.ProfileId because showlabels has no profile column.
            Cursor labels = getReadableDatabase().rawQuery("SELECT LabelId FROM showlabels WHERE SeriesId = ? "
                    + "AND LabelId IN (SELECT Id FROM labels WHERE ProfileId = ?)", new String[]{show.getSeriesId(), profile()});
            while (labels.moveToNext())
                show.getLabels().add(labels.getString(0));
            labels.close();
        }
        return shows;
    }

    /**
     * Watched episodes times the show's runtime, in whole hours, for the selected profile.
     */
    public int GetHoursWasted() {
        // Each watched episode adds its show's runtime once. Example: 25 watched episodes of a
        // 42-minute show give 1050 minutes, and integer division returns 17 hours, dropping the
        // remaining 30 minutes.
        Cursor c = getReadableDatabase().rawQuery("SELECT SUM(CAST(s.Runtime AS INTEGER)) FROM episodes e "
                + "JOIN shows s ON s.SeriesId = e.SeriesId AND s.ProfileId = e.ProfileId "
                + "WHERE e.ProfileId = ? AND e.Watched = '1'", new String[]{profile()});
        int minutes = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return minutes / 60;
    }

    // ---- Episodes ----

    private <T extends Episode> T readEpisode(Cursor c, T episode) {
        // ShowId is copied from SeriesId. ShowName is set only when the query aliases s.Name AS
        // ShowName; otherwise getColumnIndex returns -1 and the field is left untouched.
        episode.setID(c.getInt(c.getColumnIndex("Id")));
        episode.setSeriesId(c.getString(c.getColumnIndex("SeriesId")));
        episode.setShowId(episode.getSeriesId());
        episode.setEpisodeId(c.getString(c.getColumnIndex("EpisodeId")));
        episode.setSeason(c.getString(c.getColumnIndex("Season")));
        episode.setEpisode(c.getString(c.getColumnIndex("Episode")));
        episode.setTitle(c.getString(c.getColumnIndex("Title")));
        episode.setAired(c.getString(c.getColumnIndex("Aired")));
        episode.setSummary(c.getString(c.getColumnIndex("Summary")));
        episode.setWatched(c.getString(c.getColumnIndex("Watched")));
        episode.setLastUpdated(c.getString(c.getColumnIndex("LastUpdated")));
        int showName = c.getColumnIndex("ShowName");
        if (showName >= 0)
            episode.setShowName(c.getString(showName));
        return episode;
    }

    /**
     * Episodes of a show of the selected profile; condition follows the show and profile test
     * and takes the remaining args.
     */
    private ArrayList<Episode> getEpisodes(String condition, String seriesId, String... conditionArgs) {
        // The order is seriesId, profile, then conditionArgs, matching the two fixed placeholders
        // followed by those in condition. For that reason condition must begin with " AND" or "
        // ORDER BY".
        ArrayList<String> args = new ArrayList<>();
        args.add(seriesId);
        args.add(profile());
        Collections.addAll(args, conditionArgs);
        ArrayList<Episode> episodes = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM episodes e WHERE e.SeriesId = ? AND e.ProfileId = ?"
                + condition, args.toArray(new String[0]));
        while (c.moveToNext())
            episodes.add(readEpisode(c, new Episode()));
        c.close();
        return episodes;
    }

    private static <T> T first(ArrayList<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Returns every episode, specials and undated ones included.
     */
    public ArrayList<Episode> GetEpisodes(String seriesId) {
        return getEpisodes(EPISODE_ORDER, seriesId);
    }

    /**
     * Episodes aired by today, specials only when shown.
     */
    public ArrayList<Episode> GetAiredEpisodes(String seriesId) {
        return getEpisodes(AIRED + specials() + EPISODE_ORDER, seriesId, today());
    }

    /**
     * Episodes aired by today, specials included.
     */
    public ArrayList<Episode> GetOnlyAiredEpisodes(String seriesId) {
        return getEpisodes(AIRED + EPISODE_ORDER, seriesId, today());
    }

    /**
     * The oldest aired unwatched episode; an empty Episode (id 0) when the show is caught up.
     */
    public Episode GetNextEpisodeToWatch(String seriesId) {
        // Episodes whose Watched is NULL are left out, because NULL <> '1' is not true in SQL.
        Episode next = first(getEpisodes(AIRED + specials() + " AND e.Watched <> '1'" + EPISODE_ORDER, seriesId, today()));
        return next == null ? new Episode() : next;
    }

    /**
     * Null for an unknown row id.
     */
    public Episode GetEpisodeById(String id) {
        // The LEFT JOIN still returns the episode when no show row matches, with ShowName then
        // null. Row ids are unique, so there is no profile filter.
        Cursor c = getReadableDatabase().rawQuery("SELECT e.*, s.Name AS ShowName FROM episodes e LEFT JOIN shows s "
                + "ON s.SeriesId = e.SeriesId AND s.ProfileId = e.ProfileId WHERE e.Id = ?", new String[]{id});
        Episode episode = c.moveToFirst() ? readEpisode(c, new Episode()) : null;
        c.close();
        return episode;
    }

    /**
     * seriesId is passed in separately so UpdateAndAddEpisodes can use its own argument over the
     * episode's field. Watched and ProfileId are left for callers to decide.
     */
    private ContentValues episodeValues(Episode episode, String seriesId) {
        ContentValues values = new ContentValues();
        values.put("SeriesId", seriesId);
        values.put("EpisodeId", episode.getEpisodeId());
        values.put("Season", episode.getSeason());
        values.put("Episode", episode.getEpisode());
        values.put("Title", episode.getTitle());
        values.put("Aired", episode.getAired());
        values.put("Summary", episode.getSummary());
        values.put("LastUpdated", episode.getLastUpdated());
        return values;
    }

    /**
     * Every row is inserted in one transaction; if an exception skips setTransactionSuccessful,
     * endTransaction rolls back every insert. No existing-row check is made, and each episode's
     * own SeriesId is used.
     */
    public void AddEpisodes(ArrayList<Episode> episodes) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Episode episode : episodes) {
                ContentValues values = episodeValues(episode, episode.getSeriesId());
                values.put("Watched", episode.getWatched());
                values.put("ProfileId", Utils.selectedProfile);
                db.insert("episodes", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The show's episodes carry TheTVDB's first-aired dates; they are stored with the show's air
     * time, country and the user's date settings.
     */
    public void UpdateAndAddEpisodes(Series show, boolean overwriteWatched) {
        // When Airtime is empty, the text after the first space of Airs is used. Example: "Monday
        // 9:00 PM" has its space at index 6, so substring(7) gives "9:00 PM". The episodes in
        // show.Episodes are changed in place before being stored.
        String airtime = show.getAirtime();
        if (Utils.StringIsNullOrEmpty(airtime) && show.getAirs() != null && show.getAirs().trim().contains(" "))
            airtime = show.getAirs().trim().substring(show.getAirs().trim().indexOf(' ') + 1);
        DateHelper dateHelper = new DateHelper();
        for (Episode episode : show.Episodes)
            episode.setAired(dateHelper.ConvertToLocalTime(episode.getAired(), airtime, null, show.getCountry()));
        UpdateAndAddEpisodes(show.Episodes, show.getSeriesId(), overwriteWatched);
    }

    /**
     * Updates the episodes the show has (by TheTVDB episode id) and adds the new ones. A known
     * episode passed as watched is marked; its mark is removed only when overwriteWatched.
     */
    public void UpdateAndAddEpisodes(ArrayList<Episode> episodes, String seriesId, boolean overwriteWatched) {
        // Each episode is looked up inside the transaction, and the same args array then serves as
        // the update's selection.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Episode episode : episodes) {
                ContentValues values = episodeValues(episode, seriesId);
                String[] args = {seriesId, profile(), episode.getEpisodeId()};
                Cursor c = db.rawQuery("SELECT Id FROM episodes WHERE SeriesId = ? AND ProfileId = ? AND EpisodeId = ?", args);
                boolean known = c.moveToFirst();
                c.close();
                if (known) {
                    // Example: stored "1" and incoming "0" with overwriteWatched false leaves the
                    // row at "1", while an incoming "1" is always written.
                    if (overwriteWatched || episode.isWatched())
                        values.put("Watched", episode.getWatched());
                    db.update("episodes", values, "SeriesId = ? AND ProfileId = ? AND EpisodeId = ?", args);
                } else {
                    // A new episode always takes the incoming flag, along with the selected
                    // profile.
                    values.put("Watched", episode.getWatched());
                    values.put("ProfileId", Utils.selectedProfile);
                    db.insert("episodes", null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void DeleteEpisode(String id) {
        getWritableDatabase().delete("episodes", "Id = ?", new String[]{id});
    }

    public void ToggleEpisodeWatched(String id, Boolean watched) {
        ContentValues values = new ContentValues();
        // watched is unboxed here, so it must not be null.
        values.put("Watched", watched ? "1" : "0");
        getWritableDatabase().update("episodes", values, "Id = ?", new String[]{id});
    }

    /**
     * Sets the aired episodes of one season (or of every season when season is null).
     */
    public void SetSeasonAsWatched(String seriesId, Integer season, boolean watched) {
        // The SET placeholder comes first in the statement, so the watched value leads, followed
        // by seriesId, profile, today and the optional season. Undated episodes are never changed.
        ArrayList<String> args = new ArrayList<>();
        args.add(watched ? "1" : "0");
        args.add(seriesId);
        args.add(profile());
        args.add(today());
        String where = "SeriesId = ? AND ProfileId = ? AND Aired IS NOT NULL AND Aired <> '' AND substr(Aired, 1, 10) <= ?";
        if (season != null) {
            where += " AND Season = ?";
            args.add(season.toString());
        }
        getWritableDatabase().execSQL("UPDATE episodes SET Watched = ? WHERE " + where, args.toArray());
    }

    /**
     * A null season applies to every season, specials included, limited to aired episodes.
     */
    public void SetShowAsWatched(String seriesId, boolean watched) {
        SetSeasonAsWatched(seriesId, null, watched);
    }

    /**
     * Marks the episodes watched on Trakt for the selected profile.
     */
    public void SetEpisodesAsWatched(ArrayList<WatchedEpisode> episodes) {
        // The shared ContentValues sets only Watched. Season and episode numbers are compared as
        // their String.valueOf text, and episodes missing locally simply match no row.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("Watched", "1");
            for (WatchedEpisode episode : episodes) {
                db.update("episodes", values, "SeriesId = ? AND ProfileId = ? AND Season = ? AND Episode = ?",
                        new String[]{episode.getShowId(), profile(), String.valueOf(episode.getSeason()),
                                String.valueOf(episode.getEpisode())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Episodes whose air date moved past today are no longer watched.
     */
    public void UnwatchUpcomingEpisodes() {
        // There is no ProfileId filter, so every profile is affected. Rows with an empty or NULL
        // air date fail the first test and are left alone.
        ContentValues values = new ContentValues();
        values.put("Watched", "0");
        getWritableDatabase().update("episodes", values, "Aired <> '' AND substr(Aired, 1, 10) > ?", new String[]{today()});
    }

    // ---- Calendar, widget, timeline ----

    /**
     * period 0 yesterday, 1 today, 2 tomorrow, 3 the week from today; specials only when shown.
     */
    public ArrayList<Episode> GetAllEpisodesForGivenTimePeriod(int period) {
        // Traced by period: 0 gives yesterday to yesterday, 1 today to today, 2 tomorrow to
        // tomorrow, and 3 today to today plus six, seven days inclusive. Any other value behaves
        // like 1.
        LocalDate today = LocalDate.now();
        LocalDate from = period == 0 ? today.minusDays(1) : period == 2 ? today.plusDays(1) : today;
        LocalDate to = period == 3 ? today.plusDays(6) : from;
        ArrayList<Episode> episodes = new ArrayList<>();
        Cursor c = episodesBetween(from, to);
        while (c.moveToNext())
            episodes.add(readEpisode(c, new Episode()));
        c.close();
        return episodes;
    }

    /**
     * The inner join drops episodes with no matching show row. BETWEEN is inclusive on both days,
     * and the caller owns and closes the cursor.
     */
    private Cursor episodesBetween(LocalDate from, LocalDate to) {
        return getReadableDatabase().rawQuery("SELECT e.*, s.Name AS ShowName, s.Image AS ShowImage FROM episodes e "
                + "JOIN shows s ON s.SeriesId = e.SeriesId AND s.ProfileId = e.ProfileId WHERE e.ProfileId = ? "
                + "AND e.Aired <> '' AND substr(e.Aired, 1, 10) BETWEEN ? AND ?" + specials()
                + " ORDER BY e.Aired, s.Name", new String[]{profile(), from.toString(), to.toString()});
    }

    public ArrayList<WidgetEpisode> GetTodaysEpisodes() {
        return GetTodaysEpisodes(1);
    }

    /**
     * The episodes airing from today on, over the given number of days.
     */
    public ArrayList<WidgetEpisode> GetTodaysEpisodes(int days) {
        ArrayList<WidgetEpisode> episodes = new ArrayList<>();
        // With days 1 the range is today only, and with 7 it is today through six days on. With 0
        // the end falls before the start, so no rows match.
        Cursor c = episodesBetween(LocalDate.now(), LocalDate.now().plusDays(days - 1));
        while (c.moveToNext()) {
            WidgetEpisode episode = readEpisode(c, new WidgetEpisode());
            episode.setImage(c.getString(c.getColumnIndex("ShowImage")));
            episodes.add(episode);
        }
        c.close();
        return episodes;
    }

    /**
     * The show's timeline card: its oldest unwatched aired episode, or a watched (caught-up)
     * card dated by its last aired episode. Null for an unknown show.
     */
    public TimelineEpisode GetNextTimelineCardForShow(String seriesId) {
        // The card's date comes from the last aired episode in season and episode order, which is
        // the highest-numbered one rather than necessarily the latest by date.
        Series show = GetShowById(seriesId);
        if (show == null)
            return null;
        TimelineEpisode card = new TimelineEpisode();
        card.setSeriesId(show.getSeriesId());
        card.setShowId(show.getSeriesId());
        card.setShowName(show.getName());
        card.setImage(show.getImage());
        card.setHeader(show.getHeader());
        card.setIsPinned(false);
        ArrayList<Episode> aired = GetAiredEpisodes(seriesId);
        if (!aired.isEmpty())
            card.setAired(aired.get(aired.size() - 1).getAired());

        Episode next = GetNextEpisodeToWatch(seriesId);
        TimelineEpisode nextCard = null;
        // An id above 0 separates a real episode from the blank one returned when caught up;
        // otherwise null is passed on.
        if (next.getID() > 0) {
            nextCard = new TimelineEpisode();
            nextCard.setID(next.getID());
            nextCard.setTitle(next.getTitle());
            nextCard.setAired(next.getAired());
            nextCard.setSeason(next.getSeason());
            nextCard.setEpisode(next.getEpisode());
            nextCard.setEpisodeId(next.getEpisodeId());
            nextCard.setSummary(next.getSummary());
        }
        card.loadNextEpisodeToWatch(nextCard);
        return card;
    }

    /**
     * The timeline cards of my shows (not hidden from the timeline) whose name contains text,
     * latest first.
     */
    public ArrayList<TimelineEpisode> SearchTimeline(String text) {
        ArrayList<TimelineEpisode> cards = new ArrayList<>();
        // A null text becomes "", matching every name. LIKE treats % and _ in text as wildcards
        // and, in SQLite, ignores ASCII case.
        for (Series show : getShows("ProfileId = ? AND List = '0' AND HideFromTimeline = 0 AND Name LIKE ?",
                profile(), "%" + (text == null ? "" : text) + "%")) {
            TimelineEpisode card = GetNextTimelineCardForShow(show.getSeriesId());
            // Cards without an air date are left out, so the comparator below never meets a null
            // date.
            if (!Utils.StringIsNullOrEmpty(card.getAired()))
                cards.add(card);
        }
        Collections.sort(cards, new Comparator<TimelineEpisode>() {
            @Override
            public int compare(TimelineEpisode a, TimelineEpisode b) {
                // Comparing b to a reverses the order; the yyyy-MM-dd prefix makes string order
                // date order, so the latest card comes first.
                return b.getAired().compareTo(a.getAired());
            }
        });
        return cards;
    }

    /**
     * The backlog: unwatched episodes of my shows aired from the date through today, by show,
     * each with its show's name and header.
     */
    public ArrayList<Episode> GetUnwatchedEpisodes(String fromDate) {
        ArrayList<Episode> episodes = new ArrayList<>();
        // fromDate must be yyyy-MM-dd for BETWEEN on the ten-character prefix; a fromDate after
        // today gives an empty list. Ordering by SeriesId after Name keeps each show's episodes
        // together even when two shows share a name.
        Cursor c = getReadableDatabase().rawQuery("SELECT e.*, s.Name AS ShowName, s.Header AS ShowHeader FROM episodes e "
                + "JOIN shows s ON s.SeriesId = e.SeriesId AND s.ProfileId = e.ProfileId WHERE e.ProfileId = ? AND s.List = '0' "
                + "AND e.Watched <> '1' AND e.Aired <> '' AND substr(e.Aired, 1, 10) BETWEEN ? AND ?" + specials()
                + " ORDER BY s.Name, s.SeriesId, CAST(e.Season AS INTEGER), CAST(e.Episode AS INTEGER)",
                new String[]{profile(), fromDate, today()});
        while (c.moveToNext()) {
            Episode episode = readEpisode(c, new Episode());
            episode.setHeader(c.getString(c.getColumnIndex("ShowHeader")));
            episodes.add(episode);
        }
        c.close();
        return episodes;
    }

    // ---- Labels ----

    public ArrayList<Label> GetAllLabelsForUser() {
        ArrayList<Label> labels = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT Id, Name FROM labels WHERE ProfileId = ? ORDER BY Name",
                new String[]{profile()});
        while (c.moveToNext())
            labels.add(new Label(c.getString(0), c.getString(1)));
        c.close();
        return labels;
    }

    /**
     * A blank name adds no label.
     */
    public void AddNewLabel(String label) {
        addLabel(label);
    }

    /**
     * Adds the label and puts it on the show.
     */
    public void AddNewLabel(String label, String seriesId) {
        // insert returns -1 on failure and addLabel returns -1 for a blank name, so the label is
        // attached only for a real row id.
        long id = addLabel(label);
        if (id > 0)
            AddLabelToShow(seriesId, String.valueOf(id));
    }

    private long addLabel(String label) {
        // Both null and whitespace-only names are rejected before any insert; a valid name is
        // stored trimmed.
        if (label == null || label.trim().isEmpty())
            return -1;
        ContentValues values = new ContentValues();
        values.put("Name", label.trim());
        values.put("ProfileId", Utils.selectedProfile);
        return getWritableDatabase().insert("labels", null, values);
    }

    public void AddLabelToShow(String seriesId, String labelId) {
        // Removing first keeps a single link per show and label, since the table has no unique
        // constraint.
        RemoveLabelFromShow(seriesId, labelId);
        ContentValues values = new ContentValues();
        values.put("SeriesId", seriesId);
        values.put("LabelId", labelId);
        getWritableDatabase().insert("showlabels", null, values);
    }

    public void RemoveLabelFromShow(String seriesId, String labelId) {
        getWritableDatabase().delete("showlabels", "SeriesId = ? AND LabelId = ?", new String[]{seriesId, labelId});
    }

    // ---- Profiles, user ----

    private ArrayList<Profile> getProfiles(String where, String... args) {
        ArrayList<Profile> profiles = new ArrayList<>();
        // where is pasted into the SQL with args filling its placeholders; rows come back in Id
        // order.
        Cursor c = getReadableDatabase().rawQuery("SELECT Id, Name FROM profiles WHERE " + where + " ORDER BY Id", args);
        while (c.moveToNext())
            profiles.add(new Profile(c.getInt(0), c.getString(1)));
        c.close();
        return profiles;
    }

    public ArrayList<Profile> GetAllprofiles() {
        return getProfiles("1 = 1");
    }

    public ArrayList<Profile> GetNoneSelectedprofiles() {
        return getProfiles("Id <> ?", profile());
    }

    /**
     * The selected profile's name, "" when it does not exist.
     */
    public String GetSelectedProfile() {
        Profile selected = first(getProfiles("Id = ?", profile()));
        return selected == null ? "" : selected.getName();
    }

    public void EditProfile(String id, String name) {
        ContentValues values = new ContentValues();
        values.put("Name", name);
        getWritableDatabase().update("profiles", values, "Id = ?", new String[]{id});
    }

    /**
     * Removes the profile with its shows, episodes, labels and logged Trakt requests.
     */
    public void DeleteProfile(String id) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {id};
        // Links go first, because their subquery needs this profile's label rows, which the next
        // statement deletes.
        db.delete("showlabels", "LabelId IN (SELECT Id FROM labels WHERE ProfileId = ?)", args);
        db.delete("labels", "ProfileId = ?", args);
        db.delete("episodes", "ProfileId = ?", args);
        db.delete("shows", "ProfileId = ?", args);
        db.delete("traktrequests", "ProfileId = ?", args);
        // The profile row itself is removed last, and onCreate does not seed it again.
        db.delete("profiles", "Id = ?", args);
    }

    /**
     * Null until SaveUserId.
     */
    public String GetUserId() {
        Cursor c = getReadableDatabase().rawQuery("SELECT UserId FROM user", null);
        String id = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return id;
    }

    public void SaveUserId(String id) {
        SQLiteDatabase db = getWritableDatabase();
        // Clearing the table first keeps it at a single row.
        db.delete("user", null, null);
        ContentValues values = new ContentValues();
        values.put("UserId", id);
        db.insert("user", null, values);
    }

    // ---- Logged Trakt requests ----

    public void AddTraktRequest(LoggedTraktRequest request) {
        ContentValues values = new ContentValues();
        values.put("ShowId", request.getShowId());
        values.put("Season", request.getSeason());
        values.put("Episode", request.getEpisode());
        // Stored as 1 or 0; GetLoggedTraktRequests reads it back by comparing with 1.
        values.put("Watched", request.getWatched() ? 1 : 0);
        // Taken from the request rather than the selected profile, so a request stays with the
        // profile that made it.
        values.put("ProfileId", request.getProfileId());
        getWritableDatabase().insert("traktrequests", null, values);
    }

    /**
     * The selected profile's requests, oldest first.
     */
    public ArrayList<LoggedTraktRequest> GetLoggedTraktRequests() {
        ArrayList<LoggedTraktRequest> requests = new ArrayList<>();
        // Columns are listed explicitly so indexes 0 to 5 match the constructor's argument order,
        // and AUTOINCREMENT Id order is insertion order.
        Cursor c = getReadableDatabase().rawQuery("SELECT Id, ShowId, Season, Episode, Watched, ProfileId FROM "
                + "traktrequests WHERE ProfileId = ? ORDER BY Id", new String[]{profile()});
        while (c.moveToNext())
            requests.add(new LoggedTraktRequest(c.getInt(0), c.getString(1), c.getInt(2), c.getInt(3),
                    c.getInt(4) == 1, c.getInt(5)));
        c.close();
        return requests;
    }

    public void deleteLoggedTraktRequest(int id) {
        getWritableDatabase().delete("traktrequests", "Id = ?", new String[]{String.valueOf(id)});
    }
}
