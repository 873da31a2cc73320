/*
 * Butter Knife binding that assigns OverviewActivity's view fields from a root view and clears
 * them in unbind. Required lookups fail when a view is missing, while optional ones leave the
 * field null.
 */
package se.ja1984.twee;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.astuetz.PagerSlidingTabStrip;
import com.github.florent37.materialviewpager.MaterialViewPager;

public class OverviewActivity_ViewBinding implements Unbinder {
  private OverviewActivity target;

  @UiThread
  public OverviewActivity_ViewBinding(OverviewActivity target) {
    // Uses the window's decor view as the root, so ids anywhere in the activity layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OverviewActivity_ViewBinding(OverviewActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or has another type; viewPager and
    // logoWrapper use the optional form instead.
    target.header = Utils.findRequiredViewAsType(source, R.id.materialviewpager_imageHeader, "field 'header'", ImageView.class);
    target.viewPager = Utils.findOptionalViewAsType(source, R.id.materialViewPager, "field 'viewPager'", MaterialViewPager.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.materialviewpager_pagerTitleStrip, "field 'tabs'", PagerSlidingTabStrip.class);
    target.show = Utils.findRequiredViewAsType(source, R.id.logo_white, "field 'show'", TextView.class);
    target.logoWrapper = Utils.findOptionalViewAsType(source, R.id.logoContainer, "field 'logoWrapper'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OverviewActivity target = this.target;
    // The target is cleared before the fields, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.header = null;
    target.viewPager = null;
    target.tabs = null;
    target.show = null;
    target.logoWrapper = null;
  }
}
