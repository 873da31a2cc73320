/*
 * Lets the Trakt tasks ask, through Utils, whether the device is online.
 */
package se.ja1984.twee.trakt;

import android.content.Context;

import se.ja1984.twee.utils.Utils;

public class TraktUtils {

    public static boolean isOnline(Context context) {
        return Utils.isNetworkConnected(context);
    }
}
