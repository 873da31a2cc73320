/*
 * Connects AboutFragment's two view fields to views in the inflated layout and clears them again
 * on unbind; each lookup fails if the id is missing or the view has another type.
 */
package se.ja1984.twee.Activities.About;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.ja1984.twee.R;

public class AboutFragment_ViewBinding implements Unbinder {
  private AboutFragment target;

  @UiThread
  public AboutFragment_ViewBinding(AboutFragment target, View source) {
    this.target = target;

    target.polPro = Utils.findRequiredViewAsType(source, R.id.lnrPolPro, "field 'polPro'", LinearLayout.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.imageView1, "field 'logo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutFragment target = this.target;
    // A second unbind throws, because target is set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.polPro = null;
    target.logo = null;
  }
}
