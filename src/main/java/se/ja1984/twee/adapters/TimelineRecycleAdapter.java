/*
 * Renders timeline headers and episode cards from one fixed list of TimelineEpisode entries,
 * without a search filter. Count and item lookup come from ArrayAdapter over the same list.
 * getView reuses or inflates a separator or card layout by Type, then binds text, the header image
 * and click actions. The pinned header flips collapsePinned and redraws all rows. Marking or
 * unmarking an episode goes through ShowService and then reloads the owning TimelineFragment.
 */
package se.ja1984.twee.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import se.ja1984.twee.Activities.MainActivity.TimelineFragment;
import se.ja1984.twee.Activities.Services.PopupService;
import se.ja1984.twee.Activities.Services.ShowService;
import se.ja1984.twee.Activities.TraktBackgroundFragment;
import se.ja1984.twee.OverviewActivity;
import se.ja1984.twee.R;
import se.ja1984.twee.models.TimelineEpisode;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.Utils;

public class TimelineRecycleAdapter extends ArrayAdapter<TimelineEpisode> {
    int resource;
    private final Context context;
    /**
     * The superclass holds this same list, so ArrayAdapter's getCount and getItem agree with
     * episodes.get in getView.
     */
    private final ArrayList<TimelineEpisode> episodes;
    private boolean collapsePinned = Utils.collapsePinned;
    private TimelineFragment _fragment;

    /**
     * Appears as "T (n)" after the pinned header title T while collapsed. Nothing in this class
     * sets it, so it stays 0 unless the caller assigns it.
     */
    public int pinnedShows = 0;

    /**
     * The third argument is not read.
     */
    public TimelineRecycleAdapter(Context context, int textViewResourceId,  Object unused, ArrayList<TimelineEpisode> episodes, TimelineFragment fragment) {
        super(context, textViewResourceId, episodes);
        this.context = context;
        this.episodes = episodes;
        this.resource = textViewResourceId;
        _fragment = fragment;
    }


    @Override
    public int getItemViewType(int position) {
        // Type is the view type, so ListView only recycles rows between entries of the same kind,
        // and getViewTypeCount returns 2 to match.
        return getItem(position).Type;
    }

    @Override
    public View getView(final int pos, View v, ViewGroup parent) {
        final TimelineEpisode e = episodes.get(pos);
        ViewHolder holder;

        if (v != null) {
            holder = (ViewHolder) v.getTag();

        } else {
            // SECTION entries get the separator layout, and every other Type gets the card layout.
            v = View.inflate(context, getItem(pos).Type== TimelineEpisode.SECTION ? R.layout.listitem_hybridcard_separator : R.layout.listitem_timeline_card, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        }

        // Rewritten on each bind because a recycled row may still carry the previous entry's ID
        // and position.
        v.setTag(R.string.homeactivity_tag_id, e.getID());
        v.setTag(R.string.unwatched_tag_pos, pos);

        if (e.Type != TimelineEpisode.ITEM) {

            if (holder.divider != null) {
                holder.divider.setText(e.getTitle());

            }

            // The arrow icon and the bracketed count follow collapsePinned.
            if (e.HederType == TimelineEpisode.PINNED) {
                holder.divider.setCompoundDrawablesWithIntrinsicBounds(0, 0, collapsePinned ? R.drawable.ic_timeline_more : R.drawable.ic_timeline_less, 0);
                holder.divider.setText(collapsePinned ? e.getTitle() + " (" + pinnedShows + ")" : e.getTitle());
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The state is stored first, then the local flag flips, then every row
                        // rebinds so pinned cards hide or show.
                        Utils.setCollapsePinnedState(context, !collapsePinned);
                        collapsePinned = !collapsePinned;
                        notifyDataSetChanged();

                    }


                });

            } else {
                // Non-pinned headers clear the icon and the click listener, because a recycled
                // header row may still carry the pinned header's ones.
                holder.divider.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                v.setOnClickListener(null);
            }

        } else {

            // A collapsed pinned card keeps its slot with height 1 and GONE, so positions stay
            // stable.
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, collapsePinned && e.getIsPinned() ? 1 : AbsListView.LayoutParams.WRAP_CONTENT));
            v.setVisibility((collapsePinned && e.getIsPinned()) ? View.GONE : View.VISIBLE);
            // Caught up here means both watched and pinned, so an ordinary watched card still
            // shows its information and check button.
            holder.information.setVisibility(isCaughtUp(e) ? View.GONE : View.VISIBLE);
            holder.check.setVisibility(isCaughtUp(e) ? View.GONE : View.VISIBLE);
            holder.information.setText(Html.fromHtml(e.getInformationWithoutTitle()));
            holder.name.setText(isCaughtUp(e) ? "You're all caught up" : e.getTitle());
            holder.show.setText(e.getShowName());

            // Logs the header image URL under the tag "Url" on every bind.
            Log.d("Url", e.getHeaderFull() + "");

            Picasso.with(context)
                    .load(e.getHeaderFull())
                    .fit()
                    .centerCrop()
                    .error(R.drawable.noimage)
                    .into(holder.image);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, OverviewActivity.class);
                    i.putExtra("SeriesId", e.getSeriesId());
                    context.startActivity(i);

                }
            });

            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The check button marks the entry at the bound position as watched.
                    checkEpisode(pos, true, true);

                }
            });

            holder.wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PopupService(context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A caught-up card holds no episode to mark.
                            if (isCaughtUp(e))
                                return;
                            // Flips the watched state. A pinned watched card has already returned
                            // above, so an unpinned watched card becomes unwatched and an
                            // unwatched card becomes watched.
                            Boolean watched = !e.isWatched();
                            DatabaseHandler.getInstance(context).ToggleEpisodeWatched(e.getID() + "", watched);
                            checkEpisode(pos, watched, true);
                        }
                    }).displayPlotPopup(e, true);

                }
            });

        }

        return v;

    }

    static class ViewHolder {
        @Nullable @BindView(R.id.title) TextView divider;
        @Nullable @BindView(R.id.show) TextView show;
        @Nullable @BindView(R.id.information) TextView information;
        @Nullable @BindView(R.id.name) TextView name;
        @Nullable @BindView(R.id.check) ImageView check;
        @Nullable @BindView(R.id.image) ImageView image;
        @Nullable @BindView(R.id.wrapper) LinearLayout wrapper;



        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


    /**
     * Unlike a fixed flag, the given watched value is passed on to ShowService. Season and episode
     * must parse as ints, and the fragment reloads afterwards.
     */
    private void checkEpisode(int pos, Boolean watched, boolean showfilters) {


        (new ShowService(context)).markEpisodeAsWatched(episodes.get(pos).getID() + "", episodes.get(pos).getSeriesId(), Integer.parseInt(episodes.get(pos).getSeason()), Integer.parseInt(episodes.get(pos).getEpisode()), watched, new TraktBackgroundFragment());
        _fragment.reloadData();

    }

    /**
     * Scans from the start of the list and stops at the first entry that is not pinned. It finds
     * an ID only among the leading run of pinned entries, so for a list of pinned 5, unpinned 7,
     * pinned 9, asking for 9 returns null.
     */
    private TimelineEpisode getPinnedCard(int id) {

        for (TimelineEpisode episode : this.episodes) {

            if (!episode.getIsPinned()) {
                return null;
            }

            if (episode.getID() == id) {
                return episode;
            }
        }
        return null;
    }


    private Boolean isCaughtUp(TimelineEpisode episode) {
        // A card is caught up only when it is both watched and pinned.
        return episode.isWatched() && episode.getIsPinned();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

}
