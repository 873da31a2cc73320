/*
 * Archive tab of the main screen: a grid of the user's archived shows built on BaseFragment, which
 * holds the list fields and show actions this class wires up. onCreate asks the base class to load
 * shows. onCreateView fills the base class's view fields from the shared fragment_main layout,
 * restyles its empty state for the archive, and hooks up the floating button, the multi-select
 * action bar, item taps and pull to refresh. The fragment listens on the Otto bus only between
 * onResume and onPause.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.squareup.otto.Subscribe;

import se.ja1984.twee.Activities.Discover.DiscoverActivity;
import se.ja1984.twee.Activities.Helpers.Analytics;
import se.ja1984.twee.OverviewActivity;
import se.ja1984.twee.R;
import se.ja1984.twee.models.TraktSyncCompleteEvent;
import se.ja1984.twee.models.UpdateCompleteEvent;
import se.ja1984.twee.utils.BusProvider;
import se.ja1984.twee.utils.Utils;

public class ArchiveFragment extends BaseFragment {
    /**
     * Empty-state views, set to the archive image and texts when the layout is inflated.
     */
    TextView noPostText;
    TextView noPostHeader;
    ImageView noPostsImage;

    @Override
    @Subscribe
    public void actionFinished(UpdateCompleteEvent event) {
        super.actionFinished(event);
    }

    @Override
    @Subscribe
    public void traktSyncComplete(TraktSyncCompleteEvent event) {
        super.traktSyncComplete(event);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }


    @Override
    public void onResume() {
        // Registered on resume and unregistered on pause, so the two calls stay paired and events
        // reach the fragment only while it is resumed.
        BusProvider.getInstance().register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    public void RefreshShows() {
        // Sets the base class flag before asking it to load shows, the same order onCreate uses.
        showsHaveChanged = true;
        getMyShows();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        showsHaveChanged = true;
        getMyShows();
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getShowTypes() {
        // Fixed show type value that the base class asks this fragment for.
        return "1";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        showsList = (GridView) view.findViewById(R.id.lstMyShows);
        // The column count comes from the shared Utils setting, so it follows the app-wide value.
        showsList.setNumColumns(Utils.numberOfColumns);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.emptyView);
        loaderView = (RelativeLayout) view.findViewById(R.id.loaderView);
        noPostsImage = (ImageView) view.findViewById(R.id.imgEmptyImage);
        noPostText = (TextView) view.findViewById(R.id.txtNoPostsText);
        noPostHeader = (TextView) view.findViewById(R.id.txtNoPostsHeader);
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // The shared layout's empty state is reworded and re-illustrated for the archive.
        noPostsImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_twee_logo_tv_archive));
        noPostHeader.setText(getString(R.string.archive_no_posts_header));
        noPostText.setText(getString(R.string.archive_no_posts_text));
        restoreWrapper = (LinearLayout) view.findViewById(R.id.restorewrapper);
        filterWrapper = (LinearLayout) view.findViewById(R.id.nofilterwrapper);
        filterEmptyHeader = (TextView) view.findViewById(R.id.filterEmptyHeader);
        btnOpenDiscover = (Button) view.findViewById(R.id.buttonDiscover);
        // The two bands are tinted light and dark blue.
        view.findViewById(R.id.lnrFirst).setBackgroundColor(
                getResources().getColor(R.color.twee_blue_light));
        view.findViewById(R.id.lnrSecond).setBackgroundColor(
                getResources().getColor(R.color.twee_blue_dark));
        // Taps on the empty view are only logged.
        relativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("Click on card!", "JApp");

            }
        });
        pgrLoading = (ProgressBar) view.findViewById(R.id.pgrSearch);
        // The button is wired only when the layout contains one; it is attached to the grid so the
        // library can hide and show it as the grid scrolls.
        if (fab != null) {
            fab.attachToListView(showsList);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics.trackClick(_activity, "Show", "DiscoverFAB");
                    Intent myIntent = new Intent(_activity, DiscoverActivity.class);
                    // The marker value "expandActionView" is passed as the search query, while the
                    // empty-state button below passes the current filterTerm so Discover opens on
                    // that search.
                    myIntent.putExtra(DiscoverActivity.SEARCH_QUERY, "expandActionView");
                    startActivity(myIntent);
                }
            });
        }
        if (btnOpenDiscover != null) {
            btnOpenDiscover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myIntent = new Intent(_activity, DiscoverActivity.class);
                    myIntent.putExtra(DiscoverActivity.SEARCH_QUERY, filterTerm);
                    startActivity(myIntent);
                }
            });
        }

        // Modal multi-choice turns a long press into a selection with a contextual action bar,
        // driven by the listener below.
        showsList
                .setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);

        showsList.setEmptyView(view.findViewById(R.id.emptyView));
        showsList.setMultiChoiceModeListener(new GridView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // Here you can do something when items are selected/de-selected,
                // such as update the title in the CAB
                if (showsList.getCheckedItemCount() == 1) {
                    // With one tile checked the title reads "1"; otherwise it is the checked
                    // count, e.g. three checked tiles give "3".
                    mActionMode.setTitle("1");
                } else {
                    mActionMode.setTitle("" + showsList.getCheckedItemCount());
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflate the contextual menu for the CAB
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_contextual_archive, menu);
                // The mode is kept so selection changes can retitle it; onDestroyActionMode clears
                // it.
                mActionMode = mode;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Here you can perform updates to the CAB due to
                // an invalidate() request
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Positions and count are read before the dispatch, while the selection is still
                // in place.
                SparseBooleanArray selected = showsList.getCheckedItemPositions();
                int selectionCount = showsList.getCheckedItemCount();

                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        // Delete and both move actions receive the mode and are not finished here,
                        // while refresh and unarchive end the mode as soon as they return.
                        deleteShows(selected, mode, selectionCount);
                        return true;
                    case R.id.menu_moveshow_tolist:
                        moveShowsToList(selected, mode);
                        return true;
                    case R.id.menu_refresh:
                        updateShows(selected, mode);
                        mode.finish();
                        return true;
                    case R.id.menu_moveshow:
                        moveShows(selected, mode);
                        return true;
                    case R.id.menu_unarchive:
                        // The unarchive item is routed to the base class's archiveShows.
                        archiveShows(selected, mode);
                        mode.finish();
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Here you can make any necessary updates to the activity when
                // the CAB is removed. By default, selected items are
                // deselected/unchecked.
                mActionMode = null;
            }
        });
        showsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Analytics.trackClick(_activity, "Show", "View - Archive");
                Intent myIntent = new Intent(getActivity(), OverviewActivity.class);
                // The series id comes from the tile's tag stored under the
                // homeactivity_tag_seriesid key and is passed to OverviewActivity as the SeriesId
                // extra.
                myIntent.putExtra("SeriesId", view.getTag(R.string.homeactivity_tag_seriesid).toString());
                getActivity().startActivity(myIntent);


            }
        });
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // The fragment itself handles pull to refresh; onRefresh only defers to the base class.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(R.color.swipe_color_one,
                R.color.swipe_color_two,
                R.color.swipe_color_three,
                R.color.swipe_color_four);
        return view;
    }

    @Override
    public Fragment getFragment() {
        // Returns this instance for the base class hook.
        return this;
    }
}
