/*
 * Shows trending Trakt shows as rows with a title, a shortened plot and a fanart image. getView
 * inflates the given layout once per row and caches four of its views in a viewHolder kept in the
 * plain tag, then binds text and loads the image on every call. The row also gets keyed tags for
 * the tvdb id, network and runtime. The add-to-collection click only writes a debug log.
 */
package se.ja1984.twee.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import se.ja1984.twee.R;
import se.ja1984.twee.dto.TraktShow;

public class TrendingAdapter extends ArrayAdapter<TraktShow> {

    private final Context _context;
    int resource;
    private final List<TraktShow> shows;
    /**
     * Filled only by checkIfShowIsInCollection.
     */
    private ArrayList<Boolean> _inCollection;

    public TrendingAdapter(Context context, int textViewResourceId,
            List<TraktShow> shows) {
        super(context, textViewResourceId, shows);
        this._context = context;
        this.resource = textViewResourceId;
        this.shows = shows;
        this._inCollection = new ArrayList<>();


    }

    /**
     * Appends one flag per show in list order without clearing first, so each call adds
     * shows.size() more entries.
     */
    private void checkIfShowIsInCollection(){

        for (TraktShow show : this.shows) {
            this._inCollection.add(show.inCollection);
        }

    }



    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        final TraktShow show = shows.get(position);
        viewHolder holder;

        if (v == null) {

            v = View.inflate(_context, resource, null);
            holder = new viewHolder();
            holder.image = (ImageView) v.findViewById(R.id.imgShowImage);
            holder.showName = (TextView) v.findViewById(R.id.txtShowName);
            holder.addToCollectionButton = (TextView) v.findViewById(R.id.btnAddToCollection);
            holder.showPlot = (TextView) v.findViewById(R.id.txtShowPlot);


            v.setTag(holder);

        } else {
            holder = ((viewHolder) v.getTag());
        }

        holder.showName.setText(show.title);
        // Selecting the title is what lets a marquee-ellipsized TextView scroll.
        holder.showName.setSelected(true);
        holder.showPlot.setText(getPlot(show.overview));

        holder.addToCollectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("Test", "Japp");
            }
        });

        // Keyed tags let code holding only the row view read the show's tvdb id, network and
        // runtime.
        v.setTag(R.string.homeactivity_tag_seriesid, show.tvdb_id);
        v.setTag(R.string.TAG_NETWORK, show.network);
        v.setTag(R.string.TAG_RUNTIME, show.runtime);

        // Any image-loading exception, such as a null images object, is printed and the row shows
        // the noimage drawable.
        try {
            Picasso.with(_context).load(show.images.fanart).error(R.drawable.noimage).fit().centerCrop().into(holder.image);
        } catch (Exception e) {
            e.printStackTrace();
            Picasso.with(_context).load(R.drawable.noimage).into(holder.image);
        }

        return v;
    }

    private String getPlot(String plot) {
        // A plot longer than 250 characters is cut to its first 250 with "..." added, so 300
        // characters become 253. A null overview throws NullPointerException.
        return plot.length() > 250 ? plot.substring(0, 250) + "..." : plot;
    }

    /**
     * Only showName, addToCollectionButton, showPlot and image are filled by getView; the other
     * fields stay null.
     */
    static class viewHolder {
        TextView showName;
        TextView addToCollectionButton;
        TextView showNetwork;
        TextView showAirDay;
        View separator;
        TextView showCountry;
        TextView showPlot;
        ImageView image;
        String seriesId;
        TextView inCollection;

        TextView addToCollectionText;
    }


}
