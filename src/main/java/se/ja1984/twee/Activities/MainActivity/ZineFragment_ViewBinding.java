/*
 * Binds ZineFragment's list and empty fields to the views with ids articles and empty inside a
 * given root view, and clears them again on unbind; findRequiredViewAsType requires each view to
 * exist with the expected type.
 */
package se.ja1984.twee.Activities.MainActivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.ja1984.twee.R;

public class ZineFragment_ViewBinding implements Unbinder {
  private ZineFragment target;

  @UiThread
  public ZineFragment_ViewBinding(ZineFragment target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.articles, "field 'list'", ListView.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZineFragment target = this.target;
    // A second unbind throws, because target is set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.empty = null;
  }
}
