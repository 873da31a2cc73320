/*
 * One image offered at full, medium and thumbnail sizes.
 */
package se.ja1984.twee.models;

public class TraktImage {
    public String full;
    public String medium;
    public String thumb;
}
