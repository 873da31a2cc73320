package se.ja1984.twee.Activities.Services;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import se.ja1984.twee.utils.DatabaseHandler;

/**
 * Copies of the app's database in the twee/backup folder of external storage, one file a backup,
 * named by the time it was made.
 */
public class BackupService {

    private static final String DATABASE = "twee.db";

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
        String[] names = folder().list();
        if (names == null)
            return new String[0];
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
        String name = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date()) + ".db";
        DatabaseHandler.getInstance(context).close();
        copy(context.getDatabasePath(DATABASE), new File(folder(), name));
        return name;
    }

    /**
     * Replaces the database with the named backup; the next query reads the restored one.
     */
    public void restore(Context context, String name) throws IOException {
        DatabaseHandler.getInstance(context).close();
        copy(new File(folder(), name), context.getDatabasePath(DATABASE));
    }

    private void copy(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0)
                    out.write(buffer, 0, read);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
