/*
 * Converts dp to whole pixels using the system display density.
 */
package se.ja1984.twee.utils;

import android.content.res.Resources;

public class MetricsUtils {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
