/*
 * Binds the seven views of the backlog layout into BacklogFragment fields and clears them again on
 * unbind.
 */
package se.ja1984.twee.Activities.Backlog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.ja1984.twee.R;

public class BacklogFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which sets it to null.
     */
    private BacklogFragment target;

    @UiThread
    public BacklogFragment_ViewBinding(BacklogFragment target, View source) {
        this.target = target;

        // Each lookup throws when the id is missing from the inflated view or has another type,
        // naming the field in the message.
        target.firstTime = Utils.findRequiredViewAsType(source, R.id.lnrFirstTime, "field 'firstTime'", LinearLayout.class);
        target.episodes = Utils.findRequiredViewAsType(source, R.id.lstUnwatched, "field 'episodes'", ListView.class);
        target.button = Utils.findRequiredViewAsType(source, R.id.btnSetDate, "field 'button'", Button.class);
        target.filler = Utils.findRequiredViewAsType(source, R.id.viewFiller, "field 'filler'", LinearLayout.class);
        target.empty = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'empty'", RelativeLayout.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.pgrSearch, "field 'progress'", ProgressBar.class);
        target.noepisodes = Utils.findRequiredViewAsType(source, R.id.txtMessage, "field 'noepisodes'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BacklogFragment target = this.target;
        // A second unbind call fails here, since the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields releases the fragment's references to the views.
        target.firstTime = null;
        target.episodes = null;
        target.button = null;
        target.filler = null;
        target.empty = null;
        target.progress = null;
        target.noepisodes = null;
    }
}
