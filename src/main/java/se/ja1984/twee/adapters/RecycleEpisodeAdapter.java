/*
 * Binds a flat list of episodes and season separator rows to a RecyclerView, and picks each row's
 * layout from the item's Type. Tapping a separator opens a season popup that marks the whole
 * season watched or unwatched. Tapping an episode opens a plot popup whose action toggles its
 * watched state, its checkbox toggles the state directly and may offer to mark earlier unwatched
 * episodes, and a long press deletes it. Changes are written through ShowService or EpisodeService
 * and copied into the in-memory Episode objects. They also raise static refresh flags on three
 * fragments and, in most paths, call the IShow listener so the screen reloads.
 */
package se.ja1984.twee.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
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
import se.ja1984.twee.Activities.MainActivity.NewerTimelineFragment;
import se.ja1984.twee.Activities.MainActivity.ShowListFragment;
import se.ja1984.twee.Activities.Services.EpisodeService;
import se.ja1984.twee.Activities.Services.PopupService;
import se.ja1984.twee.Activities.Services.ShowService;
import se.ja1984.twee.Activities.TraktBackgroundFragment;
import se.ja1984.twee.R;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.utils.DateHelper;
import se.ja1984.twee.utils.Utils;

public class RecycleEpisodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Captured once when the adapter is built, so an adapter kept past midnight still compares air
     * dates against the earlier day.
     */
    private final LocalDate today = new DateTime().toLocalDate();
    private DateHelper dateHelper;

    /**
     * Static, so every instance shares one list: each constructor replaces it, and the static
     * MarkShowAsWatched acts on the list from the most recently built adapter.
     */
    private static ArrayList<Episode> _episodes;
    /**
     * State sets built in setColorTint and paired index by index with the colour array there.
     */
    int[][] states;
    private IShow _listener;
    private String season;
    private Context _context;
    private Fragment fragment;
    /**
     * Stays null unless setColorTint accepts a colour; the checkboxes then keep their default
     * tint.
     */
    ColorStateList myTint = null;
    public RecycleEpisodeAdapter(Context context, ArrayList<Episode> episodes, IShow listener, int colorTint) {

        this._context = context;
        _episodes = episodes;
        dateHelper = new DateHelper();
        _listener = listener;
        // A tint of 0 means no custom tint, and setColorTint ignores 0 as well.
        if (colorTint != 0)
            setColorTint(colorTint);
    }

    public void setColorTint(int color) {
        // When the global tint switch is off, no tint list is built even for a nonzero colour.
        if (!Utils.tintOverviewDetails)
            return;
        if (color == 0)
            return;

        // A ColorStateList uses the first state set the view matches, so any enabled checkbox gets
        // the given colour; the empty set at the end matches whatever is left.
        states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}, new int[]{}// pressed
        };
        int[] colors = new int[]{color, Color.GREEN, Color.BLUE, Color.BLUE};
        myTint = new ColorStateList(states, colors);
    }

    @Override
    public int getItemViewType(int position) {
        // The Episode's own Type field is the view type, so separators and episodes can share one
        // list.
        return _episodes.get(position).Type;
    }

    @Override
    public int getItemCount() {
        return _episodes.size();
    }

    // View type 1 is a season separator row
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View row;
        row = LayoutInflater.from(parent.getContext())
                .inflate(viewType == Episode.SECTION ? R.layout.listitem_allepisodes_separator_material : R.layout.listitem_allepisodes_material, parent, false);
        // The holder class must match the view type, because onBindViewHolder casts the holder
        // from the item's Type.
        return viewType == Episode.SECTION ? new ViewHolderSeparator(row) : new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        final Episode episode = _episodes.get(position);

        // Branches on the same Type that getItemViewType returned, so the cast below matches the
        // holder created for this row.
        if (_episodes.get(position).Type == Episode.SECTION) {
            final ViewHolderSeparator viewHolder = (ViewHolderSeparator) holder;

            viewHolder.season.setText("Season " + _episodes.get(position).getSeason());

            viewHolder.wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No first listener is given here; the second receives the chosen option,
                    // where 0 means watched and anything else means unwatched.
                    new PopupService(_context, null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Log.d("Click", "" + which + " - " + (which == 0));
                            // Reads the separator at the position captured when the row was bound;
                            // it carries the series id and season number used for the update.
                            MarkSeasonAsWatched(_episodes.get(position).getSeriesId(), _episodes.get(position).getSeason(), which == 0);
                        }
                    }).toggleSeasonPopup(_episodes.get(position).getSeason());
                }
            });
        } else {
            final ViewHolder viewHolder = (ViewHolder) holder;

            String title = episode.getTitle();

            // The episode number is drawn blue on the light theme and white on other themes
            // through an HTML font tag; an empty title is shown as TBA.
            String color = Utils.selectedTheme == R.style.LightTheme ? "#2196f3" : "#ffffff";
            viewHolder.title.setText(Html.fromHtml("<font color=" + color + ">" + dateHelper.Episodenumber(episode) + "</font> " + (title.equals("") ? "TBA" : title)));
            viewHolder.information.setText(dateHelper.DaysTilNextEpisode(episode));
            // Evaluated as (has air date and airs on or before today) or special, so a normal
            // episode airing tomorrow hides its checkbox while a special always shows it.
            viewHolder.watched.setVisibility(episode.hasAirDate() && showWatched(episode.getAirDateTime().toLocalDate()) || episode.isSpecial() ? View.VISIBLE : View.GONE);
            viewHolder.watched.setChecked(episode.isWatched());

            // setButtonTintList exists only from API 21, so older devices keep the default
            // checkbox colour.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (myTint != null) {
                    viewHolder.watched.setButtonTintList(myTint);
                }
            }


            viewHolder.wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PopupService(_context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Toggles the stored flag: "1" becomes unwatched and any other value
                            // becomes watched.
                            Boolean isWatched = (episode.getWatched().equals("1")) ? false : true;
                            checkEpisode(position, isWatched, true);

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
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Deletes from storage first, then removes the same Episode
                                    // object from the list, then passes the bound position to the
                                    // listener so it can update the view.
                                    new EpisodeService(_context).deleteEpisode(episode.getID());
                                    _episodes.remove(episode);
                                    _listener.removeEpisode(episode, position);
                                }
                            })
                            .neutralText(R.string.dialog_cancel).show();

                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    return true;
                }
            });


            viewHolder.watched.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The checkbox has already flipped when onClick runs, so isChecked is the new
                    // watched state.
                    checkEpisode(position, ((CheckBox) v).isChecked(), true);

                    // Only checking a box offers to mark earlier episodes; unchecking does not.
                    if (((CheckBox) v).isChecked())
                        markAllEpisodes(episode);
                }
            });
        }
    }

    /**
     * Collects the list indices of unwatched episodes that come before the given one and asks once
     * whether to mark them all watched.
     */
    private void markAllEpisodes(final Episode episode) {
        if (Utils.disableOldEpisodesCheck)
            return;


        final ArrayList<Integer> oldEpisodes = new ArrayList<>();
        for (int i = 0; i < _episodes.size(); i++) {
            // Seasons are compared as integers so season 10 sorts after season 9; separators and
            // later seasons are skipped.
            if (_episodes.get(i).Type == Episode.SECTION || (Integer.parseInt(_episodes.get(i).getSeason()) > Integer.parseInt(episode.getSeason())))
                continue;

            // Within the same season, later episode numbers are skipped: checking S2E5 skips S2E6
            // but keeps S2E4 and every unwatched S1 episode.
            if (_episodes.get(i).getSeason().equals(episode.getSeason()) && Integer.parseInt(_episodes.get(i).getEpisode()) > Integer.parseInt(episode.getEpisode()))
                continue;

            // Season "0" entries are never included in the bulk prompt.
            if (_episodes.get(i).getSeason().equals("0"))
                continue;

            if (_episodes.get(i).isWatched())
                continue;

            // Stores positions, not episodes, so the positive callback assumes the list is
            // unchanged while the dialog is open.
            oldEpisodes.add(i);
        }
        // With no earlier unwatched episodes, no dialog is shown.
        if (oldEpisodes.size() > 0)
            new MaterialDialog.Builder(_context)
                    .title(R.string.mark_earlier_episodes_title)
                    .content(String.format(_context.getString(R.string.mark_earlier_episodes_text), oldEpisodes.size()))
                    .positiveText(R.string.dialog_ok)
                    .neutralText(R.string.dialog_never)
                    .negativeText(R.string.dialog_cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            for (int i : oldEpisodes) {
                                // Each episode is saved without notifying the listener; a single
                                // refresh follows the loop.
                                checkEpisode(i, true, false);
                            }
                            _listener.updateEpisodes();
                            _listener.updateProgress();
                        }
                    }).onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // "Never" sets both the in-memory flag and the saved preference, so this
                    // session and later ones skip the prompt.
                    Utils.disableOldEpisodesCheck = true;
                    PreferenceManager.getDefaultSharedPreferences(_context).edit().putBoolean("pref_disableoldepisodescheck", true).apply();
                }
            })
                    .show();

    }


    private boolean showWatched(LocalDate airDate) {
        // True for an air date on or before today.
        return airDate.isBefore(today) || airDate.isEqual(today);
    }


    /**
     * Persists the season change first, then mirrors it into the aired episodes of that season in
     * the list, then refreshes.
     */
    private void MarkSeasonAsWatched(String seriesId, String season, boolean seasonWatched) {
        ShowService showservice = new ShowService(_context);
        showservice.setSeasonAsWatched(seriesId, Integer.parseInt(season), seasonWatched, true);

        for (int i = 0; i < _episodes.size(); i++) {
            if (_episodes.get(i).Type == Episode.SECTION)
                continue;

            // Skips episodes from other seasons and any whose air date CompareDates puts after
            // today, so unaired episodes keep their state.
            if (!_episodes.get(i).getSeason().equals(season) || dateHelper.CompareDates(_episodes.get(i).getAired(), dateHelper.GetTodaysDate()) > 0)
                continue;

            _episodes.get(i).setWatched(seasonWatched ? "1" : "0");
        }

        _listener.updateEpisodes();
        _listener.updateProgress();

        // These flags tell the other screens to reload their show data next time.
        ShowListFragment.showsHaveChanged = true;
        ArchiveFragment.showsHaveChanged = true;
        NewerTimelineFragment.updateShows = true;
    }

    /**
     * Marks the whole show through ShowService and copies the state into every aired episode;
     * episodes with no air date or a future one are left untouched.
     */
    public void MarkShowAsWatched(String serieId, boolean seriesWatched) {
        ShowService showservice = new ShowService(_context);
        showservice.setShowAsWatched(serieId, seriesWatched);

        for (int i = 0; i < _episodes.size(); i++) {
            if (_episodes.get(i).Type == Episode.SECTION)
                continue;

            if (Utils.StringIsNullOrEmpty(_episodes.get(i).getAired()) || dateHelper.CompareDates(_episodes.get(i).getAired(), dateHelper.GetTodaysDate()) > 0)
                continue;

            _episodes.get(i).setWatched(seriesWatched ? "1" : "0");
        }

        _listener.updateEpisodes();
        _listener.updateProgress();

        ShowListFragment.showsHaveChanged = true;
        ArchiveFragment.showsHaveChanged = true;
        NewerTimelineFragment.updateShows = true;
    }


    /**
     * Saves one episode without notifying the listener.
     */
    private void checkEpisode(int position, Boolean watchedState) {
        checkEpisode(position, watchedState, false);
    }

    /**
     * Updates the in-memory Episode, then persists it; notifyActivity decides whether the listener
     * refreshes progress and the episode list.
     */
    private void checkEpisode(int position, Boolean watchedState, boolean notifyActivity) {

        Episode episode = _episodes.get(position);
        episode.setWatched(watchedState ? "1" : "0");

        ShowService showservice = new ShowService(_context);
        // Season and episode numbers are parsed from strings, so a non-numeric value throws
        // NumberFormatException here.
        showservice.markEpisodeAsWatched(episode.getID() + "", episode.getSeriesId(), Integer.parseInt(episode.getSeason()), Integer.parseInt(episode.getEpisode()), watchedState, new TraktBackgroundFragment());

        ShowListFragment.showsHaveChanged = true;
        ArchiveFragment.showsHaveChanged = true;
        NewerTimelineFragment.updateShows = true;

        // Bulk callers pass false and notify the listener once after the loop.
        if (!notifyActivity)
            return;

        _listener.updateProgress();
        _listener.updateEpisodes();

        Log.d("checkEpisode", "Notidy!");

    }

    /**
     * Acts on the list from the most recently built adapter and returns if none exists yet; it
     * marks every item, including separators and unaired episodes, in memory only.
     */
    public static void MarkShowAsWatched() {
        if (_episodes == null)
            return;

        for (int i = 0; i < _episodes.size(); i++) {
            _episodes.get(i).setWatched("1");
        }

        ShowListFragment.showsHaveChanged = true;
        ArchiveFragment.showsHaveChanged = true;
        NewerTimelineFragment.updateShows = true;
    }

    /**
     * Holds one episode row's views, looked up by id in the row layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView information;
        public TextView title;
        public CheckBox watched;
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
     * Holds a season separator row's label and its clickable wrapper.
     */
    public class ViewHolderSeparator extends RecyclerView.ViewHolder {
        public TextView season;
        public FrameLayout wrapper;


        public ViewHolderSeparator(View itemView) {
            super(itemView);

            season = (TextView) itemView.findViewById(R.id.season);
            wrapper = (FrameLayout) itemView.findViewById(R.id.wrapper);
        }

    }

}
