package se.ja1984.twee.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.TypedValue;

import se.ja1984.twee.R;

public class RecentTasksStyler {

    /**
     * Decoded once and shared by every styled activity, because each task entry uses the same
     * icon.
     */
    private static Bitmap sIcon;

    private RecentTasksStyler() { }

    /**
     * Sets the recents entry for this activity's task to have a label, icon, and color that matches
     * this app.
     *
     * @param activity Activity to be styled
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void styleRecentTasksEntry(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Task descriptions are only available on Lollipop and above.
            return;
        }

        Resources resources = activity.getResources();
        String label = resources.getString(activity.getApplicationInfo().labelRes);

        TypedValue colorValue = new TypedValue();
        // Passing true follows references, so data holds the final colour value. Without
        // colorPrimary, the recents entry keeps its default styling.
        if (!activity.getTheme().resolveAttribute(R.attr.colorPrimary, colorValue, true)) {
            // Handle failing to find colorPrimary
            return;
        }

        if (sIcon == null) {
            sIcon = BitmapFactory.decodeResource(resources, R.mipmap.twee_icon_white);
        }

        ActivityManager.TaskDescription desc =
                new ActivityManager.TaskDescription(label, sIcon, colorValue.data);
        activity.setTaskDescription(desc);
    }
}
