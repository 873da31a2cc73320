package se.ja1984.twee;

import android.content.Context;
import android.content.Intent;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;

import java.util.ArrayList;

import se.ja1984.twee.models.WidgetEpisode;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.DateHelper;

/**
 * DashClock extension publishing the episodes airing today. A click opens DialogWidgetActivity,
 * which lists them.
 */
public class DCExtension extends DashClockExtension {

    /**
     * The extension while DashClock is connected to it; publishing needs that connection.
     */
    private static DCExtension connected;

    @Override
    protected void onInitialize(boolean isReconnect) {
        connected = this;
    }

    @Override
    public void onDestroy() {
        connected = null;
        super.onDestroy();
    }

    @Override
    protected void onUpdateData(int reason) {
        ArrayList<WidgetEpisode> episodes = DatabaseHandler.getInstance(this).GetTodaysEpisodes();
        DateHelper dateHelper = new DateHelper();

        StringBuilder body = new StringBuilder();
        for (WidgetEpisode episode : episodes) {
            if (body.length() > 0)
                body.append("\n");
            body.append(episode.getShowName()).append(" ").append(dateHelper.Episodenumber(episode));
        }

        publishUpdate(new ExtensionData()
                .visible(episodes.size() > 0)
                .icon(R.drawable.notification_icon)
                .status("" + episodes.size())
                .expandedTitle(episodes.size() + " episodes today")
                .expandedBody(body.toString())
                .clickIntent(new Intent(this, DialogWidgetActivity.class)));
    }

    /**
     * Republishes today's episodes, e.g. after one was marked watched. Does nothing while
     * DashClock is not connected.
     */
    public static void updateDashClock(Context context) {
        if (connected != null)
            connected.onUpdateData(UPDATE_REASON_CONTENT_CHANGED);
    }
}
