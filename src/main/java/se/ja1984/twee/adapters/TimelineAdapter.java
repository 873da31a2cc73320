/*
 * Builds timeline list rows from TimelineEpisode entries, which are either section headers or
 * episode cards, and supports narrowing them by show name through a search filter. getView reuses
 * a recycled row's ViewHolder or inflates a separator or card layout chosen by the entry's Type,
 * then fills it. A click on the pinned header flips the shared collapsePinned flag, which hides
 * pinned cards on the next redraw. Marking an episode goes through ShowService, and then the
 * owning TimelineFragment is asked to reload. The episodes field holds the list on screen and is
 * swapped by SearchFilter, while baseEpisodes keeps the unfiltered list.
 */
package se.ja1984.twee.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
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

public class TimelineAdapter extends ArrayAdapter<TimelineEpisode> {
    /**
     * Created lazily by getFilter and then reused for every later filter request.
     */
    protected Filter showFilter;
    int resource;
    private final Context context;
    /**
     * The list that getCount, getItem and getView read. It starts as the very same list as
     * baseEpisodes and is replaced whenever the filter publishes results.
     */
    private ArrayList<TimelineEpisode> episodes;
    private ArrayList<TimelineEpisode> filteredEpisodes;
    /**
     * The unfiltered list that every filter pass starts from; the superclass was also given this
     * same list.
     */
    private final ArrayList<TimelineEpisode> baseEpisodes;
    /**
     * Starts from the value held in Utils and is flipped by a click on the pinned header, which
     * also stores the new value through Utils.setCollapsePinnedState.
     */
    private boolean collapsePinned = Utils.collapsePinned;
    private TimelineFragment _fragment;

    /**
     * Shown in brackets after the pinned header title while collapsed, so title T with 3 gives "T
     * (3)". Nothing in this class sets it, so it stays 0 unless the caller assigns it.
     */
    public int pinnedShows = 0;

    /**
     * The third argument is not read.
     */
    public TimelineAdapter(Context context, int textViewResourceId,  Object unused, ArrayList<TimelineEpisode> episodes, TimelineFragment fragment) {
        super(context, textViewResourceId, episodes);
        this.context = context;
        this.episodes = episodes;
        this.baseEpisodes = episodes;
        this.resource = textViewResourceId;
        _fragment = fragment;
    }

    @Override
    public int getViewTypeCount() {
        // There are two layouts, separator and card. ListView requires every view type to lie from
        // 0 up to this count minus one, so the Type values returned below must be 0 and 1.
        return 2;
    }

    // Size and items follow the currently filtered list
    @Override
    public int getCount() {
        return episodes.size();
    }

    @Override
    public TimelineEpisode getItem(int position) {
        return episodes.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Using Type as the view type means ListView only hands getView a recycled row that was
        // inflated for the same kind of entry.
        return getItem(position).Type;
    }

    @Override
    public View getView(final int pos, View v, ViewGroup parent) {
        final TimelineEpisode e = episodes.get(pos);
        ViewHolder holder;

        if (v != null) {
            // A recycled row carries its holder in the plain tag, which was set when the row was
            // inflated.
            holder = (ViewHolder) v.getTag();

        } else {
            // SECTION entries get the separator layout, and every other Type gets the card layout.
            v = View.inflate(context, getItem(pos).Type== TimelineEpisode.SECTION ? R.layout.listitem_hybridcard_separator : R.layout.listitem_timeline_card, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        }

        // The keyed tags are rewritten on every bind because a reused row may still hold the ID
        // and position of the entry it showed before.
        v.setTag(R.string.homeactivity_tag_id, e.getID());
        v.setTag(R.string.unwatched_tag_pos, pos);

        // Every entry whose Type is not ITEM is drawn as a header.
        if (e.Type != TimelineEpisode.ITEM) {

            if (holder.divider != null) {
                holder.divider.setText(e.getTitle());

            }

            // The arrow icon and the bracketed count both follow collapsePinned, so the header
            // shows the collapsed count only while its cards are hidden.
            if (e.HederType == TimelineEpisode.PINNED) {
                holder.divider.setCompoundDrawablesWithIntrinsicBounds(0, 0, collapsePinned ? R.drawable.ic_timeline_more : R.drawable.ic_timeline_less, 0);
                holder.divider.setText(collapsePinned ? e.getTitle() + " (" + pinnedShows + ")" : e.getTitle());
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The flipped state is saved first, then the local flag is flipped.
                        // notifyDataSetChanged then rebinds every row so pinned cards collapse or
                        // expand.
                        Utils.setCollapsePinnedState(context, !collapsePinned);
                        collapsePinned = !collapsePinned;
                        notifyDataSetChanged();

                    }


                });

            }

        } else {

            // A collapsed pinned card stays in the list with height 1 and GONE rather than being
            // removed, so positions and getCount do not change.
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, collapsePinned && e.getIsPinned() ? 1 : AbsListView.LayoutParams.WRAP_CONTENT));
            v.setVisibility((collapsePinned && e.getIsPinned()) ? View.GONE : View.VISIBLE);
            // Here isCaughtUp is just isWatched, so any watched card hides its information and
            // check button and shows the caught-up text in place of its title.
            holder.information.setVisibility(isCaughtUp(e) ? View.GONE : View.VISIBLE);
            holder.check.setVisibility(isCaughtUp(e) ? View.GONE : View.VISIBLE);
            holder.information.setText(Html.fromHtml(e.getInformationWithoutTitle()));
            holder.name.setText(isCaughtUp(e) ? "You're all caught up" : e.getTitle());
            holder.show.setText(e.getShowName());

            // The header image is scaled to fill the image view and cropped to its center, with
            // the noimage drawable shown on error.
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

                    // pos is the position captured when the row was bound, and checkEpisode looks
                    // it up again in the current list.
                    checkEpisode(pos, true, true);

                }
            });

            holder.wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup gets two button listeners. The first does nothing; the second acts
                    // only on entries that are not caught up.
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
                            Boolean watched = false;
                            // The database is toggled with false before checkEpisode runs the
                            // ShowService call.
                            DatabaseHandler.getInstance(context).ToggleEpisodeWatched(e.getID() + "", watched);
                            checkEpisode(pos, watched, true);
                        }
                    }).displayPlotPopup(e, true);

                }
            });

        }

        return v;

    }

    public Filter getFilter() {
        // Lazy creation keeps one filter instance for the adapter's lifetime.
        if (showFilter == null) {
            showFilter = new SearchFilter();
        }

        return showFilter;
    }

    class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();
            // A null or empty constraint returns the base list itself, which clears any earlier
            // filtering.
            if (constraint != null && constraint.length() != 0) {

                // A new list is built on each pass rather than clearing the old one.
                filteredEpisodes = new ArrayList<TimelineEpisode>();

                for (TimelineEpisode p : baseEpisodes) {

                    // Headers always pass. A card passes when its show name contains the
                    // constraint, ignoring case, so "wire" keeps a card for "The Wire". A header
                    // stays even when no card under it matches.
                    if ((p.Type != TimelineEpisode.ITEM) || p.getShowName().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filteredEpisodes.add(p);
                    }

                }

                filterResults.values = filteredEpisodes;
                filterResults.count = filteredEpisodes.size();

            } else {

                filterResults.values = baseEpisodes;
                filterResults.count = baseEpisodes.size();

            }
            return filterResults;

        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // A count of 0 means no entry passed, not even a header. An empty list is then
            // installed so getCount returns 0.
            if (results.count == 0) {
                episodes = new ArrayList<TimelineEpisode>();
                notifyDataSetChanged();
            } else {
                // Otherwise episodes points at the result list itself, which is baseEpisodes when
                // the constraint was empty.
                episodes = (ArrayList<TimelineEpisode>) results.values;
                notifyDataSetChanged();
            }

        }

    }

    /**
     * Every field is optional because one holder serves both the separator and card layouts. A
     * view that is absent from the inflated layout leaves its field null.
     */
    static class ViewHolder {
        @Nullable @BindView(R.id.title) TextView divider;
        @Nullable @BindView(R.id.show) TextView show;
        @Nullable @BindView(R.id.information) TextView information;
        @Nullable @BindView(R.id.name) TextView name;
        @Nullable @BindView(R.id.check) ImageView check;
        @Nullable @BindView(R.id.image) ImageView image;
        @Nullable @BindView(R.id.wrapper) LinearLayout wrapper;



        public ViewHolder(View view) {
            // ButterKnife fills the fields through the matching
            // TimelineAdapter$ViewHolder_ViewBinding class.
            ButterKnife.bind(this, view);
        }
    }


    /**
     * Reads the ID, series, season and episode of the entry at pos in the current list. Season and
     * episode are parsed as ints, so a non-numeric string throws NumberFormatException. Watched is
     * always passed as true, and the watched and showfilters parameters are not read. The fragment
     * then reloads its data.
     */
    private void checkEpisode(int pos, Boolean watched, boolean showfilters) {


        (new ShowService(context)).markEpisodeAsWatched(episodes.get(pos).getID() + "", episodes.get(pos).getSeriesId(), Integer.parseInt(episodes.get(pos).getSeason()), Integer.parseInt(episodes.get(pos).getEpisode()), true, new TraktBackgroundFragment());
        _fragment.reloadData();

    }



    /**
     * A card counts as caught up when its episode is marked watched.
     */
    private Boolean isCaughtUp(TimelineEpisode episode) {
        return episode.isWatched();
    }

}
