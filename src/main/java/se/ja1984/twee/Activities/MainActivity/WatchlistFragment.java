/*
 * Shows the watchlist grid of shows; BaseFragment supplies the loading, refresh and show-editing
 * logic, and this class supplies the layout, the empty-state text and show type "2". onCreateView
 * fills the base class's view fields and wires the floating button and the empty-list button to
 * the discover screen. It also sends grid items to the show overview and long-press
 * multi-selection to a contextual menu whose actions call base helpers. While resumed, the
 * fragment is registered on the event bus, and its subscribed overrides pass update and sync
 * events on to the base handlers.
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

public class WatchlistFragment extends BaseFragment {
    @Subscribe
    @Override
    public void actionFinished(UpdateCompleteEvent updateCompleteEvent) {
        super.actionFinished( updateCompleteEvent);
    }

    @Subscribe
    @Override
    public void traktSyncComplete(TraktSyncCompleteEvent traktSyncCompleteEvent) {
        super.traktSyncComplete(traktSyncCompleteEvent);
    }

    /**
     * Called by the swipe layout, which receives this fragment as its listener in onCreateView.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void onResume() {
        // Registered before super.onResume and unregistered in onPause, so events arrive only
        // while the fragment is resumed; the two calls must stay paired.
        BusProvider.getInstance().register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    /**
     * Sets showsHaveChanged before getMyShows runs, so the base class sees the flag during that
     * load.
     */
    public void RefreshShows()
    {
        showsHaveChanged = true;
        getMyShows();
    }

    TextView noPostHeader;
    TextView noPostText;
    ImageView noPostsImage;

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public String getShowTypes() {
        // The base class uses this value to select which shows this fragment lists.
        return "2";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The load is requested before super.onCreate and before any view exists.
        showsHaveChanged = true;
        getMyShows();
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_main, container, false);
        // showsList, loaderView, restoreWrapper, filterWrapper, filterEmptyHeader,
        // btnOpenDiscover, pgrLoading and swipeLayout are base-class fields; they are assigned
        // here for the base class to use.
        showsList = (GridView) rootview.findViewById(R.id.lstMyShows);
        showsList.setNumColumns(Utils.numberOfColumns);

        RelativeLayout relativeLayout = (RelativeLayout) rootview.findViewById(R.id.emptyView);
        loaderView = (RelativeLayout) rootview.findViewById(R.id.loaderView);

        noPostsImage = (ImageView) rootview.findViewById(R.id.imgEmptyImage);
        noPostText = (TextView) rootview.findViewById(R.id.txtNoPostsText);
        noPostHeader = (TextView) rootview.findViewById(R.id.txtNoPostsHeader);
        FloatingActionButton fab = (FloatingActionButton) rootview.findViewById(R.id.fab);

        // The shared empty-state layout gets the watchlist's own image, header and text.
        noPostsImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_twee_logo_tv_archive));
        noPostHeader.setText(getString(R.string.watchlist_no_posts_header));
        noPostText.setText(getString(R.string.watchlist_no_posts_text));

        restoreWrapper = (LinearLayout) rootview.findViewById(R.id.restorewrapper);
        filterWrapper = (LinearLayout) rootview.findViewById(R.id.nofilterwrapper) ;

        filterEmptyHeader = (TextView) rootview.findViewById(R.id.filterEmptyHeader);

        btnOpenDiscover = (Button) rootview.findViewById(R.id.buttonDiscover);

        View first = rootview.findViewById(R.id.lnrFirst);
        View second = rootview.findViewById(R.id.lnrSecond);

        first.setBackgroundColor(getResources().getColor(R.color.twee_green_light));
        second.setBackgroundColor(getResources().getColor(R.color.twee_green_dark));

        // Clicks on the empty view only write a debug log line.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Click on card!", "JApp");
            }
        });

        pgrLoading = (ProgressBar) rootview.findViewById(R.id.pgrSearch);

        // The button is attached to the grid so it follows the grid's scrolling; its click opens
        // discover with the fixed string "expandActionView" as the search extra.
        if (fab != null) {
            fab.attachToListView(showsList);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.trackClick(_activity, "Show", "DiscoverFAB");
                    Intent intent = null;
                    intent = new Intent(_activity, DiscoverActivity.class);
                    intent.putExtra(DiscoverActivity.SEARCH_QUERY, "expandActionView");
                    startActivity(intent);
                }
            });
        }

        if (btnOpenDiscover != null) {
            btnOpenDiscover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = null;
                    intent = new Intent(_activity, DiscoverActivity.class);
                    // Passes the current filterTerm as the search query for the discover screen.
                    intent.putExtra(DiscoverActivity.SEARCH_QUERY, filterTerm);
                    startActivity(intent);

                }
            });
        }

        // Long-press starts multi-select with a contextual action bar; mActionMode is set in
        // onCreateActionMode and cleared in onDestroyActionMode, so the title updates depend on an
        // active mode.
        showsList.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        showsList.setEmptyView(rootview.findViewById(R.id.emptyView));
        showsList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // Here you can do something when items are selected/de-selected,
                // such as update the title in the CAB
                if (showsList.getCheckedItemCount() == 1) {
                    // The title is the number of checked cells; both branches produce that count
                    // as text.
                    mActionMode.setTitle("1");
                } else {
                    mActionMode.setTitle("" + showsList.getCheckedItemCount());
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflate the menu for the CAB
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_contextual_home, menu);
                mActionMode = mode;
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                //Get checked items from gridview
                SparseBooleanArray selected = showsList.getCheckedItemPositions();
                int selectedCount = showsList.getCheckedItemCount();

                // The checked positions map to their checked state and go to each helper together
                // with the mode; delete also receives the count.
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        deleteShows(selected, mode, selectedCount);
                        return true;
                    // Refresh and archive finish the mode here after their helper returns, while
                    // delete and both move actions leave it to their helpers; archive and
                    // unarchive share one helper.
                    case R.id.menu_refresh:
                        updateShows(selected, mode);
                        mode.finish();
                        return true;
                    case R.id.menu_moveshow:
                        moveShows(selected, mode);
                        return true;
                    case R.id.menu_archive:
                    case R.id.menu_unarchive:
                        archiveShows(selected, mode);
                        mode.finish();
                        return true;
                    case R.id.menu_moveshow_tolist:
                        moveShowsToList(selected, mode);
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                mActionMode = null;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Here you can perform updates to the CAB due to
                // an invalidate() request
                return true;
            }
        });

        showsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Analytics.trackClick(_activity, "Show", "View - Archive");
                Intent intent = new Intent(getActivity(), OverviewActivity.class);
                // Each grid cell must carry its series id as a tag under this key, and the
                // overview screen receives it as the SeriesId extra.
                intent.putExtra("SeriesId", view.getTag(R.string.homeactivity_tag_seriesid).toString());
                getActivity().startActivity(intent);
            }
        });

        // define variable for SwipeRefresh Layout
        swipeLayout = (SwipeRefreshLayout) rootview.findViewById(R.id.swipe_container);

        // set onRefresh to current fragment
        swipeLayout.setOnRefreshListener(this);

        // Configure colorscheme
        swipeLayout.setColorScheme(R.color.swipe_color_one, R.color.swipe_color_two, R.color.swipe_color_three, R.color.swipe_color_four);

        return rootview;
    }
}
