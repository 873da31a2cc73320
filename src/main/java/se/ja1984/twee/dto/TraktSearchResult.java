/*
 * Holds one show from a search, filled field by field from a Trakt show JSON object by fromShow.
 * Missing or null values become null, except year, which becomes 0. The nested ids, airs and
 * images objects are read only when they are present. fromShow never sets collectionStatus, so it
 * stays 0 until a caller changes it.
 */
package se.ja1984.twee.dto;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A show found on Trakt (or on TheTVDB, see SearchTvdbTask). collectionStatus: 0 not added,
 * 1 adding, 2 in the user's lists.
 */
public class TraktSearchResult {
    public String title;
    public int year;
    public String overview;
    public String first_aired;
    public String runtime;
    public String status;
    public String country;
    public String network;
    public String air_time;
    public String tvdb_id;
    public Images images;

    public int collectionStatus;

    /**
     * From a show object of Trakt's API (title, year, ids.tvdb, airs.time, images.fanart.full...).
     */
    public static TraktSearchResult fromShow(JsonObject show) {
        TraktSearchResult result = new TraktSearchResult();
        result.title = text(show, "title");
        // year is read as a number, while the other fields go through text as strings.
        result.year = show.has("year") && !show.get("year").isJsonNull() ? show.get("year").getAsInt() : 0;
        result.overview = text(show, "overview");
        result.first_aired = text(show, "first_aired");
        result.runtime = text(show, "runtime");
        result.status = text(show, "status");
        result.country = text(show, "country");
        result.network = text(show, "network");
        result.tvdb_id = show.has("ids") ? text(show.getAsJsonObject("ids"), "tvdb") : null;
        result.air_time = show.has("airs") ? text(show.getAsJsonObject("airs"), "time") : null;
        // images is always created, so images.fanart can be read without a null check; fanart
        // stays null when there is no fanart object.
        result.images = new Images();
        if (show.has("images") && show.getAsJsonObject("images").has("fanart"))
            result.images.fanart = text(show.getAsJsonObject("images").getAsJsonObject("fanart"), "full");
        return result;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        // A missing key and an explicit JSON null both give null; any other primitive comes back
        // as text, e.g. the number 60 becomes "60".
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
