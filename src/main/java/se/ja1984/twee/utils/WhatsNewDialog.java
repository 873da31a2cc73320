package se.ja1984.twee.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;

import se.ja1984.twee.R;

/**
 * Shows what is new once per app version. The version it was last shown for is kept in the
 * preferences under "whatsnew_version"; a first start shows it too.
 */
public class WhatsNewDialog {

    private static final String KEY_VERSION = "whatsnew_version";
    private final Activity _activity;

    public WhatsNewDialog(Activity activity) {
        _activity = activity;
    }

    public void show() {
        int version;
        try {
            version = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_activity);
        if (prefs.getInt(KEY_VERSION, -1) == version)
            return;
        prefs.edit().putInt(KEY_VERSION, version).apply();

        new MaterialDialog.Builder(_activity)
                .title(R.string.whatsnew_title)
                .content(R.string.whatsnew_text)
                .positiveText(R.string.dialog_ok)
                .show();
    }
}
