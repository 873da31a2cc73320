/*
 * Binds the child views of one timeline row to a TimelineAdapter.ViewHolder and later clears them.
 * The constructor looks up each id in the row view and stores the result in the matching holder
 * field. Because each lookup is optional, an id that the layout lacks leaves its field null
 * instead of throwing, so separator rows and card rows can share one holder class. unbind drops
 * the target and nulls every field.
 */
package se.ja1984.twee.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.ja1984.twee.R;

public class TimelineAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TimelineAdapter.ViewHolder target;

  @UiThread
  public TimelineAdapter$ViewHolder_ViewBinding(TimelineAdapter.ViewHolder target, View source) {
    this.target = target;

    // The divider field is filled from R.id.title, so the field name and the view id differ.
    target.divider = Utils.findOptionalViewAsType(source, R.id.title, "field 'divider'", TextView.class);
    target.show = Utils.findOptionalViewAsType(source, R.id.show, "field 'show'", TextView.class);
    target.information = Utils.findOptionalViewAsType(source, R.id.information, "field 'information'", TextView.class);
    target.name = Utils.findOptionalViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.check = Utils.findOptionalViewAsType(source, R.id.check, "field 'check'", ImageView.class);
    target.image = Utils.findOptionalViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.wrapper = Utils.findOptionalViewAsType(source, R.id.wrapper, "field 'wrapper'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimelineAdapter.ViewHolder target = this.target;
    // A second call finds the target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.divider = null;
    target.show = null;
    target.information = null;
    target.name = null;
    target.check = null;
    target.image = null;
    target.wrapper = null;
  }
}
