/*
 * Shared integer status codes: zero means success and negative values mean failure.
 */
package se.ja1984.twee.enums;

public interface Result {
    public static final int ERROR = -1;
    public static final int SUCCESS = 0;
}
