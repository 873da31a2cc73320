package se.ja1984.twee;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * The home-screen widget: a list of the coming episodes, served by UpdateWidgetService. How many
 * days it lists and whether it hides watched episodes are stored per widget id by
 * WidgetConfigureActivity.
 */
public class MyWidgetProvider extends AppWidgetProvider {

    /**
     * Days listed for each choice in WidgetConfigureActivity's radio group, by its position
     * (stored as "days_to_view_<id>"): today, today and tomorrow, a week.
     */
    static final int[] DAYS_TO_VIEW = {1, 2, 7};

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds)
            setupWidget(context, appWidgetId);
    }

    public static void setupWidget(Context context, int appWidgetId) {
        Intent service = new Intent(context, UpdateWidgetService.class);
        service.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The data makes the intent differ per widget, so each widget gets its own factory.
        service.setData(Uri.parse(service.toUri(Intent.URI_INTENT_SCHEME)));

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        views.setRemoteAdapter(R.id.lstWidgetList, service);
        views.setEmptyView(R.id.lstWidgetList, R.id.txtWidgetEmpty);

        // Each row fills in its episode id as "TweeExtra" (WidgetRemoteViewsFactory).
        PendingIntent template = PendingIntent.getActivity(context, appWidgetId,
                new Intent(context, DialogWidgetActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setPendingIntentTemplate(R.id.lstWidgetList, template);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(appWidgetId, views);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lstWidgetList);
    }
}
