/*
 * Binds the fragment's episodes field to the view with id recyclerView, which must be present, and
 * clears that field again on reset.
 */
package se.ja1984.twee.Activities.MainActivity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import se.ja1984.twee.R;

public class NewTimelineFragment$$ViewInjector {
  /**
   * Looks up the required view in source, with the description used to report which field could
   * not be bound, and stores it cast to RecyclerView.
   */
  public static void inject(ButterKnife.Finder finder, final se.ja1984.twee.Activities.MainActivity.NewTimelineFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'episodes'");
    target.episodes = (RecyclerView) view;
  }

  public static void reset(se.ja1984.twee.Activities.MainActivity.NewTimelineFragment target) {
    target.episodes = null;
  }
}
