/*
 * Copies the database file and a typed snapshot of the default shared preferences to external
 * storage, and reverses both on restore. Backup names come from a timestamp whose text sorts in
 * time order, so getBackups orders backups by name. Each "<time>.db" may have a
 * "<time>.db.settings" file beside it. Both backup and restore close the database singleton before
 * copying, so no open connection is writing the file while it is copied.
 */
package se.ja1984.twee.Activities.Services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FilenameFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import se.ja1984.twee.utils.DatabaseHandler;

/**
 * Backups of the app's database and settings in the twee/backup folder of external storage, named
 * by the time they were made: the database copy "<time>.db" and the settings "<time>.db.settings".
 * Restored settings take effect when the app starts next.
 */
public class BackupService {

    /**
     * The database's file name, resolved through context.getDatabasePath.
     */
    private static final String DATABASE = "twee.db";
    /**
     * Appended to the full backup name, so "x.db" becomes "x.db.settings". That name does not end
     * in ".db", so the filter in getBackups skips it.
     */
    private static final String SETTINGS = ".settings";

    private File folder() {
        return new File(Environment.getExternalStorageDirectory().getPath(), "twee/backup");
    }

    public Boolean backupExists() {
        return getBackups().length > 0;
    }

    /**
     * The backups' names, newest first.
     */
    public String[] getBackups() {
        String[] names = folder().list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".db");
            }
        });
        // File.list returns null when the folder is missing or unreadable, and that case is
        // treated as no backups.
        if (names == null)
            return new String[0];
        // yyyy-MM-dd_HH-mm-ss is zero-padded and fixed-width, so alphabetical order is time order,
        // and the reversal below gives newest first.
        Arrays.sort(names);
        String[] newestFirst = new String[names.length];
        for (int i = 0; i < names.length; i++)
            newestFirst[i] = names[names.length - 1 - i];
        return newestFirst;
    }

    /**
     * Copies the database to a new backup and returns its name.
     */
    public String backup(Context context) throws IOException {
        folder().mkdirs();
        // Locale.US keeps the digits ASCII whatever the device language, so names stay sortable.
        // Two backups made within the same second get the same name, and the second overwrites the
        // first.
        String name = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date()) + ".db";
        DatabaseHandler.getInstance(context).close();
        copy(context.getDatabasePath(DATABASE), new File(folder(), name));
        Properties settings = new Properties();
        // Each value is stored as its class's simple name, a colon and its text, so restore can
        // rebuild the type: a Boolean true becomes "Boolean:true". String sets are skipped because
        // a Properties entry holds a single string.
        for (Map.Entry<String, ?> setting : PreferenceManager.getDefaultSharedPreferences(context).getAll().entrySet())
            if (!(setting.getValue() instanceof Set))
                settings.setProperty(setting.getKey(), setting.getValue().getClass().getSimpleName() + ":" + setting.getValue());
        OutputStream out = new FileOutputStream(new File(folder(), name + SETTINGS));
        try {
            // The finally block closes the stream even when store throws.
            settings.store(out, null);
        } finally {
            out.close();
        }
        return name;
    }

    /**
     * Replaces the database with the named backup; the next query reads the restored one.
     */
    public void restore(Context context, String name) throws IOException {
        DatabaseHandler.getInstance(context).close();
        copy(new File(folder(), name), context.getDatabasePath(DATABASE));
        File file = new File(folder(), name + SETTINGS);
        // A backup without a settings file restores only the database, and the current settings
        // stay as they are.
        if (!file.exists())
            return;
        Properties settings = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            settings.load(in);
        } finally {
            in.close();
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (String key : settings.stringPropertyNames()) {
            // The limit of 2 keeps colons inside the value, so "String:a:b" gives "String" and
            // "a:b".
            String[] setting = settings.getProperty(key).split(":", 2);
            if (setting[0].equals("Boolean")) editor.putBoolean(key, Boolean.parseBoolean(setting[1]));
            else if (setting[0].equals("Integer")) editor.putInt(key, Integer.parseInt(setting[1]));
            else if (setting[0].equals("Long")) editor.putLong(key, Long.parseLong(setting[1]));
            else if (setting[0].equals("Float")) editor.putFloat(key, Float.parseFloat(setting[1]));
            else editor.putString(key, setting[1]);
        }
        // commit writes synchronously. Keys in the backup replace the current values, and keys
        // absent from it keep theirs.
        editor.commit();
    }

    private void copy(File from, File to) throws IOException {
        // Creates the parent folders, so a copy also works when the target folder does not exist
        // yet.
        to.getParentFile().mkdirs();
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at the end of the stream, which ends the loop. It cannot return
                // 0 here because the buffer is never empty.
                while ((read = in.read(buffer)) > 0)
                    out.write(buffer, 0, read);
            } finally {
                // The nested finally blocks close both streams even when a read or a write fails.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
