package se.ja1984.twee.Activities.Services;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;

import java.util.Arrays;

import se.ja1984.twee.Activities.Discover.DiscoverActivity;
import se.ja1984.twee.R;

/**
 * Publishes the dynamic "discover" app shortcut (DiscoverActivity reports its use), then stops.
 */
public class UpdateShortcutsService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // ShortcutManager exists only from API 25 (N_MR1).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            setShortcuts();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private void setShortcuts() {
        // A shortcut intent must carry an action.
        Intent discover = new Intent(Intent.ACTION_VIEW, null, this, DiscoverActivity.class);

        ShortcutInfo shortcut = new ShortcutInfo.Builder(this, "discover")
                .setShortLabel(getString(R.string.navdrawer_discover))
                .setIcon(Icon.createWithResource(this, R.drawable.ic_navdrawer_discover))
                .setIntent(discover)
                .build();

        getSystemService(ShortcutManager.class).setDynamicShortcuts(Arrays.asList(shortcut));
    }
}
