/*
 * Binds a list of ExtendedSeries to rows, and the layout resource id decides which parts get
 * filled: the image source and its scaling, and the next-unwatched line with its mark button. The
 * displayed list, series, starts as the same list as unfilteredSeries. Each filter searches
 * unfilteredSeries and replaces series, so getCount, getView and getSelectedItem all follow the
 * last published filter. Tapping the mark button runs markNextEpisodeToWatch, which records the
 * episode through ShowService, adds one to the watched count, reloads the next episode into the
 * series and calls notifyDataSetChanged so getView redraws the row.
 */
package se.ja1984.twee.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import se.ja1984.twee.Activities.Helpers.Analytics;
import se.ja1984.twee.Activities.Services.ShowService;
import se.ja1984.twee.R;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.models.ExtendedSeries;
import se.ja1984.twee.models.FilterDoneEvent;
import se.ja1984.twee.utils.BusProvider;
import se.ja1984.twee.utils.Utils;

public class SeriesAdapter extends ArrayAdapter<ExtendedSeries> {

	/**
	 * Rounded-corner transform with a 3dp radius and no border, used for every image load here and
	 * in the poster subclass.
	 */
	protected final Transformation mTransformation;
	protected final Context context;
	protected int resource;
    protected Filter showFilter;
    /**
     * series is what the list shows and unfilteredSeries is the full set the filters search. Both
     * start as the constructor's list and diverge once a filter publishes a new list.
     */
    protected ArrayList<ExtendedSeries> series, unfilteredSeries;
    /**
     * Written by performFiltering, which Filter runs on a worker thread, before publishResults
     * reads the results on the UI thread.
     */
    ArrayList<ExtendedSeries> filteredShows;
    protected Fragment fragment;
    /**
     * Last episode loaded by loadNextEpisodeToWatch, whichever series it was for;
     * markNextEpisodeToWatch checks its series id before reusing it.
     */
    protected Episode nextEpisodeToWatch;


	public SeriesAdapter(Context context, int resource, Object unused,
			ArrayList<ExtendedSeries> series, Fragment fragment) {
		super(context, resource, series);

		this.context = context;
		this.series = series;
		this.unfilteredSeries = series;
		this.resource = resource;
		this.fragment = fragment;
		Log.d("IsCard?", "" + isCardDisplay());

		isCardDisplay();


		mTransformation = new RoundedTransformationBuilder()
				.borderColor(R.color.black)
				.borderWidthDp(0)
				.cornerRadiusDp(3)
				.oval(false)
				.build();

	}

	@Override
	public int getCount() {
		// Counts the displayed list rather than the list given to the ArrayAdapter superclass, so
		// the row count matches the last published filter.
		return series == null ? 0 : series.size();
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		final ExtendedSeries extendedSeries = series.get(pos);
		viewHolder holder;
		// Only a newly inflated row looks up its child views; a recycled row reuses the holder
		// stored in its untagged tag.
		if (convertView == null) {

			convertView = View.inflate(context, resource, null);

			holder = new viewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.imgSeriesImage);
			holder.information = (TextView) convertView
					.findViewById(R.id.txtUpcomingEpisode);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.pgrWatched);
			holder.starred = (ImageView) convertView
					.findViewById(R.id.starred);
			holder.txtOldestUnwatchedEpisode = (TextView) convertView
					.findViewById(R.id.txtOldestUnwatchedEpisode);
			holder.btnMarkEpisode = (ImageView) convertView
					.findViewById(R.id.btnMarkEpisode);
			holder.showName = (TextView) convertView
					.findViewById(R.id.txtShowName);

			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		final viewHolder finalHolder = holder;
		if (extendedSeries != null) {

			holder.seriesId = extendedSeries.getImage();
			// Keyed tags are stored apart from the untagged holder, so the holder and both ids
			// live on the same view.
			convertView.setTag(R.string.homeactivity_tag_id,
                    extendedSeries.getID());
			convertView.setTag(R.string.homeactivity_tag_seriesid,
                    extendedSeries.getSeriesId());
			holder.progress.setMax(extendedSeries.getTotalEpisodes());
			holder.progress.setProgress(extendedSeries.getWatchedEpisodes());
			holder.starred.setVisibility(extendedSeries.getStarred() ? View.VISIBLE : View.GONE);
			// An empty next-episode text shows the show-ended message instead.
			holder.information.setText((extendedSeries
                    .getNextEpisodeInformation().equals(""))
					? context.getText(R.string.message_show_ended)
					: extendedSeries.getNextEpisodeInformation());
			// A marquee ellipsize setting in the layout only scrolls while the view is selected.
			holder.information.setSelected(true);

			if (extendedSeries.getName() != null && holder.showName != null) {
				holder.showName.setText(extendedSeries.getName());
			}

            // Skipped for the text legacy layout and three small layouts, where the next-unwatched
            // text and button are not filled.
            if (displayExtendedInformation()){
                // When Utils.showNextUnwatched is off, the text and button keep whatever a
                // recycled row last showed.
                if (Utils.showNextUnwatched){
                    if (Utils.StringIsNullOrEmpty(extendedSeries.getNextUnwatchedEpisode())) {
                        holder.txtOldestUnwatchedEpisode.setText(context
                                .getText(R.string.message_caughtup));
                        // No next unwatched episode means the series is caught up, so there is
                        // nothing to mark and the button is hidden.
                        holder.btnMarkEpisode.setVisibility(View.GONE);
                    } else {
                        holder.txtOldestUnwatchedEpisode.setText(Html
                                .fromHtml(extendedSeries
                                        .getNextUnwatchedEpisode()));
                        holder.btnMarkEpisode.setVisibility(View.VISIBLE);
                    }
                }

                // The listener is set again on every bind so that a recycled row marks the series
                // it shows now, not the one it showed before.
                holder.btnMarkEpisode.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        markNextEpisodeToWatch(extendedSeries, finalHolder.txtOldestUnwatchedEpisode);
                    }
                });
            }

			// The text legacy layout loads no image. The three large layouts use the header image,
			// and all other layouts use the regular image.
			if (resource != R.layout.listitem_series_text_legacy) {
				String image;
				if (resource == R.layout.listitem_series_large || resource == R.layout.listitem_series_large_nobutton || resource == R.layout.listitem_series_large_nocard) {
					image = extendedSeries.getHeaderFull();
				} else {
					image = extendedSeries.getImageFull();
				}

                // Small layouts load the image at its own size. The others fit it to the view's
                // measured bounds and center-crop it. RGB_565 drops alpha and uses two bytes per
                // pixel.
                if (displaySmallImage()){
                    Picasso.with(context)
                            .load(image)
                            .transform(mTransformation)
                            .config(Bitmap.Config.RGB_565)
                            .error(R.drawable.noimage)
                            .into(holder.image);
                } else {
                    Picasso.with(context)
                            .load(image)
                            .transform(mTransformation)
                            .fit()
                            .config(Bitmap.Config.RGB_565)
                            .centerCrop()
                            .error(R.drawable.noimage)
                            .into(holder.image);
                }


			}
		}

        if (Utils.translucentNavbar){
            // Only the last row gets bottom padding the height of the navigation bar, so it is not
            // drawn under a translucent bar. The else branch clears padding left on a recycled row
            // that was last before.
            if ((getCount() - 1) == pos){
                convertView.setPadding(0,0,0,Utils.navBarHeight);
            } else {
                convertView.setPadding(0,0,0,0);
            }
        }

		return convertView;
	}

	/**
	 * Reads from the displayed list, so pos is a position in the current filtered list.
	 */
	public ExtendedSeries getSelectedItem(int pos) {
		return series.get(pos);
	}

	/**
	 * True only for the small, small_nobutton, large, large_nobutton and poster layouts.
	 */
	private boolean isCardDisplay() {
		if (resource == R.layout.listitem_series_small_nobutton)
			return true;
		else if (resource == R.layout.listitem_series_small)
			return true;
		else if (resource == R.layout.listitem_series_large_nobutton)
			return true;
		else if (resource == R.layout.listitem_series_large)
			return true;
		else if (resource == R.layout.listitem_series_poster)
			return true;

		return false;
	}

    /**
     * The text legacy layout and the small layouts load images without fit and center-crop.
     */
    private Boolean displaySmallImage(){
        if (resource == R.layout.listitem_series_text_legacy) return true;
        if (resource == R.layout.listitem_series_small_nobutton) return true;
        if (resource == R.layout.listitem_series_small_nocard) return true;
        if (resource == R.layout.listitem_series_small) return true;

        return false;
    }

    /**
     * False for the text legacy, small legacy, small_nobutton and small_nocard layouts; every
     * other layout shows the next-unwatched text and the mark button.
     */
    private Boolean displayExtendedInformation(){
        if (resource == R.layout.listitem_series_text_legacy) return false;
        if (resource == R.layout.listitem_series_small_legacy) return false;
        if (resource == R.layout.listitem_series_small_nobutton) return false;
        if (resource == R.layout.listitem_series_small_nocard) return false;

        return true;
    }

    /**
     * Option 1 picks name search. Any other value picks label search. The choice replaces the
     * filter that getFilter returns.
     */
    public void setFilterOption(int option) {
        switch (option){
            case 1:
                showFilter = new ShowFilter();
                break;
            default:
                showFilter = new ShowFilterByLabel();
                break;
        }

    }

	public Filter getFilter() {

        // Label filtering is the default when setFilterOption has not been called.
        if (showFilter == null){
            showFilter = new ShowFilterByLabel();
        }

        return showFilter;
    }

    /**
     * Asks ShowService for the series' next episode and caches it. The series stores that
     * episode's text, or an empty string when the episode is null or its id is below 1, which
     * getView shows as caught up.
     */
    private void loadNextEpisodeToWatch(final ExtendedSeries extendedSeries, final TextView txtOldestUnwatchedEpisode) {
        this.nextEpisodeToWatch = new ShowService(context).getNextEpisodeToWatch(extendedSeries.getSeriesId());

        if (nextEpisodeToWatch == null || (nextEpisodeToWatch != null && nextEpisodeToWatch.getID() < 1)) {//Everything is watched
            extendedSeries.setNextUnwatchedEpisode("");
        } else {
            extendedSeries.setNextUnwatchedEpisode(nextEpisodeToWatch.getInformation());
        }

        notifyDataSetChanged();
    }

    /**
     * Marks the series' next unwatched episode as watched. It then adds one to the local watched
     * count, not a count read back from the service, and reloads the next-unwatched text.
     */
    private void markNextEpisodeToWatch(final ExtendedSeries extendedSeries, final TextView txtOldestUnwatchedEpisode) {

        Analytics.trackClick(context, "Episode",
                "Watched");


        int episodeId;
        int episodeNumber;
        int seasonNumber;
        // Uses the cached episode when its ID is valid and it is this series'. Otherwise it queries the service again.
        if (nextEpisodeToWatch != null && nextEpisodeToWatch.getID() >= 1 && extendedSeries.getSeriesId().equals(nextEpisodeToWatch.getSeriesId())) {
            episodeId = nextEpisodeToWatch.getID();
            // Episode and season are strings. Integer.parseInt throws NumberFormatException for a
            // non-numeric value.
            episodeNumber = Integer.parseInt(nextEpisodeToWatch.getEpisode());
            seasonNumber = Integer.parseInt(nextEpisodeToWatch.getSeason());
        } else {
            Episode toWatchEpisode = new ShowService(context).getNextEpisodeToWatch(extendedSeries.getSeriesId());
            episodeId = toWatchEpisode.getID();

            // Without episode and season numbers nothing is marked and the watched count stays the
            // same.
            if (toWatchEpisode.getEpisode() == null || toWatchEpisode.getSeason() == null) {
                return;
            }

            episodeNumber = Integer.parseInt(toWatchEpisode.getEpisode());
            seasonNumber = Integer.parseInt(toWatchEpisode.getSeason());
        }

        new ShowService(context).markEpisodeAsWatched("" + episodeId,
                extendedSeries.getSeriesId(), seasonNumber, episodeNumber,
                true, this.fragment);

        //Set the new watched episode-value
        extendedSeries.setwatchedEpisodes(extendedSeries.getWatchedEpisodes() + 1);

        // Runs after the mark and replaces the cached nextEpisodeToWatch, which the next tap may
        // reuse.
        loadNextEpisodeToWatch(extendedSeries, txtOldestUnwatchedEpisode);
    }

    /**
     * Keeps each series that shares at least one label with the comma-separated constraint.
     */
    class ShowFilterByLabel extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            Log.d("ShowFilterByLabel", String.valueOf(constraint));

            if (constraint != null && constraint.length() != 0) {
                filteredShows = new ArrayList<ExtendedSeries>();
                // Pieces are matched exactly, spaces included. "Drama,Comedy" gives [Drama,
                // Comedy], so a series labelled [Comedy] is kept, but "Drama, Comedy" would look
                // for " Comedy".
                ArrayList<String> filterByItems = new ArrayList<String>(Arrays.asList(constraint.toString().split(",")));

                for (ExtendedSeries c : unfilteredSeries) {
                    if (!Collections.disjoint(c.getLabels(), filterByItems)){
                        filteredShows.add(c);
                    }
                }

                filterResults.values = filteredShows;
                filterResults.count = filteredShows.size();
            } else {
                filterResults.values = unfilteredSeries;
                filterResults.count = unfilteredSeries.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults filterResults) {

            // Posts how many series are hidden. With 10 series and 3 matches it posts 7.
            BusProvider.getInstance().post(new FilterDoneEvent((unfilteredSeries.size() - filterResults.count)));

            // With zero matches a new empty list is shown. Otherwise the result list becomes
            // series, and notifyDataSetChanged redraws the rows.
            if (filterResults.count == 0) {
                series = new ArrayList<ExtendedSeries>();
                notifyDataSetChanged();
            } else {
                series = (ArrayList<ExtendedSeries>) filterResults.values;
                notifyDataSetChanged();
            }

        }
    }

    /**
     * Keeps each series whose name contains the constraint, ignoring case, so "wire" keeps "The
     * Wire". Unlike the label filter, it posts no FilterDoneEvent.
     */
    class ShowFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			if (constraint != null && constraint.length() != 0) {
				filteredShows = new ArrayList<ExtendedSeries>();

				for (ExtendedSeries c : unfilteredSeries) {

					if (c.getName().toUpperCase()
							.contains(constraint.toString().toUpperCase())) {
						filteredShows.add(c);
					}
				}

				filterResults.values = filteredShows;
				filterResults.count = filteredShows.size();
			} else {
				filterResults.values = unfilteredSeries;
				filterResults.count = unfilteredSeries.size();
			}
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint,
									  FilterResults filterResults) {
			if (filterResults.count == 0) {
				series = new ArrayList<ExtendedSeries>();
				notifyDataSetChanged();
			} else {
				series = (ArrayList<ExtendedSeries>) filterResults.values;
				notifyDataSetChanged();
			}

		}
	}

	/**
	 * Holds the child views found once per inflated row, kept in the row's untagged tag.
	 */
	static class viewHolder {
		ImageView image, starred, btnMarkEpisode;
		TextView information, showName, txtOldestUnwatchedEpisode;
		ProgressBar progress;
		String seriesId;
	}

}
