/*
 * Shows a scrolling timeline of episodes that a background task loads and a search box in the
 * options menu filters. GetTimelineTask and SearchTimelineTask both report to the one
 * taskCompleted callback. That callback clears the adapter and rebuilds it, turning ITEM entries
 * into swipeable episode rows and every other entry into a fixed header row. Swiping an episode
 * away hides its show in the database at once, and a snackbar offers to undo this by unhiding the
 * show and putting the rows back at their old positions. The stored activity comes from onAttach,
 * which runs before onCreate, and onCreate relies on it for the preferences.
 */
package se.ja1984.twee.Activities.MainActivity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter_extensions.drag.SimpleDragCallback;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import se.ja1984.twee.Activities.AsyncTasks.GetTimelineTask;
import se.ja1984.twee.Activities.AsyncTasks.SearchTimelineTask;
import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.R;
import se.ja1984.twee.TimeLineHeaderItem;
import se.ja1984.twee.TimeLineItem;
import se.ja1984.twee.models.IEpisodeChecked;
import se.ja1984.twee.models.TimelineEpisode;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.MetricsUtils;

public class NewerTimelineFragment extends Fragment implements IEpisodeChecked {
    private static final String TAG = "Twee - Timeline";
    /**
     * Reset to an empty list in onCreateView and walked by addHeaders, which marks every entry as
     * a plain item.
     */
    ArrayList<TimelineEpisode> _episodes;
    /**
     * Set in onAttach and used as the context for the preferences, both tasks and the snackbars.
     */
    private Activity _activity;
    private boolean _init = true;
    private FastItemAdapter fastItemAdapter;
    /**
     * Menu item whose action view is the SearchView that filters the timeline.
     */
    private MenuItem searchItem;
    private ItemTouchHelper touchHelper;
    private SimpleDragCallback touchCallback;

    /**
     * Checked in onResume: when it is true it is cleared and the data is loaded again once.
     * Because it is static, every instance of the fragment shares it.
     */
    public static boolean updateShows = false;

    /**
     * These four views are filled in by ButterKnife.bind in onCreateView, so they are null before
     * that call.
     */
    @BindView(R.id.lstUnwatched)
    RecyclerView episodes;
    @BindView(R.id.emptyView)
    RelativeLayout empty;
    @BindView(R.id.pgrSearch)
    ProgressBar progress;
    @BindView(R.id.wrapper)
    LinearLayout wrapper;

    //Preferences
    SharedPreferences prefs;

    /**
     * The one callback for both the full load and every search, so whichever task finishes last
     * decides what the list shows.
     */
    private TaskCompleted<ArrayList<TimelineEpisode>> taskCompleted = new TaskCompleted<ArrayList<TimelineEpisode>>() {
        @Override
        public void onTaskComplete(ArrayList<TimelineEpisode> result) {
            // Clearing first makes each result replace the list instead of adding to it.
            fastItemAdapter.clear();
            progress.setVisibility(View.GONE);
            // The wrapper is shown only when the result has no entries, for example a search that
            // matches nothing. result must not be null, because isEmpty is called on it.
            wrapper.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);

            List items = new ArrayList<>();
            for (TimelineEpisode e : result) {
                // Entries of type ITEM become swipeable TimeLineItem rows that get this fragment.
                // Every other type, such as the SECTION entries built by createSeparator, becomes
                // a header that can't be swiped.
                items.add(e.Type == TimelineEpisode.ITEM ? new TimeLineItem(e, getContext(), NewerTimelineFragment.this).withIsSwipeable(true) : new TimeLineHeaderItem(e).withIsSwipeable(false));
            }

            fastItemAdapter.add(items);
            // One full refresh after the batch add, not one notify call per row.
            fastItemAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (updateShows == true) {
            updateShows = false;
            LoadData();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences are read through _activity, which onAttach has already stored at this
        // point.
        prefs = PreferenceManager.getDefaultSharedPreferences(_activity);

        // Without this, onCreateOptionsMenu is never called and the search box does not appear.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_timeline_new, container, false);
        ButterKnife.bind(this, v);
        // The view, adapter and swipe handling are rebuilt on each onCreateView, and a fresh load
        // is started at the end.
        _episodes = new ArrayList<>();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        fastItemAdapter = new FastItemAdapter();
        episodes.setLayoutManager(mLayoutManager);
        episodes.setHasFixedSize(true);
        episodes.setItemAnimator(new DefaultItemAnimator());
        // Converts 8 dp to pixels and uses it as the gap above each row except the first.
        episodes.addItemDecoration(new VerticalItemDecoration(MetricsUtils.dpToPx(8)));
        episodes.setAdapter(fastItemAdapter);

        // Drag directions are 0, so rows can't be moved. Swiping works both left and right.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Headers cannot be swiped away
                if (viewHolder instanceof TimeLineHeaderItem.ViewHolder) {
                    // Returning no directions blocks swiping for header rows, which matches the
                    // withIsSwipeable(false) they get in taskCompleted.
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);

            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // Remove swiped item from list and notify the RecyclerView
                final int position = viewHolder.getAdapterPosition();

                // The row is kept before it is removed so that the undo action can put the same
                // object back.
                final TimeLineItem item = (TimeLineItem) fastItemAdapter.getItem(position);

                final TimelineEpisode episode = ((TimeLineItem.ViewHolder) viewHolder).episode;
                final DatabaseHandler db = DatabaseHandler.getInstance(getContext());

                // The hide is written to the database before the row leaves the list. The undo
                // actions below re-add the rows and show the show on the timeline again.
                db.HideShowFromTimeline(episode.getSeriesId());

                // When there is a header on both sides, the swiped episode is the only row in its
                // section, so its header goes too. Example: rows [H, E, H] with E at position 1;
                // getItem(0) and getItem(2) are both headers, so rows 1 and 0 are removed and [H]
                // is left.
                if (fastItemAdapter.getItem(position -1) instanceof TimeLineHeaderItem && fastItemAdapter.getItem(position + 1) instanceof TimeLineHeaderItem) {
                    final TimeLineHeaderItem headerItem = (TimeLineHeaderItem) fastItemAdapter.getItem(position - 1);

                    // The row is removed before its header so that position - 1 still points at
                    // the header when it is removed.
                    fastItemAdapter.remove(position);
                    fastItemAdapter.remove(position - 1);
                    fastItemAdapter.notifyItemRangeChanged(position - 1, 2);

                    SnackbarManager.show(Snackbar.with(_activity)
                            .text(String.format(getString(R.string.snackbar_hidden_from_timeline), episode.getShowName()))
                            .actionLabel(R.string.action_undo)
                            .type(SnackbarType.MULTI_LINE)
                            .actionListener(new ActionClickListener() {
                                @Override
                                public void onActionClicked(Snackbar snackbar) {
                                    // Undo unhides the show, then inserts the header at position -
                                    // 1 and the episode at position, restoring their order, and
                                    // scrolls so the header can be seen. The saved indexes are
                                    // counted against the list as it stands at that moment.
                                    db.HideShowFromTimeline(episode.getSeriesId(), false);
                                    fastItemAdapter.add(position - 1, headerItem);
                                    fastItemAdapter.add(position, item);
                                    fastItemAdapter.notifyItemRangeChanged(position - 1, 2);
                                    episodes.scrollToPosition(position - 1);
                                }
                            }));
                } else {

                    // Other rows stay in their section, so only the episode row is removed.
                    fastItemAdapter.remove(position);
                    fastItemAdapter.notifyItemChanged(position);

                    SnackbarManager.show(Snackbar.with(_activity)
                            .text(String.format(getString(R.string.snackbar_hidden_from_timeline), episode.getShowName()))
                            .actionLabel(R.string.action_undo)
                            .type(SnackbarType.MULTI_LINE)
                            .actionListener(new ActionClickListener() {
                                @Override
                                public void onActionClicked(Snackbar snackbar) {
                                    // Puts the same row object back at its old index after the
                                    // show is unhidden.
                                    db.HideShowFromTimeline(episode.getSeriesId(), false);
                                    fastItemAdapter.add(position, item);
                                    fastItemAdapter.notifyItemChanged(position);
                                }
                            }));
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(episodes);

        // Each time the view is created, a load starts and shows the progress bar until
        // taskCompleted hides it.
        LoadData();

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_timeline, menu);

        menu.findItem(R.id.menu_switchView);
        searchItem = menu.findItem(R.id.menu_filter);
        // The action view can be missing, so the listener is attached only when a SearchView
        // exists.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView != null) {

            searchView.setQueryHint(getResources().getString(R.string.hint_filter));

            SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {

                    // Every change to the text starts a new search task. Its result goes through
                    // taskCompleted and replaces the whole list.
                    SearchTimelineTask task = new SearchTimelineTask(taskCompleted, _activity);
                    task.execute(newText);

                    DatabaseHandler db = DatabaseHandler.getInstance(_activity);
                    db.SearchTimeline(newText);

                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit to the SearchView's default handling, since
                    // filtering already happens as the user types.
                    return false;
                }

            };
            searchView.setOnQueryTextListener(textChangeListener);
        }
    }

    /**
     * Public way to reload the list, used by onCreateView and onResume.
     */
    public void LoadData() {
        getUnwatchedEpisodes();
    }

    private void addHeaders() {
        // Air dates are compared as local dates only. If today is the 10th, lastweek is the 3rd
        // and lastmonth is the 10th of the month before.
        DateTime now = DateTime.now();
        DateTime lastweek = DateTime.now().minusDays(7);
        DateTime lastmonth = DateTime.now().minusMonths(1);

        int indexoffirstday = -1;
        int indexofearlier = -1;
        int indexoflastmonth = -1;

        for (int i = 0; i < _episodes.size(); i++) {
            TimelineEpisode episode = _episodes.get(i);
            // Every entry is reset to a plain item that is not the last episode before the dates
            // are checked.
            episode.Type = TimelineEpisode.ITEM;
            episode.LastEpisode = false;
            if (episode.getAirDateTime().toLocalDate().isEqual(now.toLocalDate()) && indexoffirstday == -1) {
                indexoffirstday = i;
            }
            // && binds tighter than ||, so the "not yet set" check covers only an episode aired
            // exactly seven days ago. An episode aired between then and today overwrites the index
            // each time, so the index ends at the last such entry.
            if (episode.getAirDateTime().toLocalDate().isAfter(lastweek.toLocalDate()) && episode.getAirDateTime().toLocalDate().isBefore(now.toLocalDate()) || (episode.getAirDateTime().toLocalDate().isEqual(lastweek.toLocalDate()) && indexofearlier == -1)) {
                indexofearlier = i;
            }
            if (episode.getAirDateTime().toLocalDate().isBefore(lastmonth.toLocalDate()) && indexoflastmonth == -1) {
                indexoflastmonth = i;
            }
        }
    }

    /**
     * Called with a show id and a row position. It loads the show's next timeline card from the
     * database, puts it into the TimeLineItem at that position and asks the adapter to rebind that
     * row. The row at position must be a TimeLineItem, or the cast fails.
     */
    @Override
    public void checked(String ShowId, int position) {
        DatabaseHandler db = DatabaseHandler.getInstance(getContext());

        TimelineEpisode nextEpisode = db.GetNextTimelineCardForShow(ShowId);
        TimeLineItem item = (TimeLineItem) fastItemAdapter.getItem(position);
        item.episode = nextEpisode;
        fastItemAdapter.notifyAdapterItemChanged(position);
    }

    /**
     * Adds top spacing between rows so that the first row sits flush with the top of the list.
     */
    public class VerticalItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * The default of 10 is always replaced by the value given to the constructor.
         */
        private int space = 10;

        public VerticalItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            // Position 0 gets no offset. Every other row gets the full space above it, for example
            // 8 dp converted to pixels from onCreateView.
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.set(0, parent.getChildAdapterPosition(view) == 0 ? space / 2 : space, 0, 0);
            }
        }

        private boolean verticalOrientation = true;
    }

    /**
     * Builds a SECTION entry with empty text fields, series id "0" and a fixed old air date.
     * taskCompleted turns an entry like this into a header row, and kind selects its header type.
     */
    private TimelineEpisode createSeparator(String text, int kind) {
        TimelineEpisode sep = new TimelineEpisode();
        sep.setShowName("");
        sep.setImage("");
        sep.setTitle(text);
        sep.setSeriesId("0");
        sep.Type = TimelineEpisode.SECTION;
        sep.setWatched("0");
        sep.setAired("1900-01-01");
        sep.setIsPinned(false);
        sep.HederType = kind;
        return sep;
    }

    private void getUnwatchedEpisodes() {
        // The progress bar stays visible until taskCompleted hides it.
        progress.setVisibility(View.VISIBLE);
        GetTimelineTask task = new GetTimelineTask(this.taskCompleted, _activity);
        task.execute();
    }


    @Override
    public void onAttach(Activity activity) {
        // The activity is stored here because onCreate and the task and snackbar code use
        // _activity and not getActivity().
        super.onAttach(activity);
        this._activity = activity;
    }
}
