/*
 * Connects the calendar, empty and loader fields of a CalendarFragment to the views with matching
 * ids in an inflated layout. unbind sets all three fields back to null. The constructor fails if
 * any of the three views is missing or has another type.
 */
package se.ja1984.twee.Activities.Calendar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.ja1984.twee.R;

public class CalendarFragment_ViewBinding implements Unbinder {
  private CalendarFragment target;

  @UiThread
  public CalendarFragment_ViewBinding(CalendarFragment target, View source) {
    this.target = target;

    target.calendar = Utils.findRequiredViewAsType(source, R.id.lstCalendar, "field 'calendar'", ListView.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'empty'", RelativeLayout.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.loaderView, "field 'loader'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CalendarFragment target = this.target;
    // A second unbind throws, because the first one has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.calendar = null;
    target.empty = null;
    target.loader = null;
  }
}
