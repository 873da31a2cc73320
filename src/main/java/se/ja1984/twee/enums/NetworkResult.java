/*
 * Adds an offline status code, -2, to the inherited Result codes.
 */
package se.ja1984.twee.enums;

public interface NetworkResult extends Result {
    public static final int OFFLINE = -2;
}
