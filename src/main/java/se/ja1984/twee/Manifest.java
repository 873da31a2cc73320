/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package se.ja1984.twee;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="se.ja1984.twee.permission.C2D_MESSAGE";
    }
}
