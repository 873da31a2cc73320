/*
 * Shows one dialog as soon as the activity starts. With saved backups it lists them for restoring;
 * with none it offers a single "new backup" entry. The picked entry is tracked in chosen, and the
 * confirm listener calls restore or backup. Both of those, like cancel, end in finish, so the
 * activity never shows content of its own.
 */
package se.ja1984.twee;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import se.ja1984.twee.Activities.MainActivity.ArchiveFragment;
import se.ja1984.twee.Activities.MainActivity.ShowListFragment;
import se.ja1984.twee.Activities.Services.BackupService;
import se.ja1984.twee.Activities.Services.PopupService;
import se.ja1984.twee.utils.Utils;

/**
 * Restores one of the database backups, or, when there is none, offers to make one. Closes when
 * the dialog is answered; the show lists reload what was restored.
 */
public class BackupActivity extends AppCompatActivity {

    private final BackupService backupService = new BackupService();
    /**
     * Index into backups of the last picked entry. It starts at 0, so confirming without picking
     * anything restores the first backup.
     */
    private int chosen = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so that the dialog is drawn with it.
        setTheme(Utils.selectedTheme);
        super.onCreate(savedInstanceState);

        final String[] backups = backupService.getBackups();
        DialogInterface.OnClickListener choose = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                chosen = which;
            }
        };
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        };
        if (backups.length > 0) {
            new PopupService(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    restore(backups[chosen]);
                }
            }, cancel, choose).displayRestorePopup(backups);
        } else {
            new PopupService(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    backup();
                }
            }, cancel, choose).displayBackupPopup(new String[]{getString(R.string.backup_new)});
        }
    }

    private void restore(String name) {
        try {
            backupService.restore(this, name);
            // These flags are set only after a successful restore, so the lists reload the
            // restored shows; after a failure they keep the data they already have.
            ShowListFragment.showsHaveChanged = true;
            ArchiveFragment.showsHaveChanged = true;
        } catch (IOException e) {
            Log.e("BackupActivity", "Restore failed", e);
            Toast.makeText(this, R.string.backup_failed, Toast.LENGTH_LONG).show();
        }
        // Runs after both success and failure, closing the activity once its dialog has been
        // answered.
        finish();
    }

    private void backup() {
        try {
            backupService.backup(this);
        } catch (IOException e) {
            Log.e("BackupActivity", "Backup failed", e);
            Toast.makeText(this, R.string.backup_failed, Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
