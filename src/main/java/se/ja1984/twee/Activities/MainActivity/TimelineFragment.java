/*
 * Shows timeline episodes loaded in the background and keeps the list current as episodes are
 * checked off or newly aired. onCreateView binds the views, builds the adapter over the shared
 * _episodes list and starts the first load. Each load runs GetTimelineTask, whose callback refills
 * the list, restores the scroll offset after the first load and tells the adapter how many entries
 * are pinned. checkEpisoded and addNewCard edit _episodes in place, and addNewCard then rebuilds
 * the date separator rows through updateHeaders and addHeaders. The static settingsHaveChanged
 * flag lets other code ask for a full reload the next time the fragment resumes.
 */
package se.ja1984.twee.Activities.MainActivity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import org.joda.time.DateTime;

import se.ja1984.twee.Activities.AsyncTasks.GetTimelineTask;
import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.R;
import se.ja1984.twee.adapters.TimelineAdapter;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.models.TimelineEpisode;
import se.ja1984.twee.utils.Utils;

public class TimelineFragment extends Fragment
{
    /**
     * Static, so it is shared by every instance; it is set from outside and consumed in onResume,
     * which resets it after reloading.
     */
    public static boolean settingsHaveChanged = false;

    @BindView(R.id.lstUnwatched)
    ListView episodes;

    @BindView(R.id.emptyView)
    RelativeLayout empty;

    @BindView(R.id.pgrSearch)
    ProgressBar progress;

    @BindView(R.id.wrapper)
    LinearLayout wrapper;

    TimelineAdapter unwatchedAdapter;
    /**
     * Backing list handed to the adapter, so edits here show only after notifyDataSetChanged; it
     * holds both episode rows (Type ITEM) and separator rows (Type SECTION).
     */
    ArrayList<TimelineEpisode> _episodes;

    SharedPreferences prefs;
    private Activity _activity;
    private static final String TAG = "Twee - Timeline";
    private MenuItem searchItem;
    /**
     * True until the first task result arrives; that first result is shown from the top instead of
     * restoring an earlier scroll position.
     */
    private boolean _init = true;
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);



    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until onCreateView has run, so a pending reload waits until the view
        // exists and the flag stays set until then.
        if (settingsHaveChanged && unwatchedAdapter != null)
        {
            LoadData();
            settingsHaveChanged = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // _activity is already set here because onAttach runs before onCreate.
        prefs = PreferenceManager.getDefaultSharedPreferences(_activity);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.layout_timeline, container, false);

        ButterKnife.bind(this,rootview);

        _episodes = new ArrayList<TimelineEpisode>();
        // The adapter and the list view share _episodes, so the task callback can refill it
        // without building a new adapter.
        unwatchedAdapter = new TimelineAdapter(_activity, R.layout.listitem_backlog, episodes, _episodes, this);
        episodes.setAdapter(unwatchedAdapter);
        episodes.setEmptyView(empty);
        LoadData();

        return rootview;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_filter, menu);

        MenuItem switchViewItem = menu.findItem(R.id.menu_switchView);
        searchItem = menu.findItem(R.id.menu_filter);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView != null) {
            searchView.setQueryHint(getResources().getString(R.string.hint_filter));
            SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {

                    // Typed text goes to the adapter's Filter on every change; this returns false
                    // without filtering only when the text is empty and no adapter exists yet.
                    if (Utils.StringIsNullOrEmpty(newText) && unwatchedAdapter == null)
                    {
                        return false;
                    }
                    unwatchedAdapter.getFilter().filter(newText);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }
            };

            searchView.setOnQueryTextListener(textChangeListener);
        }
    }



      /**
       * Callback that GetTimelineTask invokes with the loaded episodes; it touches the bound
       * views, so they must still be bound when it runs.
       */
      private TaskCompleted<ArrayList<TimelineEpisode>> taskCompleted = new TaskCompleted<ArrayList<TimelineEpisode>>() {
          @Override
          public void onTaskComplete(ArrayList<TimelineEpisode> results) {
              progress.setVisibility(View.GONE);
              if (results.isEmpty()) {
                  // An empty result reveals the wrapper layout in addition to the list's own empty
                  // view.
                  wrapper.setVisibility(View.VISIBLE);
              }

              // get listview current position - used to maintain scroll position
              int currentPosition = episodes.getFirstVisiblePosition();
              View v = episodes.getChildAt(0);
              // Pixel offset of the first visible row from the top padding, e.g. a row at top -24
              // with padding 8 gives -32, which setSelectionFromTop reapplies so the list does not
              // jump.
              int top = (v == null) ? 0 : (v.getTop() - episodes.getPaddingTop());

              // Cleared and refilled rather than replaced, because the adapter holds a reference
              // to this same list.
              _episodes.clear();
              _episodes.addAll(results);
              unwatchedAdapter.notifyDataSetChanged();

              // Setting new scroll position
              if (!_init)
              {
                  episodes.setSelectionFromTop(currentPosition, top);
              }

              // Counts pinned entries, e.g. three pinned in a result of ten gives 3, and hands the
              // count to the adapter before a second refresh so rows are redrawn with it.
              int pinnedShows = 0;
              for (TimelineEpisode episode: results)
              {
                  if (episode.getIsPinned())
                  {
                      pinnedShows++;
                  }
              }

              unwatchedAdapter.pinnedShows = pinnedShows;
              unwatchedAdapter.notifyDataSetChanged();
              _init = false;
          }
      };

    public void LoadData()
    {
        // Clearing first empties the list before the load, so the callback finds no child view and
        // falls back to position 0 with offset 0.
        unwatchedAdapter.clear();
        getUnwatchedEpisodes();
    }


    public void reloadData()
    {
        // Keeps the current rows until the result arrives, so the callback can measure and restore
        // the scroll position.
        getUnwatchedEpisodes();
    }

    /**
     * Removes the first unpinned entry with the given ID; pinned entries stay even when the ID
     * matches. The break right after remove is needed because continuing a for-each loop over a
     * just-modified list can throw ConcurrentModificationException.
     */
    public void checkEpisoded(int episodeID)
    {
        DateTime.now().toLocalDate();
        for (TimelineEpisode episode: _episodes)
        {
            if (episode.getID() == episodeID && episode.getIsPinned() == false)
            {
                _episodes.remove(episode);
                break;
            }
        }
        unwatchedAdapter.notifyDataSetChanged();
    }

    public void addNewCard(Episode airedEpisode)
    {
        DateTime now = DateTime.now();
        // Episodes whose air date is more than 31 days before today are ignored and not added.
        DateTime monthsAgo = DateTime.now().minusDays(31);

        if (airedEpisode.getAirDateTime().toLocalDate().isBefore(monthsAgo.toLocalDate())) {
            return;
        }

        // Copies the aired episode into a new unwatched, unpinned timeline entry.
        TimelineEpisode newEpisode = new TimelineEpisode();
        newEpisode.setIsPinned(false);
        newEpisode.setWatched("0");
        newEpisode.setTitle(airedEpisode.getTitle());
        newEpisode.setID(airedEpisode.getID());
        newEpisode.setEpisodeId(airedEpisode.getEpisodeId());
        newEpisode.setSummary(airedEpisode.getSummary());
        newEpisode.setAired(airedEpisode.getAired());
        newEpisode.setSeason(airedEpisode.getSeason());
        newEpisode.setEpisode(airedEpisode.getEpisode());
        newEpisode.setSeriesId(airedEpisode.getSeriesId());
        newEpisode.setShowName(airedEpisode.getShowName());
        newEpisode.setHeader(airedEpisode.getHeader());
        newEpisode.setImage(airedEpisode.getImage());
        newEpisode.setIsPinned(false);

        // Inserts the new entry before the first unpinned episode row dated after it, skipping
        // separators and pinned rows; with rows from Monday and Friday, a Wednesday episode goes
        // in front of Friday. When no later row exists the loop ends without inserting.
        for (int i = 0; i < _episodes.size(); i++)
        {
            TimelineEpisode episode = _episodes.get(i);
            if (!episode.getIsPinned() && episode.Type == TimelineEpisode.ITEM)
            {
                if (episode.getAirDateTime().toLocalDate().isAfter(newEpisode.getAirDateTime().toLocalDate()))
                {
                    _episodes.add(i, newEpisode);
                    break;
                }
            }
        }
        // Separators are rebuilt after each insert because the new row can change which index
        // starts each date group.
        updateHeaders();
    }

    private void updateHeaders()
    {
        // Indices of all separator rows are gathered first so the list is not changed while it is
        // being scanned.
        ArrayList<Integer> remove = new ArrayList<Integer>();
        for (int i = 0; i < _episodes.size(); i++)
        {
            if (_episodes.get(i).Type != TimelineEpisode.ITEM)
            {
                remove.add(i);
            }
        }
        // Remove by index, last first, so earlier indices stay valid
        for (int j = remove.size() - 1; j >= 0; j--)
        {
            _episodes.remove(remove.get(j).intValue());
        }
        addHeaders();
    }

    private void addHeaders()
    {
        // One pass finds the first entry airing today and the first entry more than a month old.
        // The week index moves to the last entry dated strictly between seven days ago and today,
        // or to an entry dated exactly seven days ago if no index is set yet.
        DateTime now = DateTime.now();
        DateTime lastWeekStart = DateTime.now().minusDays(7);
        DateTime lastMonthStart = now.minusMonths(1);

        int todayStartIndex = -1;
        int lastWeekIndex = -1;
        int lastMonthIndex = -1;

        String headerTitle = "";

        for (int i = 0; i < _episodes.size(); i++)
        {
            TimelineEpisode episode = _episodes.get(i);
            // Every remaining row is reset to an item with LastEpisode cleared; updateHeaders has
            // already removed the separators.
            episode.Type = TimelineEpisode.ITEM;
            episode.LastEpisode = false;

            if (episode.getAirDateTime().toLocalDate().isEqual(now.toLocalDate()) && todayStartIndex == -1) {
                todayStartIndex = i;
            }
            if ((episode.getAirDateTime().toLocalDate().isAfter(lastWeekStart.toLocalDate()) && episode.getAirDateTime().toLocalDate().isBefore(now.toLocalDate())) || (episode.getAirDateTime().toLocalDate().isEqual(lastWeekStart.toLocalDate()) && lastWeekIndex == -1)) {
                lastWeekIndex = i;
            }
            if (episode.getAirDateTime().toLocalDate().isBefore(lastMonthStart.toLocalDate()) && lastMonthIndex == -1) {
                lastMonthIndex = i;
            }
        }

        // Separators are inserted at the recorded indices with header types 5, 4 and 3; each
        // insert shifts the rows after it by one place.
        if (lastMonthIndex > -1) {
            headerTitle = "More than a month ago";
            _episodes.add(lastMonthIndex, createSeparator(headerTitle, 5));
        }

        if (lastWeekIndex > -1) {
            headerTitle = "Aired this week";
            _episodes.add(lastWeekIndex, createSeparator(headerTitle, 4));
        }

        if (todayStartIndex > -1) {
            headerTitle = "Airs today";
            _episodes.add(todayStartIndex, createSeparator(headerTitle, 3));
        }

        unwatchedAdapter.notifyDataSetChanged();

    }

    /**
     * Builds a SECTION row in which the title and header type carry the meaning; the other fields
     * get fixed empty or zero values, and the row is unwatched and unpinned.
     */
    private TimelineEpisode createSeparator(String title, int HeaderType)
    {
        TimelineEpisode headSep = new TimelineEpisode();
        headSep.setShowName("");
        headSep.setImage("");
        headSep.setTitle(title);
        headSep.setSeriesId("0");
        headSep.Type = TimelineEpisode.SECTION;
        headSep.setWatched("0");
        headSep.setAired("1900-01-01");
        headSep.setIsPinned(false);
        headSep.HederType = HeaderType;
        return headSep;
    }

    /**
     * A new task object is created for each load; the progress bar shown here is hidden again by
     * taskCompleted.
     */
    private void getUnwatchedEpisodes() {
        progress.setVisibility(View.VISIBLE);
        GetTimelineTask getTimelineTask = new GetTimelineTask(taskCompleted, _activity);
        getTimelineTask.execute();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this._activity = activity;
    }
}
