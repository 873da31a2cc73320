/*
 * A user's vote, naming the chosen alternative by its id.
 */
package se.ja1984.twee.models;

public class PollVote {
    public PollVote(String userId, Long pollAlternativeId) {
        UserId = userId;
        PollAlternativeId = pollAlternativeId;
    }

    public String UserId;
    public Long PollAlternativeId;
}
