/*
 * Binds each view of a timeline card's ViewHolder by id and clears them again on reset. Every
 * lookup is optional, so a layout without one of these ids leaves that field null rather than
 * failing. The title view is stored in the field named divider.
 */
package se.ja1984.twee.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import se.ja1984.twee.R;

public class TimelineListItem$ViewHolder$$ViewInjector {
  /**
   * Each id is looked up in source and cast to the field's widget type: TextView for title, show,
   * information and name, ImageView for check and image, and LinearLayout for wrapper.
   */
  public static void inject(ButterKnife.Finder finder, final TimelineListItem.ViewHolder target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.title);
    target.divider = (TextView) view;
    view = finder.findOptionalView(source, R.id.show);
    target.show = (TextView) view;
    view = finder.findOptionalView(source, R.id.information);
    target.information = (TextView) view;
    view = finder.findOptionalView(source, R.id.name);
    target.name = (TextView) view;
    view = finder.findOptionalView(source, R.id.check);
    target.check = (ImageView) view;
    view = finder.findOptionalView(source, R.id.image);
    target.image = (ImageView) view;
    view = finder.findOptionalView(source, R.id.wrapper);
    target.wrapper = (LinearLayout) view;
  }

  /**
   * Clears every bound view reference so the holder no longer refers to the views.
   */
  public static void reset(TimelineListItem.ViewHolder target) {
    target.divider = null;
    target.show = null;
    target.information = null;
    target.name = null;
    target.check = null;
    target.image = null;
    target.wrapper = null;
  }
}
