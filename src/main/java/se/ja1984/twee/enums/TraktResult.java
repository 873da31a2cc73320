/*
 * Extends the network codes with authentication (-3) and API (-4) failure codes, keeping every
 * value distinct.
 */
package se.ja1984.twee.enums;

public interface TraktResult extends NetworkResult {
    public static final int AUTH_ERROR = -3;
    public static final int API_ERROR = -4;
}
