/*
 * One selectable option, linked to its poll through PollId.
 */
package se.ja1984.twee.models;

public class PollAlternative {
    public long Id;
    public long PollId;
    public String Option;
}
