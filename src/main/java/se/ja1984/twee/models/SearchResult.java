/*
 * Show search result with snake_case fields such as tvdb_id and first_aired; year is boxed so it
 * can be absent, and images holds artwork.
 */
package se.ja1984.twee.models;

import se.ja1984.twee.dto.Images;

public class SearchResult {
    public String overview;
    public String status;
    public String tvdb_id;
    public String runtime;
    public Integer year;
    public String country;
    public String title;
    public String first_aired;
    public String network;
    public String air_day;
    public String air_time;
    public Images images;
}
