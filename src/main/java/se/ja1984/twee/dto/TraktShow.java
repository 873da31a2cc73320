package se.ja1984.twee.dto;

/**
 * A trending show as TrendingAdapter reads it.
 */
public class TraktShow {
    public String title;
    public String overview;
    public String network;
    public String runtime;
    public String tvdb_id;
    public Images images;
    public Boolean inCollection;
}
