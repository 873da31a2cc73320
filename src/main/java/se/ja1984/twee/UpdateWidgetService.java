/*
 * Serves remote collection views for the app widget, giving each request a
 * WidgetRemoteViewsFactory built on the application context.
 */
package se.ja1984.twee;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class UpdateWidgetService extends RemoteViewsService {

    public UpdateWidgetService() {
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
