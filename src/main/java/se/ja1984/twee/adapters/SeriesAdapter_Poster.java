/*
 * Poster form of SeriesAdapter. It keeps the parent's lists, filters and rounded transform but
 * binds only a poster image, the watched progress and the next-unwatched text. It declares its own
 * viewHolder, which shadows the parent's inside this class, so its rows carry only these fields.
 * It has no mark button, no star and no show name.
 */
package se.ja1984.twee.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import se.ja1984.twee.R;
import se.ja1984.twee.models.ExtendedSeries;
import se.ja1984.twee.utils.Utils;

public class SeriesAdapter_Poster extends SeriesAdapter {

    public SeriesAdapter_Poster(Context context, int resource, Object unused,ArrayList<ExtendedSeries> series, Fragment fragment){
        super(context, resource, unused, series, fragment);
    }

    /**
     * Like the parent's getView but with no layout checks. Every row fits the poster URL into the
     * image and shows a no-poster drawable if the load fails.
     */
    @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            final ExtendedSeries extendedSeries = series.get(pos);
            viewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, resource, null);

                holder = new viewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.imgSeriesImage);
                holder.progress = (ProgressBar) convertView
                        .findViewById(R.id.pgrWatched);
                holder.txtOldestUnwatchedEpisode = (TextView) convertView
                        .findViewById(R.id.txtOldestUnwatchedEpisode);
                convertView.setTag(holder);
            } else {
                holder = (viewHolder) convertView.getTag();
            }

            if (extendedSeries != null) {
                holder.seriesId = extendedSeries.getSeriesId();
                convertView.setTag(R.string.homeactivity_tag_id,
                        extendedSeries.getID());
                convertView.setTag(R.string.homeactivity_tag_seriesid,
                        extendedSeries.getSeriesId());
                holder.progress.setMax(extendedSeries.getTotalEpisodes());
                holder.progress.setProgress(extendedSeries.getWatchedEpisodes());

                // An empty or missing next episode shows the alternate caught-up message.
                // Otherwise the text is parsed as HTML.
                if (Utils.StringIsNullOrEmpty(extendedSeries.getNextUnwatchedEpisode())) {
                    holder.txtOldestUnwatchedEpisode.setText(context
                            .getText(R.string.message_caughtup_alt));
                } else {
                    holder.txtOldestUnwatchedEpisode.setText(Html.fromHtml(extendedSeries
                            .getNextUnwatchedEpisode()));
                }

                Picasso.with(context)
                        .load(extendedSeries.getPosterUrl())
                        .transform(mTransformation)
                        .fit()
                        .error(R.drawable.ic_twee_logo_tv_noposter)
                        .into(holder.image);

            }

            // Pads only the last row for a translucent navigation bar. The else branch clears
            // padding left on a recycled row.
            if (Utils.translucentNavbar){
                if ((getCount() - 1) == pos){
                    convertView.setPadding(0,0,0,Utils.navBarHeight);
                } else {
                    convertView.setPadding(0,0,0,0);
                }
            }

            return convertView;
        }

    /**
     * Shadows SeriesAdapter.viewHolder within this class, so rows inflated here hold this smaller
     * holder type.
     */
    static class viewHolder {
        ImageView image;
        TextView txtOldestUnwatchedEpisode;
        ProgressBar progress;
        String seriesId;
    }
}
