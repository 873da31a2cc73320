/*
 * Connects an OverviewFragment to the views inside an inflated overview layout. The constructor
 * looks up each view by resource id and stores it in the matching field of the fragment, and
 * unbind later clears those fields again. The constructor must run before the fragment reads any
 * of these fields, and unbind may run only once per binding, because the held target is cleared on
 * the first call.
 */
package se.ja1984.twee.Activities.Overview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import se.ja1984.twee.R;

public class OverviewFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; it is non-null from construction until the first unbind call and
   * null after it, which is how a repeated unbind is detected.
   */
  private OverviewFragment target;

  @UiThread
  public OverviewFragment_ViewBinding(OverviewFragment target, View source) {
    this.target = target;

    target.summary = Utils.findRequiredViewAsType(source, R.id.txtSummary, "field 'summary'", TextView.class);
    target.information = Utils.findRequiredViewAsType(source, R.id.txtInformation, "field 'information'", TextView.class);
    target.genre = Utils.findRequiredViewAsType(source, R.id.txtGenre, "field 'genre'", TextView.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.txtSeen, "field 'progressText'", TextView.class);
    target.ratebar = Utils.findRequiredViewAsType(source, R.id.lnRateBar, "field 'ratebar'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pgrSeen, "field 'progressBar'", ProgressBar.class);
    target.actors = Utils.findRequiredViewAsType(source, R.id.lnrActors, "field 'actors'", LinearLayout.class);
    target.timeLeft = Utils.findRequiredViewAsType(source, R.id.txtTimeLeft, "field 'timeLeft'", TextView.class);
    target.emptyActors = Utils.findRequiredViewAsType(source, R.id.empty_actors, "field 'emptyActors'", TextView.class);
    target.wrapper = Utils.findRequiredViewAsType(source, R.id.comment_wrapper, "field 'wrapper'", LinearLayout.class);
    target.comment = Utils.findRequiredViewAsType(source, R.id.txtComment, "field 'comment'", TextView.class);
    target.like = Utils.findRequiredViewAsType(source, R.id.txtLike, "field 'like'", TextView.class);
    target.likebutton = Utils.findRequiredViewAsType(source, R.id.like, "field 'likebutton'", ImageView.class);
    // The three external-link controls are bound as TextView, so the layout may use any TextView
    // subclass, such as a Button, for them.
    target.imdb = Utils.findRequiredViewAsType(source, R.id.btnOpenImdb, "field 'imdb'", TextView.class);
    target.rotten = Utils.findRequiredViewAsType(source, R.id.btnOpenRotten, "field 'rotten'", TextView.class);
    target.tvdb = Utils.findRequiredViewAsType(source, R.id.btnOpenTvDb, "field 'tvdb'", TextView.class);
    // The scroll container must be the library's ObservableScrollView type, not a plain
    // ScrollView, or the required-type lookup fails.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ObservableScrollView.class);
    target.openAppButton = Utils.findRequiredViewAsType(source, R.id.openApp, "field 'openAppButton'", Button.class);
    target.editIcon = Utils.findRequiredViewAsType(source, R.id.icon_edit, "field 'editIcon'", ImageView.class);
    target.informationIcon = Utils.findRequiredViewAsType(source, R.id.icon_information, "field 'informationIcon'", ImageView.class);
    target.labelIcon = Utils.findRequiredViewAsType(source, R.id.icon_label, "field 'labelIcon'", ImageView.class);
    target.statisticsIcon = Utils.findRequiredViewAsType(source, R.id.icon_statistics, "field 'statisticsIcon'", ImageView.class);
    target.tvIcon = Utils.findRequiredViewAsType(source, R.id.icon_tv, "field 'tvIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Taking a local copy lets the target be detached first and its fields cleared afterwards.
    OverviewFragment target = this.target;
    // A second unbind on the same binding ends here, because the first call already set the target
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field drops the fragment's references to the old view tree, so a fragment
    // that outlives its view does not keep those views in memory.
    target.summary = null;
    target.information = null;
    target.genre = null;
    target.progressText = null;
    target.ratebar = null;
    target.progressBar = null;
    target.actors = null;
    target.timeLeft = null;
    target.emptyActors = null;
    target.wrapper = null;
    target.comment = null;
    target.like = null;
    target.likebutton = null;
    target.imdb = null;
    target.rotten = null;
    target.tvdb = null;
    target.scrollView = null;
    target.openAppButton = null;
    target.editIcon = null;
    target.informationIcon = null;
    target.labelIcon = null;
    target.statisticsIcon = null;
    target.tvIcon = null;
  }
}
