/*
 * Connects a SearchAdapter.viewHolder's fields to views in a row layout and clears them again.
 * txtShowName is required, so a layout without it fails. Every other view is optional and left
 * null when the layout lacks it, which is why SearchAdapter null-checks most fields. unbind nulls
 * every field and works once; a second call throws IllegalStateException.
 */
package se.ja1984.twee.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.ja1984.twee.R;

public class SearchAdapter$viewHolder_ViewBinding implements Unbinder {
  private SearchAdapter.viewHolder target;

  @UiThread
  public SearchAdapter$viewHolder_ViewBinding(SearchAdapter.viewHolder target, View source) {
    this.target = target;

    // Required lookup: if the view is absent or of another type, it fails with an error that names
    // the field.
    target.showName = Utils.findRequiredViewAsType(source, R.id.txtShowName, "field 'showName'", TextView.class);
    // Optional lookups return null instead of failing, so one holder class can serve several row
    // layouts.
    target.inCollectionView = Utils.findOptionalViewAsType(source, R.id.lnrInCollection, "field 'inCollectionView'", LinearLayout.class);
    target.adding = Utils.findOptionalViewAsType(source, R.id.lnrAdding, "field 'adding'", LinearLayout.class);
    target.addToCollectionView = Utils.findOptionalViewAsType(source, R.id.lnraddToCollection, "field 'addToCollectionView'", RelativeLayout.class);
    target.buttonAdd = Utils.findOptionalViewAsType(source, R.id.btn_add, "field 'buttonAdd'", Button.class);
    target.showPlot = Utils.findOptionalViewAsType(source, R.id.txtShowPlot, "field 'showPlot'", TextView.class);
    target.extraInformation = Utils.findOptionalViewAsType(source, R.id.txtExtraInformation, "field 'extraInformation'", TextView.class);
    target.image = Utils.findOptionalViewAsType(source, R.id.showImage, "field 'image'", ImageView.class);
    target.goToShow = Utils.findOptionalViewAsType(source, R.id.btn_goto_show, "field 'goToShow'", Button.class);
    target.wrapper = Utils.findOptionalViewAsType(source, R.id.wrapper, "field 'wrapper'", FrameLayout.class);
    target.openMenu = Utils.findOptionalViewAsType(source, R.id.open_menu, "field 'openMenu'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchAdapter.viewHolder target = this.target;
    // A null target marks the bindings as already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so a repeated unbind throws instead of reaching
    // the now-empty holder.
    this.target = null;

    target.showName = null;
    target.inCollectionView = null;
    target.adding = null;
    target.addToCollectionView = null;
    target.buttonAdd = null;
    target.showPlot = null;
    target.extraInformation = null;
    target.image = null;
    target.goToShow = null;
    target.wrapper = null;
    target.openMenu = null;
  }
}
