/*
 * Shows a timeline of episodes in a RecyclerView backed by a FastItemAdapter. onAttach stores the
 * activity, which onCreate and onCreateView then use for preferences and the layout manager;
 * onCreateView wires up the list and starts the first load, and onResume reloads when the shared
 * settingsHaveChanged flag is set. Each load runs GetTimelineTask, whose callback replaces
 * _episodes and rebuilds the adapter with one TimelineListItem per episode, headed by its show
 * name. checkEpisoded and addNewCard edit _episodes in place, and addNewCard then strips and
 * re-inserts the date separator entries through updateHeaders and addHeaders.
 */
package se.ja1984.twee.Activities.MainActivity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.adapters.FastItemAdapter;
import com.mikepenz.itemanimators.ScaleUpAnimator;

import java.util.ArrayList;

import org.joda.time.DateTime;

import se.ja1984.twee.Activities.AsyncTasks.GetTimelineTask;
import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.R;
import se.ja1984.twee.adapters.TimelineAdapter;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.models.TimelineEpisode;
import se.ja1984.twee.utils.TimelineListItem;
import se.ja1984.twee.utils.Utils;

public class NewTimelineFragment extends Fragment {

    private static final String TAG = "Twee - Timeline";
    /**
     * Static, so it is shared by every instance. onResume reloads only when this flag is set and
     * the view's fastAdapter exists, and then clears the flag.
     */
    public static boolean settingsHaveChanged;
    @InjectView(R.id.recyclerView)
    RecyclerView episodes;

    ArrayList<TimelineEpisode> _episodes;
    SharedPreferences prefs;
    TimelineAdapter unwatchedAdapter;
    private boolean _init = true;
    private FastItemAdapter fastAdapter;
    private Activity _activity;
    /**
     * Called with the loaded timeline; it clears the adapter before adding items, so each load
     * replaces the displayed list instead of appending to it.
     */
    private TaskCompleted<ArrayList<TimelineEpisode>> taskCompleted = new TaskCompleted<ArrayList<TimelineEpisode>>() {
        @Override
        public void onTaskComplete(ArrayList<TimelineEpisode> result) {
            _episodes = result;
            int index = 0;
            int top = 0;
            // Offset of the first visible child below the list's top padding, or 0 when the list
            // has no children yet.
            View v = episodes.getChildAt(index);
            Log.d("Timeline", "" + result.size());
            if (v != null) {
                top = v.getTop() - episodes.getPaddingTop();
            }
            fastAdapter.clear();
            for (TimelineEpisode episode : result) {
                TimelineListItem _episode = new TimelineListItem();
                fastAdapter.add(_episode.withHeader(episode.getShowName()));
            }
            if(!_init) {
            }
            int pinnedShows = 0;
            for(TimelineEpisode episode : result){
                if(episode.getIsPinned()){
                    pinnedShows++;
                }
            }
            // Marks that at least one load has completed.
            _init = false;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // fastAdapter is null until onCreateView has run, so a resume before the view exists
        // leaves the flag set for a later resume.
        if (settingsHaveChanged && fastAdapter != null) {
            LoadData();
            settingsHaveChanged = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity stored in onAttach, which runs before onCreate.
        prefs = PreferenceManager.getDefaultSharedPreferences(_activity);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_timeline_rec, container, false);
        // Binds episodes; it must run before the RecyclerView is configured below.
        ButterKnife.inject(this, rootView);
        _episodes = new ArrayList<TimelineEpisode>();
        fastAdapter = new FastItemAdapter();
        fastAdapter.withSelectable(true);
        fastAdapter.setHasStableIds(true);
        episodes.setLayoutManager(new LinearLayoutManager(_activity));
        episodes.setItemAnimator(new ScaleUpAnimator());

        episodes.setAdapter(fastAdapter);
        // Returning false lets FastAdapter carry on with its normal click handling after the log
        // line.
        fastAdapter.withOnPreClickListener(new FastAdapter.OnClickListener() {
            @Override
            public boolean onClick(View v, IAdapter adapter, IItem item, int position) {
                Log.d("Test", "test");
                return false;
            }
        });
        LoadData();
        return rootView;
    }


    public void LoadData() {
        getUnwatchedEpisodes();
    }

    public void reloadData() {
        getUnwatchedEpisodes();
    }

    /**
     * Removes the first unpinned entry whose ID equals episodeId; a matching pinned entry is kept
     * and the search goes on past it.
     */
    public void checkEpisoded(int episodeId) {
        DateTime.now().toLocalDate();
        for (TimelineEpisode episode : _episodes) {
            if (episode.getID() == episodeId) {
                if (!episode.getIsPinned()) {
                    _episodes.remove(episode);
                    // Stopping right after the removal avoids touching the for-each iterator of a
                    // list that was just changed.
                    break;
                }
            }
        }
    }

    /**
     * Builds an unpinned, unwatched card from the episode and places it before the first unpinned,
     * non-separator entry that airs on a later day. Episodes that aired more than 31 days ago are
     * ignored. Only _episodes changes here; the adapter items are rebuilt when a load completes.
     */
    public void addNewCard(Episode episode) {
        DateTime.now();
        DateTime restOfMonth = DateTime.now().minusDays(31);
        if(!episode.getAirDateTime().toLocalDate().isBefore(restOfMonth.toLocalDate())) {
            TimelineEpisode newCard = new TimelineEpisode();
            newCard.setIsPinned(false);
            newCard.setWatched("0");
            newCard.setTitle(episode.getTitle());
            newCard.setID(episode.getID());
            newCard.setEpisodeId(episode.getEpisodeId());
            newCard.setSummary(episode.getSummary());
            newCard.setAired(episode.getAired());
            newCard.setSeason(episode.getSeason());
            newCard.setEpisode(episode.getEpisode());
            newCard.setSeriesId(episode.getSeriesId());
            newCard.setShowName(episode.getShowName());
            newCard.setHeader(episode.getHeader());
            newCard.setImage(episode.getImage());
            newCard.setIsPinned(false);
            for (int i = 0; i < _episodes.size(); i++) {
                TimelineEpisode oldEpisode = _episodes.get(i);
                if (!oldEpisode.getIsPinned()) {
                    if (oldEpisode.Type == 0) {
                        if (oldEpisode.getAirDateTime().toLocalDate().isAfter(newCard.getAirDateTime().toLocalDate())) {
                            _episodes.add(i, newCard);
                            break;
                        }
                    }
                }
            }
            // The insertion can fall between or before separator entries, so all separators are
            // rebuilt from scratch.
            updateHeaders();
        }

    }

    /**
     * Drops every separator entry (Type other than 0) and then re-inserts them at positions that
     * fit the current list.
     */
    private void updateHeaders(){
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < _episodes.size(); i++) {
            if (_episodes.get(i).Type != 0) {
                ids.add(i);
            }
        }
        // remove by index, last first, so earlier indices stay valid
        for (int i = ids.size() - 1; i >= 0; i--) {
            // intValue selects remove(int index) rather than remove(Object), which would look for
            // an Integer element.
            _episodes.remove(ids.get(i).intValue());
        }
        addHeaders();

    }

    /**
     * Finds, in a single pass, the first unpinned entry airing today, the first airing between
     * seven days ago and yesterday, and the first airing earlier than that, then inserts Today,
     * This week and This month separators before them and a Pinned separator at the top when any
     * entry is pinned. Because every entry's Type is reset to 0 here, the list must not already
     * hold separators.
     */
    private void addHeaders() {
        int placeToPutTodaySeparator = -1;
        int placeToPutWeekSeparator = -1;
        int placeToPutRestSeparator = -1;
        boolean hasPinned = false;

        DateTime today = DateTime.now();

        // Despite its name, this cutoff lies seven days before now. With today on the 10th it is
        // the 3rd: entries aired on the 3rd through the 9th get This week, and entries before the
        // 3rd get This month.
        DateTime restOfMonth = DateTime.now().minusDays(7);

        for (int i = 0; i < _episodes.size(); i++) {
            TimelineEpisode episode = _episodes.get(i);

            episode.Type = 0;
            episode.LastEpisode = false;

            if (episode.getIsPinned()) {
                hasPinned = true;
            }
            if (episode.getAirDateTime().toLocalDate().isEqual(today.toLocalDate()) && placeToPutTodaySeparator == -1 && !episode.getIsPinned()) {
                placeToPutTodaySeparator = i;
            }

            // The first unpinned episode from 7 days ago up to yesterday takes the week separator.
            if ((episode.getAirDateTime().toLocalDate().isAfter(restOfMonth.toLocalDate()) && episode.getAirDateTime().toLocalDate().isBefore(today.toLocalDate())
                    || episode.getAirDateTime().toLocalDate().isEqual(restOfMonth.toLocalDate())) && placeToPutWeekSeparator == -1 && !episode.getIsPinned()) {
                placeToPutWeekSeparator = i;
            }
            if (episode.getAirDateTime().toLocalDate().isBefore(restOfMonth.toLocalDate()) && placeToPutRestSeparator == -1 && !episode.getIsPinned()) {
                placeToPutRestSeparator = i;
            }
        }
        // Inserting at the rest position first, then week, then today, keeps the recorded indices
        // valid whenever they rise in that order from today to rest. Pinned goes in last at index
        // 0 because it shifts every other position.
        if(placeToPutRestSeparator > -1) {
            _episodes.add(placeToPutRestSeparator, createSeparator("This month",5));
        }
        if(placeToPutWeekSeparator > -1) {
            _episodes.add(placeToPutWeekSeparator, createSeparator("This week",4));
        }
        if(placeToPutTodaySeparator > -1) {
            _episodes.add(placeToPutTodaySeparator, createSeparator("Today",3));
        }
        if(hasPinned) {
            _episodes.add(0,createSeparator("Pinned",2));
        }
    }

    private void checkAndRemoveHeader(int type) {
    }

    /**
     * Separator entries have Type 1, an empty show name and image, and a HederType code of 2 for
     * Pinned, 3 for Today, 4 for This week and 5 for This month.
     */
    private TimelineEpisode createSeparator(String title, int headerType) {
        TimelineEpisode separator = new TimelineEpisode();
        separator.setShowName("");
        separator.setImage("");
        separator.setTitle(title);
        separator.setSeriesId("0");
        separator.Type = 1;
        separator.setWatched("0");
        separator.setAired("1900-01-01");
        separator.setIsPinned(false);
        separator.HederType = headerType;
        return separator;
    }

    private void fixList() {
    }

    /**
     * Starts the task in the background with the stored activity; taskCompleted receives the
     * result.
     */
    private void getUnwatchedEpisodes() {
        new GetTimelineTask(taskCompleted, _activity).execute();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this._activity = activity;
    }

    private String getSetDate() {
        // Reads the per-profile key built from the selected profile, falling back to the given
        // default when the key is absent.
        return prefs.getString("backlog_date_" + Utils.selectedProfile, "");
    }
}
