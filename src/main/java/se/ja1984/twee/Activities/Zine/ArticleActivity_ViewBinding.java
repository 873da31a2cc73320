/*
 * Looks up the article screen's views by id and stores them in the fields of an ArticleActivity,
 * then clears those fields again on unbind. The two-argument constructor does the work, and the
 * one-argument form roots the lookup at the activity window's decor view. Binding must happen
 * after the layout is set, since every lookup is required. Unbind may run only once per instance.
 */
package se.ja1984.twee.Activities.Zine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.ja1984.twee.R;

public class ArticleActivity_ViewBinding implements Unbinder {
  private ArticleActivity target;

  @UiThread
  public ArticleActivity_ViewBinding(ArticleActivity target) {
    // Uses the whole window's decor view as the search root, so any view in the content layout or
    // the window decor can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ArticleActivity_ViewBinding(ArticleActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent under source or the view is not of the given
    // class. The quoted text names the field in that error, so a renamed or removed layout id
    // fails at bind time rather than as a later null access.
    target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button'", Button.class);
    target.commentshare = Utils.findRequiredViewAsType(source, R.id.commentshare, "field 'commentshare'", Button.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.plot = Utils.findRequiredViewAsType(source, R.id.plot, "field 'plot'", TextView.class);
    target.genre = Utils.findRequiredViewAsType(source, R.id.genre, "field 'genre'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.runtime = Utils.findRequiredViewAsType(source, R.id.runtime, "field 'runtime'", TextView.class);
    target.episodes = Utils.findRequiredViewAsType(source, R.id.episodes, "field 'episodes'", TextView.class);
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", FrameLayout.class);
    // The scrollView field is filled from the id scrollview and must be a LinearLayout, not a
    // ScrollView, or the type check fails.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollView'", LinearLayout.class);
    target.ratebar = Utils.findRequiredViewAsType(source, R.id.lnRateBar, "field 'ratebar'", LinearLayout.class);
    target.likes = Utils.findRequiredViewAsType(source, R.id.likes, "field 'likes'", TextView.class);
    target.adds = Utils.findRequiredViewAsType(source, R.id.adds, "field 'adds'", TextView.class);
    target.zineTitle = Utils.findRequiredViewAsType(source, R.id.textTitle, "field 'zineTitle'", TextView.class);
    target.zineTitleAlt = Utils.findRequiredViewAsType(source, R.id.textTitleAlt, "field 'zineTitleAlt'", TextView.class);
    target.showCard = Utils.findRequiredViewAsType(source, R.id.showCard, "field 'showCard'", LinearLayout.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ArticleActivity target = this.target;
    // Because this.target is cleared right after this check, a second unbind call throws instead
    // of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.button = null;
    target.commentshare = null;
    target.title = null;
    target.plot = null;
    target.genre = null;
    target.status = null;
    target.runtime = null;
    target.episodes = null;
    target.progressbar = null;
    target.scrollView = null;
    target.ratebar = null;
    target.likes = null;
    target.adds = null;
    target.zineTitle = null;
    target.zineTitleAlt = null;
    target.showCard = null;
    target.divider = null;
    target.topBar = null;
  }
}
