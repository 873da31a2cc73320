/*
 * Binds the six annotated views of a HeaderFragment from its inflated layout by id, and clears
 * them again on unbind. Each lookup throws if the id is missing or points to another view type,
 * naming the field in the message. unbind works once per binding; a second call throws
 * IllegalStateException.
 */
package se.ja1984.twee.Activities.Image;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melnykov.fab.FloatingActionButton;

import se.ja1984.twee.R;

public class HeaderFragment_ViewBinding implements Unbinder {
  private HeaderFragment target;

  @UiThread
  public HeaderFragment_ViewBinding(HeaderFragment target, View source) {
    this.target = target;

    target.images = Utils.findRequiredViewAsType(source, R.id.images, "field 'images'", GridView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", LinearLayout.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.empty, "field 'emptyText'", TextView.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeaderFragment target = this.target;
    // target is nulled first, so a repeated unbind is caught here and the binding no longer holds
    // the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.images = null;
    target.image = null;
    target.progressBar = null;
    target.emptyView = null;
    target.emptyText = null;
    target.fab = null;
  }
}
