/*
 * Like request that adds a series name to the user and show ids from ApiShowBase; the String
 * constructor parses bId as a long.
 */
package se.ja1984.twee.models;

public class LikeShow extends ApiShowBase {
    public String SerieName;

    public LikeShow(String userId, long bId, String serieName) {
        super(userId, bId);
        SerieName = serieName;
    }

    public LikeShow(String userId, String bId, String serieName) {
        super(userId, bId);
        SerieName = serieName;
    }
}
