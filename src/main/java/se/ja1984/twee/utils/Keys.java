/*
 * Holds shared string and integer constants: URL templates with %s slots for the TVDB and Trakt
 * services, XML tag names for series, episode and banner data, list codes, notification ids and
 * donation product ids. The class cannot be instantiated.
 */
package se.ja1984.twee.utils;

public class Keys {

    public static final String FULLURL = "http://thetvdb.com/api/YOUR_TVDB_API_KEY/series/%s/all/en.xml";
    /**
     * Takes two %s values in order: the first fills the folder part of the path and the second the
     * file name before ".jpg".
     */
    public static final String EPISDEBANNERURL = "http://thetvdb.com/banners/episodes/%s/%s.jpg";

    /*
     * Http - data-keys / Series
     */
    public static final String SERIES = "Series";
    /**
     * Series and episodes both use the tag "id", so which one is read depends on the element being
     * parsed.
     */
    public static final String SERIESID = "id";
    public static final String NAME = "SeriesName";
    public static final String ACTORS = "Actors";
    public static final String AIRED = "FirstAired";
    public static final String GENRE = "Genre";
    public static final String NETWORK = "Network";
    public static final String RATING = "Rating";
    public static final String RUNTIME = "Runtime";
    public static final String IMDBID = "IMDB_ID";
    public static final String STATUS = "Status";
    public static final String LASTUPDATED = "lastupdated";

    /*
     * Http - data-keys / Episode
     */
    public static final String EPISODE = "Episode";
    public static final String EPISODEID = "id";
    public static final String EP_SEASON = "SeasonNumber";
    public static final String EP_EPISODE = "EpisodeNumber";
    public static final String EP_TITLE = "EpisodeName";
    /**
     * Same tag name as AIRED and, with EP_SUMMARY and SUMMARY, the same "Overview" tag, because
     * series and episode elements share these names.
     */
    public static final String EP_AIRED = "FirstAired";
    public static final String EP_SUMMARY = "Overview";

    // Http - data-keys / banners

    public static final String HEADER = "fanart";
    public static final String IMAGE = "banner";
    public static final String POSTER = "poster";

    public static final String PATH = "BannerPath";
    public static final String SUMMARY = "Overview";
    public static final String TYPE = "BannerType";

    public static final String AIRSDAY = "Airs_DayOfWeek";
    public static final String AIRTIME = "Airs_Time";

    // URLs
    public static final String ACTORSURL = "http://thetvdb.com/api/YOUR_TVDB_API_KEY/series/%s/actors.xml";
    /**
     * This and the next two templates are identical, so each one takes the same single relative
     * banner path.
     */
    public static final String ACTORIMAGEURL = "http://thetvdb.com/banners/%s";
    public static final String IMAGEURL = "http://thetvdb.com/banners/%s";
    public static final String POSTERURL = "http://thetvdb.com/banners/%s";

    private static final String traktApiUrl = "https://api.trakt.tv";
    /**
     * The private base is joined here as a constant expression, so every Trakt URL below shares
     * one host string.
     */
    public static final String SUGGESTIONURL = traktApiUrl + "/shows/popular?limit=250";

    public static final String TRENDINGURL = traktApiUrl + "/shows/trending?extended=full,images";

    public static final String TRAKT_SUMMARY = traktApiUrl + "/shows/%s?extended=full";
    /**
     * Fetches only the first page of up to 50 results, while the popular list above asks for up to
     * 250.
     */
    public static final String TRAKT_SEARCHURL = traktApiUrl
            + "/search/show?query=%s&extended=full&page=1&limit=50";

    public static final String TRAKT_BAD_SIGNIN = "bad user";

    // TvDb.org - data-keys / Series
    public static final String ID = "seriesid";

    /**
     * Has no %s slot, so the series name must be appended to the end, unlike TVDBSEARCHURL, which
     * takes it through a placeholder.
     */
    public static final String URL = "http://www.thetvdb.com/api/GetSeries.php?seriesname=";

    /**
     * The codes are not declared in numeric order: my shows is 0, archive 1 and watchlist 2.
     */
    public static final String LIST_MYSHOWS = "0";
    public static final String LIST_WATCHLIST = "2";
    public static final String LIST_ARCHIVE = "1";

    /**
     * The six ids run from 0 to 5 with no repeats, so each one names a distinct job or
     * notification.
     */
    public static final Integer BACKGROUNDUPDATE_ID = 0;
    public static final Integer TRAKTSYNC_ID = 1;
    public static final Integer NOTIFICATIONS_ID = 2;
    public static final Integer TRAKT_BAD_SIGNIN_NOTIFCATION = 3;
    public static final Integer NEWSHOW_NOTIFICATION = 4;
    public static final Integer TRAKT_DELTESHOW_FAIL = 5;

    public static final String SMALLURL = "http://www.thetvdb.com/api/YOUR_TVDB_API_KEY/series/%s";
    public static final String TVDBSEARCHURL = "http://www.thetvdb.com/api/GetSeries.php?seriesname=%s";

    public static final String UPDATES_URL = "http://www.thetvdb.com/data/updates/updates_day.xml";

    public static final  String SKU_SMALL = "small_donation";
    public static final  String SKU_MEDIUM = "medium_donation";
    public static final  String SKU_LARGE = "large_donation";
    public static final  String SKU_CRAZY = "crazy_donation";

    public static final String TWEE_API_SHOW = "https://showapi.example/api/show/%s";

    private Keys() {
        // Prevent instantiation
    }

}
