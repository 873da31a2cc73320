/*
 * Fanart and poster images for a show.
 */
package se.ja1984.twee.models;

public class TraktImages {
    public TraktImage fanart;
    public TraktImage poster;
}
