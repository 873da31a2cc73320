/*
 * ButterKnife binder for PosterFragment: the constructor finds each @BindView field's view in the
 * inflated layout by id and assigns it, and unbind releases those views. The fragment gets one
 * through ButterKnife.bind in onCreateView.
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

public class PosterFragment_ViewBinding implements Unbinder {

    private PosterFragment target;

    @UiThread
    public PosterFragment_ViewBinding(PosterFragment target, View source) {
        this.target = target;

        // Each lookup fails with the given field description when the view is missing or of
        // another type, so a layout change shows up at bind time.
        target.images = Utils.findRequiredViewAsType(source, R.id.images, "field 'images'", GridView.class);
        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
        target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", LinearLayout.class);
        target.emptyText = Utils.findRequiredViewAsType(source, R.id.empty, "field 'emptyText'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        // Clearing target first makes a second unbind throw instead of silently doing nothing.
        PosterFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the fields stops the fragment from holding the views after its layout is gone.
        target.images = null;
        target.image = null;
        target.fab = null;
        target.progressBar = null;
        target.emptyView = null;
        target.emptyText = null;
    }
}
