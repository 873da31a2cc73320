/*
 * One search hit: the result type, a score string and the matching show.
 */
package se.ja1984.twee.models;

public class NewTraktSerchResult {
    public String type;
    public String score;
    public TraktSearchResultShow show;
}
