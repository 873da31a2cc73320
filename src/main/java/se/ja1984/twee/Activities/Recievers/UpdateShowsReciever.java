package se.ja1984.twee.Activities.Recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import se.ja1984.twee.Activities.Services.AlarmService;
import se.ja1984.twee.UpdateShowsService;
import se.ja1984.twee.utils.Keys;

public class UpdateShowsReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        long lastUpdate = context.getSharedPreferences("Twee", Context.MODE_PRIVATE).getLong("autoupdates_last_update", 0);
        long repeatTimeMinutes = Long.parseLong(sharedPref.getString("pref_backgroundrepeat", "1440"));

        // Same interval rule as MainActivity and UpdateShowsService: an update starts only when
        // the chosen number of minutes has passed since the last one.
        if (sharedPref.getBoolean("pref_backgroundupdate", true)
                && System.currentTimeMillis() - lastUpdate > repeatTimeMinutes * 60L * 1000L) {
            context.startService(new Intent(context, UpdateShowsService.class));
        }

        // The same arguments as in SettingsFragment, so the alarm is re-armed (or cancelled) alike.
        new AlarmService().setAlarm(context, UpdateShowsService.class,
                "pref_backgroundrepeat", "1440",
                "pref_backgroundupdate", true,
                Keys.BACKGROUNDUPDATE_ID);
    }
}
