/*
 * Show found by a search: overview, title, year, ids and images.
 */
package se.ja1984.twee.models;

public class TraktSearchResultShow {
    public String overview;
    public String title;
    public Integer year;

    public TraktIds ids;
    public TraktImages images;
}
