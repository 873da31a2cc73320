/*
 * ButterKnife binding for NewerTimelineFragment: it finds four views by id and assigns them to the
 * fragment's fields, then clears them again. The constructor must run before the fragment touches
 * those fields, and unbind may run only once for each binding.
 */
package se.ja1984.twee.Activities.MainActivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.ja1984.twee.R;

public class NewerTimelineFragment_ViewBinding implements Unbinder {
    private NewerTimelineFragment target;

    @UiThread
    public NewerTimelineFragment_ViewBinding(NewerTimelineFragment target, View source) {
        this.target = target;

        // Each lookup finds the view by id and casts it to the type of the field. The text names
        // the field in the error that is thrown if the view is missing or has another type.
        target.episodes = Utils.findRequiredViewAsType(source, R.id.lstUnwatched, "field 'episodes'", RecyclerView.class);
        target.empty = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'empty'", RelativeLayout.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.pgrSearch, "field 'progress'", ProgressBar.class);
        target.wrapper = Utils.findRequiredViewAsType(source, R.id.wrapper, "field 'wrapper'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        NewerTimelineFragment target = this.target;
        // A second call to unbind fails here, because the first call has already set target to
        // null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped first, and the fragment's view fields are then set to null.
        this.target = null;

        target.episodes = null;
        target.empty = null;
        target.progress = null;
        target.wrapper = null;
    }
}
