/*
 * Butter Knife binding for a timeline card's view holder: the constructor looks up the six views
 * by id and stores them in the holder's fields, and unbind sets them back to null. The constructor
 * must run before the holder's views are used, and unbind can succeed only once.
 */
package se.ja1984.twee;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TimeLineItem$ViewHolder_ViewBinding implements Unbinder {
  private TimeLineItem.ViewHolder target;

  @UiThread
  public TimeLineItem$ViewHolder_ViewBinding(TimeLineItem.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field name if the id is missing from the source view or
    // the view found is not of the given class.
    target.show = Utils.findRequiredViewAsType(source, R.id.show, "field 'show'", TextView.class);
    target.information = Utils.findRequiredViewAsType(source, R.id.information, "field 'information'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.check = Utils.findRequiredViewAsType(source, R.id.check, "field 'check'", ImageView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.wrapper = Utils.findRequiredViewAsType(source, R.id.wrapper, "field 'wrapper'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeLineItem.ViewHolder target = this.target;
    // A second call finds target already null and throws, so bindings cannot be cleared twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.show = null;
    target.information = null;
    target.name = null;
    target.check = null;
    target.image = null;
    target.wrapper = null;
  }
}
