/*
 * Shows one timeline episode as a swipeable FastAdapter card. bindView fills a reused ViewHolder
 * from the episode and loads the header image with Picasso. A watched episode is shown as caught
 * up: the information text and check icon are hidden. unbindView clears the texts and the holder's
 * references. The holder's click listeners work on the episode and callback that bindView stored
 * in it: the image opens the show overview, the check marks the episode watched and reports back
 * through IEpisodeChecked, and tapping the card opens a plot popup.
 */
package se.ja1984.twee;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.ISwipeable;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;
import com.squareup.picasso.Picasso;

import java.util.List;

import se.ja1984.twee.Activities.Services.PopupService;
import se.ja1984.twee.Activities.Services.ShowService;
import se.ja1984.twee.Activities.TraktBackgroundFragment;
import se.ja1984.twee.models.IEpisodeChecked;
import se.ja1984.twee.models.TimelineEpisode;
import se.ja1984.twee.utils.DatabaseHandler;

public class TimeLineItem extends AbstractItem<TimeLineItem, TimeLineItem.ViewHolder> implements ISwipeable<TimeLineItem, IItem> {
    public TimelineEpisode episode;
    public boolean swipeable = true;
    public int swipedDirection;
    /**
     * A single factory shared by every item; it builds holders through ItemFactory, which needs
     * ViewHolder's one-argument View constructor.
     */
    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new ItemFactory();
    private Context context;
    /**
     * Handed to each holder in bindView so its check button can report which series and position
     * were marked.
     */
    private IEpisodeChecked episodeChecked;

    public TimeLineItem(TimelineEpisode episode, Context context, IEpisodeChecked episodeChecked) {
        this.episode = episode;
        this.context = context;
        this.episodeChecked=episodeChecked;
    }

    @Override
    public boolean isSwipeable() {
        return swipeable;
    }

    @Override
    public TimeLineItem withIsSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
        return this;
    }

    public void setSwipedDirection(int swipedDirection) {
        this.swipedDirection = swipedDirection;
    }

    private Runnable swipedAction;

    public void setSwipedAction(Runnable action) {
        swipedAction = action;
    }

    @Override
    public void bindView(ViewHolder viewHolder, List<Object> payloads) {
        super.bindView(viewHolder, payloads);

        // isCaughtUp is just the episode's watched flag, so a watched card has no visible check
        // button to press.
        viewHolder.information.setVisibility(isCaughtUp(episode) ? View.GONE:View.VISIBLE);
        viewHolder.check.setVisibility(isCaughtUp(episode) ? View.GONE:View.VISIBLE);

        // The information string is parsed as HTML, so any markup in it is rendered rather than
        // shown as text.
        viewHolder.information.setText(Html.fromHtml(episode.getInformationWithoutTitle()));
        viewHolder.name.setText(isCaughtUp(episode) ? "You're all caught up" : episode.getTitle());
        viewHolder.show.setText(episode.getShowName());

        // The image is scaled to fill the image view and cropped around its centre. If loading
        // fails, the noimage drawable is shown.
        Picasso.with(context)
                .load(episode.getHeaderFull())
                .fit()
                .centerCrop()
                .error(R.drawable.noimage)
                .into(viewHolder.image);

        // Holders are recycled, so the listeners set once in the ViewHolder constructor read the
        // current episode and callback from these fields instead of capturing them.
        viewHolder.episode = episode;
        viewHolder.episodeChecked=episodeChecked;
    }

    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);
        // Image and visibility are left alone here because the next bindView sets both again.
        holder.name.setText(null);
        holder.information.setText(null);
        holder.show.setText(null);

        holder.episode = null;
        holder.episodeChecked=null;
    }

    @Override
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        return FACTORY;
    }


    /**
     * Wraps each inflated listitem_timeline_card view in a new holder.
     */
    protected static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        @Override
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }

    private Boolean isCaughtUp(TimelineEpisode episode){
        return episode.isWatched();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.listitem_timeline_card;
    }

    @Override
    public int getType() {
        // Type id the adapter uses to tell this kind of card apart from other item kinds.
        return R.id.timeline_swipable_item_id;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TimelineEpisode episode;

        @BindView(R.id.image) ImageView image;
        @BindView(R.id.information) TextView information;
        @BindView(R.id.name)TextView name;
        @BindView(R.id.show)TextView show;
        @BindView(R.id.check)ImageView check;
        @BindView(R.id.wrapper)LinearLayout wrapper;

        public IEpisodeChecked episodeChecked;

        public ViewHolder(View view) {
            super(view);

            // Fills the annotated view fields through the generated
            // TimeLineItem$ViewHolder_ViewBinding. The listeners below need those fields, so this
            // must come first.
            ButterKnife.bind(this,view);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), OverviewActivity.class);
                    intent.putExtra("SeriesId", episode.getSeriesId());
                    view.getContext().startActivity(intent);
                }
            });

            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at click time, so the callback receives the
                    // card's current position even after items above it have moved.
                    checkEpisode(view.getContext(), episode,getAdapterPosition(),true,true);
                }
            });

            wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The first dialog listener does nothing. The second calls
                    // ToggleEpisodeWatched with false for this episode, then runs checkEpisode.
                    new PopupService(wrapper.getContext(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DatabaseHandler.getInstance(wrapper.getContext()).ToggleEpisodeWatched( episode.getID() + "", false);
                            checkEpisode(wrapper.getContext(), episode,getAdapterPosition(),false,true);
                        }
                    }).displayPlotPopup(episode,true);
                }
            });
        }

        /**
         * Season and episode are strings turned into ints, e.g. "3" and "7" become 3 and 7. A
         * non-numeric value makes parseInt throw before anything is marked or reported. The series
         * id and position go to episodeChecked only after markEpisodeAsWatched returns.
         */
        private void checkEpisode(Context context, TimelineEpisode episode,int itemIndex, Boolean netCall,boolean itemIndexIsActualPosition){

            ShowService showService= new ShowService(context);
            showService.markEpisodeAsWatched( episode.getID() + "",episode.getSeriesId(), Integer.parseInt(episode.getSeason()),Integer.parseInt(episode.getEpisode()) ,true, new TraktBackgroundFragment());

            episodeChecked.checked(episode.getSeriesId(),itemIndex);
        }
    }
}
