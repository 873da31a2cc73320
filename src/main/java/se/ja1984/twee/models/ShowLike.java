/*
 * Per-show counts of adds and likes, with the show's name and ids.
 */
package se.ja1984.twee.models;

public class ShowLike {
    public String name;
    public long adds;
    public long bId;
    public long likes;
    public long id;
}
