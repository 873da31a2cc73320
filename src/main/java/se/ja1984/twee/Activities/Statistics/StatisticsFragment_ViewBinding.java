/*
 * Connects the @BindView fields of StatisticsFragment to the views of its inflated layout and
 * disconnects them again. The constructor looks up each view by id, checks its type and assigns it
 * straight into the fragment's package-private fields, which is why this class sits in the same
 * package. unbind clears the same fields and drops the reference to the fragment, and may run only
 * once per binding.
 */
package se.ja1984.twee.Activities.Statistics;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import lecho.lib.hellocharts.view.PieChartView;

import se.ja1984.twee.R;

public class StatisticsFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks a binding that was already released.
   */
  private StatisticsFragment target;

  @UiThread
  public StatisticsFragment_ViewBinding(StatisticsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is missing from the
    // layout or the view has another type, so a layout change shows up here at bind time.
    target.txtShows = Utils.findRequiredViewAsType(source, R.id.txtShows, "field 'txtShows'", TextView.class);
    target.txtEpisodes = Utils.findRequiredViewAsType(source, R.id.txtEpisodes, "field 'txtEpisodes'", TextView.class);
    target.txtWatchedEpisodes = Utils.findRequiredViewAsType(source, R.id.txtWatchedEpisodes, "field 'txtWatchedEpisodes'", TextView.class);
    target.txtUnwatchedEpisodes = Utils.findRequiredViewAsType(source, R.id.txtUnwatchedEpisodes, "field 'txtUnwatchedEpisodes'", TextView.class);
    target.txtMinutesSpent = Utils.findRequiredViewAsType(source, R.id.txtMinutesSpent, "field 'txtMinutesSpent'", TextView.class);
    target.txtMissingRuntime = Utils.findRequiredViewAsType(source, R.id.txtMissingRuntime, "field 'txtMissingRuntime'", TextView.class);
    target.txtYearsSpent = Utils.findRequiredViewAsType(source, R.id.txtYearsSpent, "field 'txtYearsSpent'", TextView.class);
    target.txtMonthsSpent = Utils.findRequiredViewAsType(source, R.id.txtMonthsSpent, "field 'txtMonthsSpent'", TextView.class);
    target.txtDaysSpent = Utils.findRequiredViewAsType(source, R.id.txtDaysSpent, "field 'txtDaysSpent'", TextView.class);
    target.txtHoursSpent = Utils.findRequiredViewAsType(source, R.id.txtHoursSpent, "field 'txtHoursSpent'", TextView.class);
    target.lnrMissingRuntime = Utils.findRequiredViewAsType(source, R.id.lnrMissingRuntime, "field 'lnrMissingRuntime'", LinearLayout.class);
    target.pieGraph = Utils.findRequiredViewAsType(source, R.id.graph, "field 'pieGraph'", PieChartView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollView'", ScrollView.class);
    target.wrapper = Utils.findRequiredViewAsType(source, R.id.wrapper, "field 'wrapper'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatisticsFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the check above catches any later call.
    this.target = null;

    // Nulling every field lets the views be released while the fragment itself lives on.
    target.txtShows = null;
    target.txtEpisodes = null;
    target.txtWatchedEpisodes = null;
    target.txtUnwatchedEpisodes = null;
    target.txtMinutesSpent = null;
    target.txtMissingRuntime = null;
    target.txtYearsSpent = null;
    target.txtMonthsSpent = null;
    target.txtDaysSpent = null;
    target.txtHoursSpent = null;
    target.lnrMissingRuntime = null;
    target.pieGraph = null;
    target.scrollView = null;
    target.wrapper = null;
  }
}
