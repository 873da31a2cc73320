package se.ja1984.twee.utils;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class TweeBackupAgent extends BackupAgentHelper {
    // A key to uniquely identify the set of backup data
    public static final String USER_BACKUP = "UserSettingsBackup";

    // Allocate a helper and add it to the backup agent
    @Override
    public void onCreate() {
        // Matches the file name Android uses for default shared preferences; the "Twee" preference
        // file is not backed up.
        String userSharedPreferences = getPackageName() + "_preferences";
        SharedPreferencesBackupHelper settingsHelper = new SharedPreferencesBackupHelper(this, userSharedPreferences);
        addHelper(USER_BACKUP, settingsHelper);
    }
}
