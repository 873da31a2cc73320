package se.ja1984.twee.dto;

/**
 * A show found on Trakt (or on TheTVDB, see SearchTvdbTask), read with Gson: the field names are
 * the JSON names. collectionStatus is not sent: 0 not added, 1 adding, 2 in the user's lists.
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
}
