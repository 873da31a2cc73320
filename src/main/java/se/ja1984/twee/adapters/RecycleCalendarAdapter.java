/*
 * Shows a list of date separator rows and episode rows in a RecyclerView, and lets the user mark
 * episodes, seasons or whole shows as watched or delete an episode. The constructor rewrites the
 * given episode list in place, inserting a separator before each run of episodes that share an air
 * date. getItemViewType returns each item's Type, so row creation and binding pick the matching
 * layout and holder. Watched changes are stored through ShowService and copied onto the in-memory
 * Episode objects. Then the IShow listener is told to refresh, and the static showsHaveChanged
 * flags of the show list and archive fragments are raised.
 */
package se.ja1984.twee.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import se.ja1984.twee.Activities.Interfaces.IShow;
import se.ja1984.twee.Activities.MainActivity.ArchiveFragment;
import se.ja1984.twee.Activities.MainActivity.ShowListFragment;
import se.ja1984.twee.Activities.Services.EpisodeService;
import se.ja1984.twee.Activities.Services.PopupService;
import se.ja1984.twee.Activities.Services.ShowService;
import se.ja1984.twee.Activities.TraktBackgroundFragment;
import se.ja1984.twee.R;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.utils.DateHelper;
import se.ja1984.twee.utils.Utils;

public class RecycleCalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context _context;
	private IShow _listener;
	private Fragment fragment;
	private String season;
	/**
	 * Static, so all instances share it. Each constructor call replaces it, and the parameterless
	 * MarkShowAsWatched reaches it without an instance.
	 */
	private static ArrayList<Episode> _episodes;
	private DateHelper dateHelper;
	/**
	 * Captured once when the adapter is created. Checkbox visibility compares against this date,
	 * not the current clock.
	 */
	private final LocalDate today = new DateTime().toLocalDate();

	public RecycleCalendarAdapter(Context context, ArrayList<Episode> episodes, IShow listener) {
		_context = context;
		// The field and the parameter are the same list object. Separators inserted below land in
		// the caller's list, and the loop bound grows with each insert.
		_episodes = episodes;
		dateHelper = new DateHelper();
		_listener = listener;
		String currentDate = "";
		// Insert a separator item (Type 1) before each new air date
		for (int i = 0; i < _episodes.size(); i++) {
			// Dates are compared as LocalDate strings, so episodes must already be grouped by air
			// date; a date that reappears later gets a second separator. Every episode needs an
			// air date-time, because toLocalDate is called on it.
			if (!_episodes.get(i).getAirDateTime().toLocalDate().toString().equals(currentDate)) {
				Episode separator = new Episode();
				separator.Type = Episode.SECTION;
				separator.setAired(_episodes.get(i).getAirDateTime().toLocalDate().toString());
				// After the insert, index i holds the separator and the episode moves to i+1. The
				// next pass reaches that episode and compares it with the date just read at i.
				episodes.add(i, separator);
			}
			currentDate = _episodes.get(i).getAirDateTime().toLocalDate().toString();
		}
	}

	@Override
	public int getItemViewType(int position) {
		// The item's Type doubles as the view type, so separators and episodes get different
		// layouts and holders.
		return _episodes.get(position).Type;
	}

	@Override
	public int getItemCount() {
		return _episodes.size();
	}

	/**
	 * Holds the views of one episode row.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public CheckBox watched;
		public TextView title;
		public TextView information;
		public FrameLayout wrapper;


		public ViewHolder(View itemView) {
			super(itemView);
			watched = (CheckBox) itemView.findViewById(R.id.watched);
			wrapper = (FrameLayout) itemView.findViewById(R.id.wrapper);
			information = (TextView) itemView.findViewById(R.id.information);
			title = (TextView) itemView.findViewById(R.id.title);

		}

	}
	/**
	 * Holds the views of one date separator row.
	 */
	public class ViewHolderSeparator extends RecyclerView.ViewHolder {
		public FrameLayout wrapper;
		public TextView date;

		public ViewHolderSeparator(View itemView) {
			super(itemView);
			date = (TextView) itemView.findViewById(R.id.date);
			wrapper = (FrameLayout) itemView.findViewById(R.id.wrapper);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int layout = R.layout.listitem_allepisodes_material;
		// Only SECTION is special; any other type gets the episode layout and ViewHolder, which
		// the cast in onBindViewHolder relies on.
		if (viewType == Episode.SECTION)
			layout = R.layout.listitem_allepisodes_separator_material;
		View view = LayoutInflater.from(parent.getContext())
				.inflate(layout, parent, false);

		RecyclerView.ViewHolder holder = new ViewHolder(view);
		if (viewType == Episode.SECTION)
			holder = new ViewHolderSeparator(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final Episode episode = _episodes.get(position);
		// The cast below matches the holder that onCreateViewHolder chose for the same Type.
		if (_episodes.get(position).Type == Episode.SECTION) {
			ViewHolderSeparator viewHolder = (ViewHolderSeparator) holder;
			viewHolder.date.setText(dateHelper.DisplayDate(_episodes.get(position).getAired()));
			viewHolder.wrapper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A date separator has no show or season to toggle.
					if (_episodes.get(position).getSeason() == null)
						return;
					// The first listener is null. The second receives the option picked in the
					// season popup.
					new PopupService(_context, null, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Log.d("Click", which +" - " +(which == 0));
							// which 0 marks the season watched; any other value marks it
							// unwatched.
							MarkSeasonAsWatched(_episodes.get(position).getSeriesId(), _episodes.get(position).getSeason(), which == 0);
						}
					}).toggleSeasonPopup(_episodes.get(position).getSeason());
				}
			});
		} else {
			final ViewHolder viewHolder = (ViewHolder) holder;
			String title = episode.getTitle();
			String episodenumber = dateHelper.Episodenumber(episode);

			// Example: under LightTheme with an empty title, the text becomes "<font
			// color=#2196f3>" + number + "</font> TBA". A null title would throw on equals.
			String highlightcolor = "#ffffff";
			if (Utils.selectedTheme == R.style.LightTheme)
				highlightcolor = "#2196f3";

			viewHolder.title.setText(
					Html.fromHtml(
							"<font color=" + highlightcolor + ">" + episodenumber  + "</font> "
							+ (title.equals("")?"TBA":title)));

			viewHolder.information.setText(dateHelper.DaysTilNextEpisode(episode));
			// Shown only for episodes with an air date of today or earlier, so future episodes
			// cannot be ticked from the list.
			viewHolder.watched.setVisibility(episode.hasAirDate()&&showWatched(episode.getAirDateTime().toLocalDate())?View.VISIBLE: View.GONE);
			viewHolder.watched.setChecked(episode.isWatched());
			viewHolder.wrapper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new PopupService(_context, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Flips the stored state: "1" becomes unwatched, and any other value
							// becomes watched. doUpdate is true, so the listener refreshes
							// afterwards.
							Boolean newState =  !episode.getWatched().equals("1");
							checkEpisode(position, newState, true);
						}
					}).displayPlotPopup(episode, true);
				}
			});
			viewHolder.wrapper.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					new MaterialDialog.Builder(_context)
							.title(R.string.deleteepisode_title)
							.content(String.format(_context.getString(R.string.deleteepisode), episode.getTitle()))
							.positiveText(R.string.dialog_ok)
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
									// Deletes from storage first, then from the shared list, then
									// reports the bound position so the listener can update the
									// view.
									EpisodeService es = new EpisodeService(_context);
									es.deleteEpisode( Integer.valueOf(episode.getID()));
									_episodes.remove(episode);
									_listener.removeEpisode(episode, position);
								}
							})
							.neutralText(R.string.dialog_cancel)
							.show();
					return true;
				}
			});

			viewHolder.watched.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// By the time the click arrives the checkbox has already toggled, so isChecked
					// is the new state. Only ticking offers to catch up on earlier episodes;
					// unticking affects just this one.
					checkEpisode(position, ((CheckBox) view).isChecked(), true);
					if (((CheckBox) view).isChecked())
						markAllEpisodes(episode);

				}
			});
		}

	}

	/**
	 * Collects the show's unwatched episodes at or before the given one in (season, episode)
	 * order, skipping separators and season "0". Example: checking S2E3 picks S1E10 and S2E1,
	 * but not S2E4 or S3E1. Non-numeric season or episode strings throw NumberFormatException.
	 */
	private void markAllEpisodes(Episode episode) {

		// Set by the "never" button below. Once true, no prompt appears.
		if (Utils.disableOldEpisodesCheck)
			return;

		final ArrayList<Integer> oldEpisodes = new ArrayList<>();
		for (int i = 0; i < _episodes.size(); i++) {
			if (_episodes.get(i).Type != Episode.SECTION && _episodes.get(i).getSeriesId().equals(episode.getSeriesId())) {
				// Seasons are compared numerically. Earlier seasons qualify whatever their episode
				// number; in the same season the episode number must be at most the checked one's.
				if (Integer.parseInt(_episodes.get(i).getSeason()) <= Integer.parseInt(episode.getSeason()) &&
						(!_episodes.get(i).getSeason().equals(episode.getSeason()) || Integer.parseInt(_episodes.get(i).getEpisode()) <= Integer.parseInt(episode.getEpisode()))				) {
					// Specials in season "0" and episodes already watched are skipped. List
					// positions are stored rather than the episodes.
					if (!_episodes.get(i).getSeason().equals("0") && !_episodes.get(i).isWatched())
						oldEpisodes.add(i);
				}
			}
		}
		if (oldEpisodes.size() > 0) {
			new MaterialDialog.Builder(_context)
					.title(R.string.mark_earlier_episodes_title)
					.content(String.format(_context.getString(R.string.mark_earlier_episodes_text), oldEpisodes.size()))
					.positiveText(R.string.dialog_ok)
					.neutralText(R.string.dialog_never)
					.negativeText(R.string.dialog_cancel)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							// The two-argument checkEpisode skips the listener refresh for each
							// episode, so the listener is refreshed once after the loop. The
							// positions refer to the list as it was when the prompt was built.
							for (Integer pos : oldEpisodes)
								checkEpisode(pos, true);
							_listener.updateEpisodes();
							_listener.updateProgress();
						}
					})
					.onNeutral(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							// The opt-out goes both into the static flag for this run and into
							// default shared preferences under pref_disableoldepisodescheck.
							Utils.disableOldEpisodesCheck = true;
							SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putBoolean("pref_disableoldepisodescheck",Utils.disableOldEpisodesCheck);
							editor.apply();
						}
					})
					.show();
		}
	}

	/**
	 * Example: an air date equal to today gives true, tomorrow gives false.
	 */
	private boolean showWatched(LocalDate airDate){
		return airDate.isBefore(today)||airDate.isEqual(today);
	}


	/**
	 * Marks every item, separators included, in memory only; nothing is written through
	 * ShowService. Returns quietly while no adapter has set the list.
	 */
	public static void MarkShowAsWatched() {
		if (_episodes == null)
			return;
		for (int i = 0; i < _episodes.size(); i++) {
			_episodes.get(i).setWatched("1");
		}
		ShowListFragment.showsHaveChanged = true;
		ArchiveFragment.showsHaveChanged = true;
	}

	/**
	 * season must be a numeric string, or parseInt throws. The store is updated for the whole
	 * season first; in memory, only episodes of that show and season aired on or before today get
	 * the new state.
	 */
	private void MarkSeasonAsWatched(String seriesId, String season, boolean watchedState) {
		ShowService showService = new ShowService(_context);
		showService.setSeasonAsWatched(seriesId, Integer.parseInt(season), watchedState, true);
		for (int i = 0; i < _episodes.size(); i++) {
			if (_episodes.get(i).Type != Episode.SECTION) {
				if (_episodes.get(i).getSeason().equals(season) && _episodes.get(i).getSeriesId().equals(seriesId)) {
					if (dateHelper.CompareDates(_episodes.get(i).getAired(), dateHelper.GetTodaysDate()) <= 0) {
						_episodes.get(i).setWatched((watchedState ? "1" : "0"));
					}
				}
			}
		}
		_listener.updateEpisodes();
		_listener.updateProgress();
		ShowListFragment.showsHaveChanged = true;
		ArchiveFragment.showsHaveChanged = true;
	}

	/**
	 * Same pattern for a whole show through setShowAsWatched. Entries of other shows are
	 * untouched.
	 */
	public void MarkShowAsWatched(String seriesId, boolean watchedState) {
		ShowService showService = new ShowService(_context);
		showService.setShowAsWatched(seriesId, watchedState);
		for (int i = 0; i < _episodes.size(); i++) {
			if (_episodes.get(i).Type != Episode.SECTION && _episodes.get(i).getSeriesId().equals(seriesId)) {
				if (dateHelper.CompareDates(_episodes.get(i).getAired(), dateHelper.GetTodaysDate()) <= 0) {
					_episodes.get(i).setWatched((watchedState ? "1" : "0"));
				}
			}
		}
		_listener.updateEpisodes();
		_listener.updateProgress();
		ShowListFragment.showsHaveChanged = true;
		ArchiveFragment.showsHaveChanged = true;
	}

	/**
	 * Updates one episode without refreshing the listener; bulk marking relies on this.
	 */
	private void checkEpisode(int position, Boolean watchedState) {
		checkEpisode(position, watchedState, false);
	}

	private void checkEpisode(int position, Boolean watchedState, boolean doUpdate) {
		final Episode episode = _episodes.get(position);
		// The in-memory flag changes before the store call. A non-numeric season or episode makes
		// parseInt throw after this flag has already changed.
		episode.setWatched(watchedState ? "1" : "0");
		ShowService showService = new ShowService(_context);

		showService.markEpisodeAsWatched("" + episode.getID(), episode.getSeriesId(), Integer.parseInt(episode.getSeason()),
				Integer.parseInt(episode.getEpisode()), watchedState, new TraktBackgroundFragment());
		ShowListFragment.showsHaveChanged = true;
		ArchiveFragment.showsHaveChanged = true;
		// The change flags are raised either way; only the listener refresh depends on doUpdate.
		if(!doUpdate) return;
		_listener.updateProgress();
		_listener.updateEpisodes();

		Log.d("checkEpisode", "Notidy!");
	}

}
