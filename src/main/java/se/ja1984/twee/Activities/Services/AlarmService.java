/*
 * Schedules or cancels a repeating wake-up that starts a given service, reading the interval in
 * minutes and an enabled flag from the default shared preferences under caller-supplied keys.
 */
package se.ja1984.twee.Activities.Services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

public class AlarmService {


    public void triggerService(){

    }

    /**
     * The requestCode and service class identify the PendingIntent, so repeated calls with the
     * same pair replace the same alarm, and a disabled flag cancels it.
     */
    public void setAlarm(Context context, Class serviceToRun, String prefKeyRepeatTime, String defaultRepeatTime, String prefKeyServiceEnabled, Boolean enabledByDefault, int requestCode) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        final String repTime = sharedPref.getString(prefKeyRepeatTime, defaultRepeatTime);
        // The stored interval must be a numeric string; anything else makes parseLong throw
        // NumberFormatException before any alarm is changed.
        final long repeatTimeMinutes = Long.parseLong(repTime);
        Boolean enableSync = sharedPref.getBoolean(prefKeyServiceEnabled, enabledByDefault);
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, new Intent(context, serviceToRun), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (!enableSync) {
            alarmManager.cancel(pendingIntent);
            Log.d("Twee Sync canceled for", prefKeyServiceEnabled);
        } else {
            Log.d("Twee Sync set for for", prefKeyServiceEnabled + " - for: " + repeatTimeMinutes);

            long now = SystemClock.elapsedRealtime();
            // The int 60 * 1000 is widened to long by the multiplication; for the default "30"
            // this gives 30 * 60000 = 1,800,000 ms.
            long repeatTimeMillis = 60 * 1000 * repeatTimeMinutes;
            // The first run comes one full interval after now, not immediately, and the
            // elapsed-realtime wakeup type keeps counting during sleep and wakes the device;
            // inexact timing lets the system batch alarms.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, now + repeatTimeMillis, repeatTimeMillis, pendingIntent);
        }
    }

}
