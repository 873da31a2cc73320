/*
 * Binds the four annotated views of TimelineFragment from its inflated layout and clears them
 * again on unbind. Each lookup uses ButterKnife's findRequiredViewAsType, which fails when the id
 * is absent or has another view type.
 */
package se.ja1984.twee.Activities.MainActivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.ja1984.twee.R;

public class TimelineFragment_ViewBinding implements Unbinder {
  private TimelineFragment target;

  @UiThread
  public TimelineFragment_ViewBinding(TimelineFragment target, View source) {
    this.target = target;

    // The quoted text names the field in the error raised when a lookup fails.
    target.episodes = Utils.findRequiredViewAsType(source, R.id.lstUnwatched, "field 'episodes'", ListView.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'empty'", RelativeLayout.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.pgrSearch, "field 'progress'", ProgressBar.class);
    target.wrapper = Utils.findRequiredViewAsType(source, R.id.wrapper, "field 'wrapper'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimelineFragment target = this.target;
    // A second unbind throws, because the first call has already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.episodes = null;
    target.empty = null;
    target.progress = null;
    target.wrapper = null;
  }
}
