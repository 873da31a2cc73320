/*
 * Reacts to broadcasts either by starting a Trakt sync at once or by scheduling the repeating sync
 * alarm.
 */
package se.ja1984.twee.Activities.Recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import se.ja1984.twee.Activities.Services.AlarmService;
import se.ja1984.twee.SyncWithTraktService;
import se.ja1984.twee.utils.Keys;

public class SyncTraktReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A connectivity change triggers an immediate sync; any other delivered broadcast
        // reschedules the periodic alarm, using a 30 minute default and treating sync as enabled
        // unless the preference says otherwise.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            updateNow(context);

        } else {
            AlarmService alarmService = new AlarmService();
            alarmService.setAlarm(context, SyncWithTraktService.class,
                    "pref_traktsyncrepeat", "30",
                    "pref_synctrakt", true,
                    Keys.TRAKTSYNC_ID);
        }
    }

    /**
     * Starts the sync service only if pref_synctrakt is true, defaulting to true when the
     * preference was never set.
     */
    private void updateNow(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean enableTraktSync = sharedPref.getBoolean("pref_synctrakt", true);

        if (enableTraktSync) {
            context.startService(new Intent(context, SyncWithTraktService.class));
        }
    }
}
