/*
 * Carries a writer and a post id; the empty constructor lets the fields be assigned afterwards.
 */
package se.ja1984.twee.models;

public class AddStats {

    public AddStats() {

    }

    public AddStats(String writer, String postid) {
        this.writer = writer;
        this.postid = postid;
    }

    public String writer;
    public String postid;
}
