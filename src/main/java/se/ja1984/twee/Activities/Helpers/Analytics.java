/*
 * Gives the screens named tracking calls. Each call fills in a type, a category, an action and an
 * optional label and passes them to track, which writes one debug log line. To change where events
 * go, only track needs to change.
 */
package se.ja1984.twee.Activities.Helpers;

import android.content.Context;
import android.util.Log;

/**
 * The app's event tracking. No analytics service is reached: every event is written to the log,
 * in one place (track).
 */
public class Analytics {

    private static final String TAG = "Analytics";

    public static void trackAction(Context context, String category, String action) {
        track(context, "action", category, action, null);
    }

    public static void trackClick(Context context, String category, String action) {
        track(context, "click", category, action, null);
    }

    public static void trackAddShow(Context context, String seriesId) {
        track(context, "addshow", "Show", "Added", seriesId);
    }

    public static void trackPurchase(Context context, String sku) {
        track(context, "purchase", "Donation", "Purchase", sku);
    }

    public static void trackCustomEvent(Context context, String category, String action, String label) {
        track(context, "event", category, action, label);
    }

    public static void trackSearch(Context context, String query) {
        track(context, "search", "Search", "Query", query);
    }

    public static void trackTiming(Context context, String category, long millis, String name, String label) {
        // A timing folds its duration into the action text: name "load" with 250 ms gives "load
        // 250 ms".
        track(context, "timing", category, name + " " + millis + " ms", label);
    }

    private static void track(Context context, String type, String category, String action, String label) {
        // Format is type, ": ", category, " / ", action, plus " / " and the label when the label
        // is not null. For example, a search for "lost" logs "search: Search / Query / lost".
        Log.d(TAG, type + ": " + category + " / " + action + (label == null ? "" : " / " + label));
    }
}
