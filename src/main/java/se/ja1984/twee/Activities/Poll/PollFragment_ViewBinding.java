/*
 * Connects a PollFragment to its five views: the constructor finds each one by id in the inflated
 * layout and stores it in the fragment, and unbind nulls those fields once so the fragment no
 * longer holds the view tree.
 */
package se.ja1984.twee.Activities.Poll;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.ja1984.twee.R;

public class PollFragment_ViewBinding implements Unbinder {
  private PollFragment target;

  @UiThread
  public PollFragment_ViewBinding(PollFragment target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.alternatives = Utils.findRequiredViewAsType(source, R.id.alternatives, "field 'alternatives'", ListView.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", RelativeLayout.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.loader, "field 'loader'", RelativeLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PollFragment target = this.target;
    // Throws on a repeated call, because the first unbind already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.alternatives = null;
    target.empty = null;
    target.loader = null;
    target.container = null;
  }
}
