/*
 * Identifiers for one show across several services, all kept as strings.
 */
package se.ja1984.twee.models;

public class TraktIds {
    public String imdb;
    public String slug;
    public String tmdb;
    public String trakt;
    public String tvdb;
    public String tvrage;
}
