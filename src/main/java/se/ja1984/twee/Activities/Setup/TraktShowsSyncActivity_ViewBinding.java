/*
 * Binds the toolbar and the shows list of a TraktShowsSyncActivity to its fields and clears them
 * again on unbind. The one-argument constructor searches the activity's whole window decor view.
 */
package se.ja1984.twee.Activities.Setup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.ja1984.twee.R;

public class TraktShowsSyncActivity_ViewBinding implements Unbinder {
    private TraktShowsSyncActivity target;

    @UiThread
    public TraktShowsSyncActivity_ViewBinding(TraktShowsSyncActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TraktShowsSyncActivity_ViewBinding(TraktShowsSyncActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.list = Utils.findRequiredViewAsType(source, R.id.shows, "field 'list'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TraktShowsSyncActivity target = this.target;
        // The target reference is cleared before the fields, so a second unbind throws instead of
        // running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.list = null;
    }
}
