/*
 * Holds a user id and a numeric show id.
 */
package se.ja1984.twee.models;

public class ApiShowBase {

    public ApiShowBase(String userId, Long bId) {
        UserId = userId;
        BId = bId;
    }

    public ApiShowBase(String userId, String bId) {
        UserId = userId;
        // Throws NumberFormatException if bId is not a decimal long, for example "abc".
        BId = Long.parseLong(bId);
    }

    public String UserId;
    public Long BId;
}
