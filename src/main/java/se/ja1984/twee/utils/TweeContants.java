/*
 * Preference key names for the stored trakt user name and password.
 */
package se.ja1984.twee.utils;

public final class TweeContants {
    public static final String PREF_TRAKT_USERNAME = "traktUserName";
    public static final String PREF_TRAKT_PASSWORD = "traktPassword";
}
