/*
 * Turns one TimelineEpisode into a FastAdapter row that shows only its title in the separator
 * layout. FastAdapter inflates getLayoutRes, builds the holder through the shared static FACTORY,
 * which looks the title view up once, and then calls bindView to copy the episode's title into it.
 * Swiping is only a flag: withIsSwipeable sets it and isSwipeable reports it, and it starts false.
 */
package se.ja1984.twee;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.ISwipeable;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;

import java.util.List;

import se.ja1984.twee.models.TimelineEpisode;

/**
 * FastAdapter item for a section header of the timeline (a separator TimelineEpisode, Type 1): its
 * title in the separator row.
 */
public class TimeLineHeaderItem extends AbstractItem<TimeLineHeaderItem, TimeLineHeaderItem.ViewHolder> implements ISwipeable<TimeLineHeaderItem, IItem> {
    public TimelineEpisode episode;
    public boolean swipeable = false;
    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new ItemFactory();

    public TimeLineHeaderItem(TimelineEpisode episode) {
        this.episode = episode;
    }

    @Override
    public boolean isSwipeable() {
        return swipeable;
    }

    @Override
    public TimeLineHeaderItem withIsSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
        // Returns this so the call can be chained while the item is built.
        return this;
    }

    @Override
    public void bindView(ViewHolder viewHolder, List<Object> payloads) {
        // Lets AbstractItem apply its base state to the row before the title is set.
        super.bindView(viewHolder, payloads);
        viewHolder.title.setText(episode.getTitle());
    }

    @Override
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        return FACTORY;
    }

    protected static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        @Override
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.listitem_hybridcard_separator;
    }

    @Override
    public int getType() {
        // FastAdapter gives the row this value as its RecyclerView view type, and rows of equal
        // type may reuse each other's holders, so any item returning the same id needs a
        // compatible layout.
        return R.id.timeline_item_id;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
        }
    }
}
