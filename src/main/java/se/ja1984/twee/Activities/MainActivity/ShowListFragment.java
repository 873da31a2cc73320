/*
 * Shows the user's tracked shows in a grid that is filled by loading logic inherited from
 * BaseFragment, through getMyShows and the shared list fields. The fragment listens on the Otto
 * bus only from onResume to onPause, and reloads when an UpdateCompleteEvent arrives. A long press
 * starts a multi-select action bar whose items pass the checked positions to delete, refresh,
 * archive and move helpers. When the grid is empty, its empty view offers to restore data if a
 * backup exists. A floating button and an empty-filter button both open Discover.
 */
package se.ja1984.twee.Activities.MainActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.squareup.otto.Subscribe;

import se.ja1984.twee.Activities.Discover.DiscoverActivity;
import se.ja1984.twee.Activities.Helpers.Analytics;
import se.ja1984.twee.Activities.Services.BackupService;
import se.ja1984.twee.BackupActivity;
import se.ja1984.twee.OverviewActivity;
import se.ja1984.twee.R;
import se.ja1984.twee.models.ColumnsChangedEvent;
import se.ja1984.twee.models.FilterDoneEvent;
import se.ja1984.twee.models.TraktSyncCompleteEvent;
import se.ja1984.twee.models.UpdateCompleteEvent;
import se.ja1984.twee.utils.BusProvider;
import se.ja1984.twee.utils.Utils;

public class ShowListFragment extends BaseFragment {
    /**
     * Empty-state views that onCreateView looks up and checkIfBackupExists may change later.
     */
    RelativeLayout emptyView;
    LinearLayout restore;
    TextView norestore;

    @Override
    public void onRefresh() {
        super.onRefresh();

    }

    /**
     * Marks the shows as changed and then calls getMyShows, the same pair that onCreate and
     * actionFinished use.
     */
    public void RefreshShows(){
        showsHaveChanged = true;
        getMyShows();
    }

    /**
     * Otto delivers update events here only while the fragment is registered, between onResume and
     * onPause. Each event forces a reload of the shows.
     */
    @Subscribe
    @Override
    public void actionFinished(UpdateCompleteEvent Result) {
        super.actionFinished(Result);
        showsHaveChanged = true;
        getMyShows();
    }

    @Subscribe
    @Override
    public void filterDone(FilterDoneEvent Result) {
        super.filterDone(Result);
    }

    @Subscribe
    @Override
    public void traktSyncComplete(TraktSyncCompleteEvent Result) {
        super.traktSyncComplete(Result);
    }


    /**
     * Receives ColumnsChangedEvent and only writes a debug log.
     */
    @Subscribe
    public void test(ColumnsChangedEvent event){
        Log.d("Hej", "Hoe");
    }


    @Override
    public void onResume() {
        // Registering here and unregistering in onPause keeps bus events limited to the time the
        // fragment is in the foreground.
        BusProvider.getInstance().register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Loading starts in onCreate, before onCreateView has built the grid.
        showsHaveChanged = true;
        getMyShows();
        setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);

        showsList = (GridView) v.findViewById(R.id.lstMyShows);
        // The column count comes from the static Utils.numberOfColumns when the view is created.
        showsList.setNumColumns(Utils.numberOfColumns);
        loaderView = (RelativeLayout) v.findViewById(R.id.loaderView);
        FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.fab);
        pgrLoading = (ProgressBar) v.findViewById(R.id.pgrSearch);
        restoreWrapper = (LinearLayout) v.findViewById(R.id.restorewrapper);
        filterWrapper = (LinearLayout) v.findViewById(R.id.nofilterwrapper);
        filterEmptyHeader = (TextView) v.findViewById(R.id.filterEmptyHeader);
        btnOpenDiscover = (Button) v.findViewById(R.id.buttonDiscover);
        BackupService backupService = new BackupService();
        // If a backup exists, the empty view shows the restore text and a tap opens
        // BackupActivity. If not, the empty view still takes taps but does nothing with them.
        Boolean backupExists = backupService.backupExists();

        emptyView = (RelativeLayout) v.findViewById(R.id.emptyView);
        restore = (LinearLayout) v.findViewById(R.id.lnrRestoreText);
        norestore = (TextView) v.findViewById(R.id.txtNoPostsText);
        if (backupExists) {
            restore.setVisibility(View.VISIBLE);
            norestore.setVisibility(View.GONE);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), BackupActivity.class));
                }
            });
        } else {
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        // The button and the Discover link are set up only when the inflated layout contains them.
        if (fab != null) {
            // Links the button to the grid so that it can react to the grid's scrolling.
            fab.attachToListView(showsList);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.trackClick(_activity, "Show", "DiscoverFAB");
                    Intent intent = new Intent(_activity, DiscoverActivity.class);
                    intent.putExtra(DiscoverActivity.SEARCH_QUERY, "expandActionView");
                    startActivity(intent);
                }
            });
        }
        if (btnOpenDiscover != null) {
            btnOpenDiscover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(_activity, DiscoverActivity.class);
                    // Passes the current filterTerm so that Discover searches for the text the
                    // user filtered on.
                    intent.putExtra(DiscoverActivity.SEARCH_QUERY, filterTerm);
                    startActivity(intent);
                }
            });
        }

        showsList.setEmptyView(emptyView);
        // In multiple modal mode, a long press starts the contextual action bar, and later taps
        // then check or uncheck more shows.
        this.showsList.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        this.showsList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {
                // Update the title in the CAB with the number of selected items
                if (showsList.getCheckedItemCount() == 1) {
                    mActionMode.setTitle("1");
                } else {
                    mActionMode.setTitle("" + showsList.getCheckedItemCount());
                }
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode,
                                               MenuItem item) {
                // Respond to clicks on the actions in the CAB
                SparseBooleanArray touchedShows = showsList
                        .getCheckedItemPositions();
                int selectedShows = showsList.getCheckedItemCount();
                // Each known action gets the checked positions and the mode and reports the click
                // as handled. An unknown item returns false.
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        deleteShows(touchedShows, mode, selectedShows);
                        return true;
                    case R.id.menu_refresh:
                        updateShows(touchedShows, mode);
                        return true;
                    case R.id.menu_archive:
                        archiveShows(touchedShows, mode);
                        return true;
                    case R.id.menu_moveshow:
                        moveShows(touchedShows, mode);
                        return true;
                    case R.id.menu_moveshow_tolist:
                        moveShowsToList(touchedShows, mode);
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflate the menu for the CAB
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_contextual_home, menu);
                // The mode is kept so that onItemCheckedStateChanged can change its title. It is
                // cleared again in onDestroyActionMode.
                mActionMode = mode;
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                mActionMode = null;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }
        });


        showsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {

                Analytics.trackClick(_activity, "Show", "View - Showlist");
                Intent intent = null;
                intent = new Intent(getActivity(), OverviewActivity.class);

                // Each grid cell must carry its series id under this tag key; a cell without it
                // would fail at toString.
                intent.putExtra("SeriesId", view.getTag(R.string.homeactivity_tag_seriesid).toString());
                getActivity().startActivity(intent);
            }
        });
        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        // Pulling down on the swipe container calls this fragment's onRefresh.
        swipeLayout.setOnRefreshListener(this);
        return v;
    }

    /**
     * This method can only switch the empty view to the restore path; it never switches it back.
     * The null checks let it be called before onCreateView has found the views.
     */
    public void checkIfBackupExists() {
        BackupService backupService = new BackupService();
        Boolean backupExists = backupService.backupExists();
        if (backupExists) {
            if (restore != null){
                restore.setVisibility(View.VISIBLE);
            }
            if (norestore != null){
            norestore.setVisibility(View.GONE);
            }
            if (emptyView != null) {
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), BackupActivity.class));
                    }
                });
            }
        }
    }

    @Override
    public String getShowTypes() {
        return "0";
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

}
