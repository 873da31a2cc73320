/*
 * A ListView adapter that shows search results with a title and, when the row layout has them, an
 * image, a plot excerpt, extra details and controls for adding the show. Every add path goes
 * through saveShow. It sets collectionStatus to 1, redraws, and passes the show to the
 * AddShowListener. The ISaveComplete callback then sets 2 on success or 0 on an error message and
 * redraws again. getView reads collectionStatus to choose which of three status panels is visible.
 * Rows are recycled, with the holder kept in the row's tag.
 */
package se.ja1984.twee.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import se.ja1984.twee.Activities.Interfaces.AddShowListener;
import se.ja1984.twee.Activities.Interfaces.ISaveComplete;
import se.ja1984.twee.OverviewActivity;
import se.ja1984.twee.R;
import se.ja1984.twee.dto.TraktSearchResult;
import se.ja1984.twee.utils.Keys;
import se.ja1984.twee.utils.Utils;

public class SearchAdapter extends ArrayAdapter<TraktSearchResult> {
    int resource;
    private final Context _context;
    /**
     * The same list given to the ArrayAdapter superclass; getView reads it directly by position.
     */
    private final List<TraktSearchResult> shows;
    private ArrayList<Boolean> _inCollection;
    private AddShowListener _callback;


    public SearchAdapter(Context context, int resource, List<TraktSearchResult> shows, AddShowListener addShowLIstener) {
        super(context, resource, shows);
        _context = context;
        this.resource = resource;
        this.shows = shows;
        this._inCollection = new ArrayList<>();
        this._callback = addShowLIstener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final TraktSearchResult show = shows.get(position);
        final viewHolder holder;

        // A new row is inflated and bound only when no recycled view is offered; otherwise the
        // holder stored in its tag is reused.
        if (convertView == null) {

            convertView = View.inflate(_context, resource, null);
            holder = new viewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        holder.showName.setText(show.title);
        holder.showName.setSelected(true);

        if (holder.image != null) {
            // Loads the show's fanart into the image and falls back to the noimage drawable on
            // error.
            Picasso.with(_context).load(show.images.fanart).error(R.drawable.noimage).into(holder.image);
        }

        if (holder.showPlot != null) {
            holder.showPlot.setText(getPlot(show.overview));
        }

        if (holder.goToShow != null) {
            holder.goToShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(_context, OverviewActivity.class);

                    // The detail screen receives the show's tvdb_id under the "SeriesId" key.
                    i.putExtra("SeriesId", show.tvdb_id);

                    _context.startActivity(i);
                }
            });
        }


        if (holder.openMenu != null) {
            holder.openMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(_context, holder.openMenu);

                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.popup_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Status is set to adding before the switch, even for a menu item no
                            // case handles; saveShow sets it again for the handled ones.
                            shows.get(position).collectionStatus = 1;
                            switch (item.getItemId()) {
                                case R.id.action_addandcheckall:
                                    // Only this option adds the show with every episode marked
                                    // watched; the others add it unwatched to the archive or the
                                    // watchlist.
                                    saveShow(shows.get(position), true, Keys.LIST_MYSHOWS);
                                    break;
                                case R.id.action_addtoarchive:
                                    saveShow(shows.get(position), false, Keys.LIST_ARCHIVE);
                                    break;
                                case R.id.action_addtowatchlist:
                                    saveShow(shows.get(position), false, Keys.LIST_WATCHLIST);
                                    break;
                            }
                            return true;
                        }
                    });

                    popup.show();
                }
            });
        }

        // Layouts with an add button use it; otherwise a tap anywhere on the row adds the show to
        // My Shows.
        if (holder.buttonAdd != null) {
            holder.buttonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveShow(shows.get(position), false, Keys.LIST_MYSHOWS);
                }
            });
        } else {
            holder.wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveShow(shows.get(position), false, Keys.LIST_MYSHOWS);
                }
            });
        }

        // Status 2 means in the collection, 1 means adding, and any other value means not added.
        if (show.collectionStatus == 2) {
            // These three panels are used without null checks, so any layout used with this
            // adapter needs all three.
            holder.adding.setVisibility(View.GONE);
            holder.addToCollectionView.setVisibility(View.GONE);
            holder.inCollectionView.setVisibility(View.VISIBLE);
        } else if (show.collectionStatus == 1) {
            holder.inCollectionView.setVisibility(View.GONE);
            holder.addToCollectionView.setVisibility(View.GONE);
            holder.adding.setVisibility(View.VISIBLE);
        } else {
            holder.adding.setVisibility(View.GONE);
            holder.inCollectionView.setVisibility(View.GONE);
            holder.addToCollectionView.setVisibility(View.VISIBLE);
        }

        // Example: year 2011, runtime 60 and status "Ended" give "2011 - 60 min - Ended"; with an
        // empty status the text is "2011 - 60 min".
        String extraInformation = "" + show.year;
        extraInformation += " - " + show.runtime + " min";

        if (!Utils.StringIsNullOrEmpty(show.status))
            extraInformation += " - " + show.status;

        if (holder.extraInformation != null) {
            holder.extraInformation.setText(extraInformation);
        }

        // Keyed tags store show details on the row for other code to read from the view, without
        // clashing with the holder in the plain tag.
        convertView.setTag(R.string.homeactivity_tag_seriesid, show.tvdb_id);
        convertView.setTag(R.string.TAG_AIRTIME, show.air_time);
        convertView.setTag(R.string.TAG_RUNTIME, show.runtime);
        convertView.setTag(R.string.TAG_NETWORK, show.network);
        convertView.setTag(R.string.TAG_COUNTRY, show.country);

        // With a translucent navigation bar, the last row gets bottom padding equal to the bar
        // height; other rows are reset to 0 because a recycled view may still carry that padding.
        if (Utils.translucentNavbar) {
            if (getCount() - 1 == position)
                convertView.setPadding(0, 0, 0, Utils.navBarHeight);
            else
                convertView.setPadding(0, 0, 0, 0);
        }

        return convertView;

    }

    private void saveShow(final TraktSearchResult show, boolean markAllAsWatched, String collectionType) {
        // The adding state is shown at once, before the save completes.
        show.collectionStatus = 1;
        notifyDataSetChanged();
        _callback.onAddShow(show.tvdb_id, show.country, markAllAsWatched, collectionType, new ISaveComplete() {
            @Override
            public void done(String msg) {
                // A null or empty message counts as success; any message returns the show to the
                // not-added state.
                if (Utils.StringIsNullOrEmpty(msg))
                    show.collectionStatus = 2;
                else
                    show.collectionStatus = 0;

                notifyDataSetChanged();
            }
        });
    }

    /**
     * Null becomes an empty string; a 300-character overview becomes its first 250 characters plus
     * "...", which makes 253 characters.
     */
    private String getPlot(String overview) {
        if (overview == null)
            return "";

        if (overview.length() > 250)
            return overview.substring(0, 250) + "...";

        return overview;
    }

    /**
     * Row view holder filled by the generated binding; showName is required and every other view
     * may be null.
     */
    static class viewHolder {
        @BindView(R.id.txtShowName)
        TextView showName;

        @Nullable
        @BindView(R.id.lnrInCollection)
        LinearLayout inCollectionView;

        @Nullable
        @BindView(R.id.lnrAdding)
        LinearLayout adding;

        @Nullable
        @BindView(R.id.lnraddToCollection)
        RelativeLayout addToCollectionView;

        @Nullable
        @BindView(R.id.btn_add)
        Button buttonAdd;

        @Nullable
        @BindView(R.id.txtShowPlot)
        TextView showPlot;

        @Nullable
        @BindView(R.id.txtExtraInformation)
        TextView extraInformation;

        @Nullable
        @BindView(R.id.showImage)
        ImageView image;

        @Nullable
        @BindView(R.id.btn_goto_show)
        Button goToShow;

        @Nullable
        @BindView(R.id.wrapper)
        FrameLayout wrapper;

        @Nullable
        @BindView(R.id.open_menu)
        ImageView openMenu;

        /**
         * Fills the annotated fields from the row view.
         */
        public viewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
