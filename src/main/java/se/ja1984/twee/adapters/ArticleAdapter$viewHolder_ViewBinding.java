/*
 * Finds the ten views of an article card under a given root view and stores them in an
 * ArticleAdapter.viewHolder, and can null them again through unbind. It runs once per newly
 * inflated card, reached through ButterKnife.bind in the holder's constructor.
 */
package se.ja1984.twee.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.ja1984.twee.R;
import se.ja1984.twee.utils.RoundedImageView;

public class ArticleAdapter$viewHolder_ViewBinding implements Unbinder {
  private ArticleAdapter.viewHolder target;

  @UiThread
  public ArticleAdapter$viewHolder_ViewBinding(ArticleAdapter.viewHolder target, View source) {
    this.target = target;

    // Every lookup is required and typed. A missing id or a view of another class throws at bind
    // time, with the quoted field name in the message.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.posted = Utils.findRequiredViewAsType(source, R.id.posted, "field 'posted'", TextView.class);
    target.preamble = Utils.findRequiredViewAsType(source, R.id.preamble, "field 'preamble'", TextView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.spoilerWarning = Utils.findRequiredViewAsType(source, R.id.spoilerWarning, "field 'spoilerWarning'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.imageWrapper = Utils.findRequiredViewAsType(source, R.id.imageWrapper, "field 'imageWrapper'", RelativeLayout.class);
    // authorImage must be the app's own RoundedImageView class, not just any ImageView.
    target.authorImage = Utils.findRequiredViewAsType(source, R.id.authorImage, "field 'authorImage'", RoundedImageView.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
    // The card root with id card_view is stored under the field name wrapper.
    target.wrapper = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'wrapper'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ArticleAdapter.viewHolder target = this.target;
    // The target is read and then cleared before any field is touched, so calling unbind twice
    // throws rather than repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.posted = null;
    target.preamble = null;
    target.text = null;
    target.spoilerWarning = null;
    target.image = null;
    target.imageWrapper = null;
    target.authorImage = null;
    target.author = null;
    target.wrapper = null;
  }
}
