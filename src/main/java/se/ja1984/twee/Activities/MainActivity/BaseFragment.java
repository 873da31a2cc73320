/*
 * Shows the user's series in a grid, reloads them in the background and rebuilds the grid's
 * adapter for the layout the user picked, reapplying the saved label filter after each load. Two
 * static flags are shared by every instance: showsHaveChanged gates reloads, and
 * settingsHaveChanged asks onResume to reapply the column count. getMyShows runs only when
 * showsHaveChanged is set, clears it, and starts a GetMyShowsTask whose callback, taskCompleted,
 * stores the list and builds the adapter. Pull-to-refresh picks a reload, an update service, a
 * Trakt sync or nothing, based on Utils.pullAction. Batch actions on the checked grid items
 * collect the selected shows, pass them to ShowService, drop them from the adapter, then finish
 * the action mode and collapse the search item.
 */
package se.ja1984.twee.Activities.MainActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.uwetrottmann.trakt.v2.entities.BaseShow;

import java.util.ArrayList;
import java.util.Arrays;

import se.ja1984.twee.Activities.AsyncTasks.GetMyShowsTask;
import se.ja1984.twee.Activities.AsyncTasks.UpdateShowsEpisodesTask;
import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.Activities.Services.LabelService;
import se.ja1984.twee.Activities.Services.ProfileService;
import se.ja1984.twee.Activities.Services.ShowService;
import se.ja1984.twee.R;
import se.ja1984.twee.SyncWithTraktService;
import se.ja1984.twee.UpdateShowsService;
import se.ja1984.twee.adapters.SeriesAdapter;
import se.ja1984.twee.adapters.SeriesAdapter_Poster;
import se.ja1984.twee.models.ColumnsChangedEvent;
import se.ja1984.twee.models.ExtendedSeries;
import se.ja1984.twee.models.FilterDoneEvent;
import se.ja1984.twee.models.Label;
import se.ja1984.twee.models.Profile;
import se.ja1984.twee.models.TraktSyncCompleteEvent;
import se.ja1984.twee.models.UpdateCompleteEvent;
import se.ja1984.twee.trakt.TraktManager;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.Utils;

/**
 * Receives Trakt request callbacks and swipe-to-refresh gestures. Most view fields are public and
 * are null-checked before use in several places.
 */
public class BaseFragment extends Fragment implements TraktManager.TraktListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Gets a new adapter on every load and every view switch. Its column count is
     * Utils.numberOfColumns in list view and a fixed 3 in poster view.
     */
    public GridView showsList;

    /**
     * Rewritten with the current query on every search text change, so it always names the text
     * that produced the filtered result.
     */
    public TextView filterEmptyHeader;

    /**
     * Holds either a SeriesAdapter or a SeriesAdapter_Poster. It is null until the first load
     * completes, which is why the filter listeners check it before use.
     */
    public SeriesAdapter showsAdapter;
    public MenuItem switchViewMenuItem;
    public RelativeLayout loaderView;
    /**
     * Last text typed into the search view.
     */
    public String filterTerm;
    public LinearLayout lnrNoShow;
    /**
     * A value of -1 means no position has been recorded. getMyShows stores the first visible row
     * so that the rebuilt adapter can scroll back to it.
     */
    public int scrollPosition = -1;
    public int savedPosition;
    public int savedListTop;
    public Button btnOpenDiscover;
    public ProgressBar pgrLoading;

    public LinearLayout restoreWrapper;
    public LinearLayout filterWrapper;

    /**
     * List from the latest load. Both adapter types are built on this same list.
     */
    public ArrayList<ExtendedSeries> shows;

    /**
     * Static, so a settings screen can set it without a fragment reference. It is cleared only
     * once the grid exists, so a resume with no grid keeps the request pending.
     */
    public static boolean settingsHaveChanged = false;
    /**
     * Static and shared by all instances. It starts false, so nothing is loaded until some code
     * path sets it; getMyShows clears it before starting the load.
     */
    public static boolean showsHaveChanged = false;

    public SwipeRefreshLayout swipeLayout;

    public Activity _activity;

    public View selectedView;
    public ActionMode mActionMode;
    public ExtendedSeries selectedItem = null;
    /**
     * Filter menu item. It is collapsed on pause and after every batch action so that a text
     * filter does not stay applied to the changed list.
     */
    private MenuItem searchItem;

    @Override
    public void onResume() {
        super.onResume();
        if (settingsHaveChanged) {
            if (showsList != null) {
                showsList.setNumColumns(Utils.numberOfColumns);
                settingsHaveChanged = false;
            }

        }

        getMyShows();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mActionMode != null) {
            mActionMode.finish();
        }
        if (searchItem != null) {
            searchItem.collapseActionView();
        }

    }

    @Override
    public void onRefresh() {
        switch (Utils.pullAction){
            case 0:
                refreshList();
                break;
            case 1:
                runUpdate();
                break;
            case 2:
                syncTraktStatus();
                break;
            case 3:
                // The user chose to do nothing on pull, so only the indicator is stopped.
                swipeLayout.setRefreshing(false);
                break;
            default:
                // For any other value, the spinner is stopped first so that it does not spin
                // behind the dialog, and the user is then asked to choose an action.
                swipeLayout.setRefreshing(false);
                showPullActionSelection();
                break;
        }

    }

    /**
     * Handles an UpdateCompleteEvent: it always stops the spinner, and on failure it shows a red
     * snackbar.
     */
    public void actionFinished(UpdateCompleteEvent event) {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
        if (!event.Success) {
            Snackbar.with(_activity).text(R.string.update_error).color(R.color.dark_red).textColor(R.color.white).show(_activity);
        }
    }

    /**
     * Does not set showsHaveChanged, so a reload happens only if one is already flagged.
     */
    public void traktSyncComplete(TraktSyncCompleteEvent event) {
        getMyShows();
    }

    /**
     * Applies the current column count to the grid, if the grid exists.
     */
    public void columnsChanged(ColumnsChangedEvent event) {
        if (showsList != null) {
            showsList.setNumColumns(Utils.numberOfColumns);
        }
    }

    /**
     * The dialog uses the light or dark popup style to match the theme and preselects the first
     * entry. Pressing OK stores the choice and updates the in-memory value, so the next pull uses
     * it.
     */
    public void showPullActionSelection(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), (Utils.selectedTheme == R.style.LightTheme ? R.style.PopupLight : R.style.PopupDark));

        // A one-element array lets the anonymous listener write the choice, because captured
        // locals must be effectively final. It stays 0 if OK is pressed without tapping an entry.
        final int[] number = {0};

        builder.setTitle(R.string.pulltorefresh_action)
                .setSingleChoiceItems(R.array.pullActionNames, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        number[0] = which;
                    }
                })
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d("Option", number[0] + "");
                        // Stored as a string, so the third entry becomes "2". commit writes
                        // synchronously and returns whether the write succeeded.
                        boolean result = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("pref_pullaction", number[0] + "").commit();
                        Log.d("Update settings", result + "");
                        // Updates the cached value so that onRefresh uses the new choice without
                        // rereading preferences.
                        Utils.pullAction = number[0];
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        builder.create().show();
    }

    /**
     * The "Override" extra is passed to UpdateShowsService. The spinner is left running here.
     */
    private void runUpdate() {
        Intent updateService = new Intent(getActivity(), UpdateShowsService.class);
        updateService.putExtra("Override", true);
        getActivity().startService(updateService);
    }

    /**
     * Sets the flag so that getMyShows does not return early. The spinner stops at once because
     * the load itself runs asynchronously.
     */
    private void refreshList() {
        showsHaveChanged = true;
        getMyShows();
        swipeLayout.setRefreshing(false);
    }

    /**
     * Returns early unless a reload is flagged. The flag is cleared before the task starts, so
     * repeated calls during a load do not start a second one.
     */
    public void getMyShows() {
        if (!showsHaveChanged) {
            return;
        }
        showsHaveChanged = false;
        if (showsList != null) {
            // Records the current scroll row so that taskCompleted can restore it on the new
            // adapter.
            scrollPosition = showsList.getFirstVisiblePosition();
        }
        GetMyShowsTask getMyShowsTask = new GetMyShowsTask(getActivity(), taskCompleted);
        // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of waiting on
        // the default serial executor. getShowTypes supplies the task's single argument.
        getMyShowsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getShowTypes());
    }

    /**
     * Callback passed to UpdateShowsEpisodesTask by updateShows. It flags a reload, stops the
     * spinner and reloads so that updated episode data is shown.
     */
    public TaskCompleted<Boolean> updateComplete = new TaskCompleted<Boolean>() {
        @Override
        public void onTaskComplete(Boolean result) {
            showsHaveChanged = true;
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
            }
            getMyShows();
        }
    };

    /**
     * Runs with the loaded list. It stores the list, chooses the item layout from preferences,
     * builds a new adapter, restores the scroll row, hides the loader and reapplies the label
     * filter.
     */
    public TaskCompleted<ArrayList<ExtendedSeries>> taskCompleted = new TaskCompleted<ArrayList<ExtendedSeries>>() {
        @Override
        public void onTaskComplete(final ArrayList<ExtendedSeries> shows) {
            SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(_activity);

            BaseFragment.this.shows = shows;
            // Only a non-empty list hides the restore prompt and shows the filter bar; an empty
            // result leaves both as they are.
            if (shows.size() > 0) {
                changeEmptyView();
            }
            int layoutresource;
            // The preference is stored as a string, so "3" maps to the small no-card layout. A
            // non-numeric value makes Integer.parseInt throw NumberFormatException.
            int themeSetting = Integer.parseInt(userPrefs.getString("pref_display_new" ,"0"));

            // Values 0 and 1 also depend on whether the next-unwatched button is shown. Values 2
            // to 5 each map to one fixed layout, and anything else falls back to the layout used
            // for 0.
            if (themeSetting == 0) {
                layoutresource = (Utils.showNextUnwatched ? R.layout.listitem_series_large : R.layout.listitem_series_large_nobutton);
            } else if (themeSetting == 1) {
                layoutresource = (Utils.showNextUnwatched ? R.layout.listitem_series_small : R.layout.listitem_series_small_nobutton);
            } else if (themeSetting == 2) {
                layoutresource = R.layout.listitem_series_large_nocard;
            } else if (themeSetting == 3){
                layoutresource = R.layout.listitem_series_small_nocard;
            } else if (themeSetting == 4){
                layoutresource = R.layout.listitem_series_small_legacy;
            } else if (themeSetting == 5){
                layoutresource = R.layout.listitem_series_text_legacy;
            } else {
                layoutresource = (Utils.showNextUnwatched ? R.layout.listitem_series_large : R.layout.listitem_series_large_nobutton);
            }


            // Poster view ignores the user's column setting and always uses three columns.
            if (Utils.usePosterView) {
                showsList.setNumColumns(3);
                showsAdapter = new SeriesAdapter_Poster(_activity, R.layout.listitem_series_poster, showsList, BaseFragment.this.shows, getFragment());
            } else {


                // The flat layouts remove the grid's padding and spacing so that rows sit edge to
                // edge; the card layouts keep the spacing the grid already has.
                if (layoutresource == R.layout.listitem_series_large_nocard ||
                        layoutresource == R.layout.listitem_series_small_nocard ||
                        layoutresource == R.layout.listitem_series_text_legacy ||
                        layoutresource == R.layout.listitem_series_small_legacy) {
                    showsList.setPadding(0, 0, 0, 0);
                    showsList.setHorizontalSpacing(0);
                    showsList.setVerticalSpacing(0);
                }

                showsAdapter = new SeriesAdapter(_activity, layoutresource, showsList, shows, getFragment());
            }
            showsList.setAdapter(showsAdapter);

            // An exception from setSelection is ignored, so a bad stored row cannot stop the
            // loader from being hidden or the filter from being reapplied.
            try {
                if (scrollPosition > -1) {
                    showsList.setSelection(scrollPosition);
                }
            } catch (Exception e) {

            }
            loaderView.setVisibility(View.GONE);

            // Reapply current filter
            if (showsAdapter != null) {
                if (!Utils.getCurrentUserFilterPreference(getContext()).isEmpty()) {
                    showsAdapter.getFilter().filter(Utils.getCurrentUserFilterPreference(getContext()));
                }
            }

        }
    };

    /**
     * Hides the restore prompt and shows the filter bar. Each view is skipped if it is null.
     */
    private void changeEmptyView() {
        if (restoreWrapper != null) {
            restoreWrapper.setVisibility(View.GONE);
        }

        if (filterWrapper != null) {
            filterWrapper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a new, empty Fragment on each call. The result is passed to every adapter
     * constructor in this class.
     */
    public Fragment getFragment() {
        return new Fragment();
    }

    /**
     * Static switch checked by onAfterTraktRequest. While it is false, finished Trakt requests do
     * not trigger a reload.
     */
    public static boolean traktImport = false;

    // Trakt listeners

    @Override
    public void onBeforeTraktRequest() {

    }

    /**
     * When traktImport is set, it reloads whether or not the request succeeded.
     */
    @Override
    public void onAfterTraktRequest(boolean success) {
        if (!traktImport) {
            return;
        }

        showsHaveChanged = true;
        getMyShows();

    }

    @Override
    public void onShowUpdated(BaseShow show) {

    }

    @Override
    public void onShowRemoved(BaseShow show) {

    }

    @Override
    public void onErrorTraktRequest(Exception e) {

    }

    @Override
    public void onLoggedRequestCompleted(int amount) {

    }

    /**
     * Collects every checked entry before deleting any, so that all keys are looked up while the
     * adapter is unchanged. Keys whose value is false were unchecked and are skipped. An exception
     * is logged, and then finish and collapse are not reached.
     */
    public void deleteSelectedShows(SparseBooleanArray checkedItems, ActionMode mode, boolean removeCollection, boolean removeWatched) {

        try {
            ArrayList<ExtendedSeries> shows = new ArrayList<>();
            for (int i = 0; i < checkedItems.size(); i++) {
                int key = checkedItems.keyAt(i);
                if (checkedItems.get(key)) {
                    shows.add(showsAdapter.getSelectedItem(key));
                }
            }

            for (ExtendedSeries entry : shows) {
                ShowService showService = new ShowService(_activity);
                // Deletes by series id, passing the user's Trakt choices and the show's name.
                showService.delete(entry.getSeriesId(), removeCollection, removeWatched, entry.getName());
                showsAdapter.remove(entry);
                showsAdapter.notifyDataSetChanged();
            }

            mode.finish();

            if (searchItem != null) {
                searchItem.collapseActionView();
            }
        } catch (Exception e) {
            Log.d("Archive shows", "" + e.getMessage());
        }
    }

    /**
     * Builds a confirmation dialog that lists the names of the checked shows on separate lines.
     * The Trakt checkboxes appear only when Trakt is enabled and the user is signed in. With
     * itemCount 3, the title is the multiple-delete string formatted with "3".
     */
    public void deleteShows(final SparseBooleanArray checkedItems, final ActionMode mode, final int itemCount) {

        final View customView = View.inflate(_activity, R.layout.dialog_delete, null);

        final CheckBox removeCollection = (CheckBox) customView.findViewById(R.id.remove_collection);
        final CheckBox removeWatched = (CheckBox) customView.findViewById(R.id.remove_watched);

        removeCollection.setVisibility(Utils.traktEnabled && Utils.signedInToTrakt ? View.VISIBLE : View.GONE);
        removeWatched.setVisibility(Utils.traktEnabled && Utils.signedInToTrakt ? View.VISIBLE : View.GONE);
        TextView deleteText = (TextView) customView.findViewById(R.id.delete_text);

        String deleteTextString = "";
        for (int i = 0; i < checkedItems.size(); i++) {
            int key = checkedItems.keyAt(i);
            if (checkedItems.get(key)) {
                if (i > 0) {
                    deleteTextString += "\n";
                }
                deleteTextString += showsAdapter.getSelectedItem(key).getName();
            }
        }
        deleteText.setText(deleteTextString);


        // cancelable(false) means the dialog closes only through OK or Cancel. Only OK reads the
        // checkboxes and runs the delete.
        new MaterialDialog.Builder(_activity)
                .title(itemCount > 1 ? String.format(getString(R.string.delete_title_multiple), itemCount + "") : getString(R.string.delete_title))
                .cancelable(false)
                .customView(customView, true)
                .positiveText(R.string.dialog_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteSelectedShows(checkedItems, mode, removeCollection.isChecked(), removeWatched.isChecked());
                    }
                })
                .neutralText(R.string.dialog_cancel)
                .show();

    }

    /**
     * With no other profile to move to, it shows a toast and returns, leaving the action mode
     * open. The tapped index maps back into profiles because profileNames was built in the same
     * order.
     */
    public void moveShows(final SparseBooleanArray checkedItems, final ActionMode mode) {

        final ArrayList<Profile> profiles = new ProfileService(_activity).getNotSelectedProfiles();
        if (profiles.size() == 0) {
            Toast.makeText(_activity, R.string.warning_noother_profiles, Toast.LENGTH_LONG).show();
            return;
        }

        ArrayList<String> profileNames = new ArrayList<>();
        for (Profile profile : profiles) {
            profileNames.add(profile.getName());
        }

        new MaterialDialog.Builder(_activity)
                .title(R.string.title_movesow_profile)
                .items(profileNames.toArray(new String[profileNames.size()]))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        moveSelectedShows(checkedItems, mode, profiles.get(which).getId());
                    }
                })
                .neutralText(R.string.dialog_cancel)
                .show();
    }

    /**
     * The tapped index in the show_lists array becomes the list id as a string, so the third entry
     * moves shows to list "2".
     */
    public void moveShowsToList(final SparseBooleanArray checkedItems, final ActionMode mode) {

        new MaterialDialog.Builder(_activity)
                .title(R.string.title_movesow_list)
                .items(R.array.show_lists)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        Log.d("Wittch", "" + which);
                        moveSelectedShowsToList(checkedItems, mode, String.valueOf(which));
                    }
                })
                .neutralText(R.string.dialog_cancel)
                .show();
    }

    /**
     * Uses getID rather than the series id that deletes and profile moves use, and removes each
     * moved show from the current grid.
     */
    private void moveSelectedShowsToList(SparseBooleanArray checkedItems, ActionMode mode, String listId) {
        try {
            ArrayList<ExtendedSeries> shows = new ArrayList<>();
            for (int i = 0; i < checkedItems.size(); i++) {
                int key = checkedItems.keyAt(i);
                if (checkedItems.get(key)) {
                    shows.add(showsAdapter.getSelectedItem(key));
                }
            }

            for (ExtendedSeries entry : shows) {
                ShowService showService = new ShowService(_activity);

                showService.moveToList(entry.getID(), listId);
                showsAdapter.remove(entry);
                showsAdapter.notifyDataSetChanged();
            }

            mode.finish();
            if (searchItem != null) {
                searchItem.collapseActionView();
            }

        } catch (Exception e) {
            Log.d("Move shows", "" + e.getMessage());
        }
    }

    /**
     * Moves each checked show to the given profile by series id and then removes it from this
     * profile's grid.
     */
    private void moveSelectedShows(SparseBooleanArray checkedItems, ActionMode mode, Integer profileId) {
        try {
            ArrayList<ExtendedSeries> shows = new ArrayList<>();
            for (int i = 0; i < checkedItems.size(); i++) {
                int key = checkedItems.keyAt(i);
                if (checkedItems.get(key)) {
                    shows.add(showsAdapter.getSelectedItem(key));
                }
            }

            for (ExtendedSeries entry : shows) {
                ShowService showService = new ShowService(_activity);

                showService.moveToProfile(entry.getSeriesId(), profileId);
                showsAdapter.remove(entry);
                showsAdapter.notifyDataSetChanged();
            }

            mode.finish();
            if (searchItem != null) {
                searchItem.collapseActionView();
            }

        } catch (Exception e) {
            Log.d("Move shows", "" + e.getMessage());
        }
    }

    /**
     * Starts the spinner, collects the series ids of the checked shows, and runs
     * UpdateShowsEpisodesTask with updateComplete as its callback. The action mode is finished
     * right away without waiting for the update.
     */
    public void updateShows(SparseBooleanArray checkedItems, ActionMode mode) {
        try {
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(true);
            }

            ArrayList<String> shows = new ArrayList<>();
            for (int i = 0; i < checkedItems.size(); i++) {
                int key = checkedItems.keyAt(i);
                if (checkedItems.get(key)) {
                    shows.add(showsAdapter.getSelectedItem(key).getSeriesId());
                }
            }

            UpdateShowsEpisodesTask updateShowsEpisodesTask = new UpdateShowsEpisodesTask(_activity, updateComplete);
            // Plain execute uses the default AsyncTask executor, unlike the thread-pool load in
            // getMyShows.
            updateShowsEpisodesTask.execute(shows.toArray(new String[shows.size()]));

            mode.finish();
            if (searchItem != null) {
                searchItem.collapseActionView();
            }

        } catch (Exception e) {
            Log.d("Archive shows", "" + e.getMessage());
        }
    }

    /**
     * Unlike the other batch actions, collapse and mode.finish run outside the try, so the action
     * mode ends even if a move throws.
     */
    public void archiveShows(SparseBooleanArray checkedItems, ActionMode mode) {
        try {
            ArrayList<ExtendedSeries> shows = new ArrayList<>();
            for (int i = 0; i < checkedItems.size(); i++) {
                int key = checkedItems.keyAt(i);
                if (checkedItems.get(key)) {
                    shows.add(showsAdapter.getSelectedItem(key));
                }
            }

            for (ExtendedSeries entry : shows) {
                ShowService showService = new ShowService(_activity);

                // Toggles between two lists: a show in "1" goes to "0", and a show in any other
                // list goes to "1".
                showService.moveToList(entry.getID(), entry.getList().equals("1") ? "0" : "1");
                showsAdapter.remove(entry);
                showsAdapter.notifyDataSetChanged();
            }


        } catch (Exception e) {
            Log.d("Archive shows", "" + e.getMessage());
        }

        if (searchItem != null) {
            MenuItemCompat.collapseActionView(searchItem);
        }
        mode.finish();
    }

    /**
     * Starts SyncWithTraktService with the "Override" extra. The spinner is left running here.
     */
    private void syncTraktStatus() {
        Intent syncService = new Intent(getActivity(), SyncWithTraktService.class);
        syncService.putExtra("Override", true);
        getActivity().startService(syncService);
    }

    /**
     * The switch-view item's title and icon name the view it will switch to. Collapsing or closing
     * the search restores the label filter, and typing applies a text filter.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_filter, menu);

        MenuItem item = menu.findItem(R.id.menu_switchView);

        if (item != null) {
            switchViewMenuItem = item;
            switchViewMenuItem.setTitle(Utils.usePosterView ? R.string.menu_switchView_list : R.string.menu_switchView_poster);
            switchViewMenuItem.setIcon(Utils.usePosterView ? R.drawable.ic_action_card : R.drawable.ic_action_poster);
        }

        searchItem = menu.findItem(R.id.menu_filter);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Switches the adapter to filter option 2 and refilters with the saved label
                // preference. The adapter is null-checked because no load may have finished yet.
                if (showsAdapter != null) {
                    showsAdapter.setFilterOption(2);
                    showsAdapter.getFilter().filter(Utils.getCurrentUserFilterPreference(getContext()));
                }
                return true;
            }
        });

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView != null) {
            searchView.setQueryHint(getResources().getString(R.string.hint_filter));

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // Returning false before the first load means the text is not handled, because
                    // there is no adapter to filter.
                    if (showsAdapter == null) {
                        return false;
                    }
                    showsAdapter.setFilterOption(1);

                    filterTerm = query;

                    if (filterEmptyHeader != null) {
                        filterEmptyHeader.setText(Html.fromHtml(String.format(getString(R.string.filter_empty_header), query)));
                    }

                    showsAdapter.getFilter().filter(query);
                    return true;
                }


            });

            // Performs the same reset as collapsing the search item: filter option 2 with the
            // saved label preference.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    Log.d("setOnCloseListener", "Never");
                    showsAdapter.setFilterOption(2);
                    showsAdapter.getFilter().filter(Utils.getCurrentUserFilterPreference(getContext()));
                    return true;
                }
            });
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Stores the activity before calling super. Callbacks and dialogs use it as their context.
     */
    @Override
    public void onAttach(Activity activity) {
        _activity = activity;
        super.onAttach(activity);

    }


    /**
     * Returns true only for the two ids it handles, so any other item is left for other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.menu_switchView:
                changeListView();
                return true;
            case R.id.menu_labels:
                selectFilters();
                return true;
        }
        return false;
    }

    /**
     * Builds the adapter for the mode opposite to Utils.usePosterView, then saves and flips that
     * flag. Flipping last keeps the branch reading the old value. It relies on the menu item and
     * the loaded list being present.
     */
    public void changeListView() {
        SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(_activity);

        if (!Utils.usePosterView) {
            showsList.setNumColumns(3);
            showsAdapter = new SeriesAdapter_Poster(_activity, R.layout.listitem_series_poster, showsList, shows, getFragment());
            showsList.setAdapter(showsAdapter);
            switchViewMenuItem.setTitle(R.string.menu_switchView_list);
            switchViewMenuItem.setIcon(R.drawable.ic_action_card);

        } else {
            int layoutresource;
            // Uses the same preference-to-layout mapping as taskCompleted, so both paths show the
            // same list layout.
            int themeSetting = Integer.parseInt(userPrefs.getString("pref_display_new" ,"0"));

            if (themeSetting == 0) {
                layoutresource = (Utils.showNextUnwatched ? R.layout.listitem_series_large : R.layout.listitem_series_large_nobutton);
            } else if (themeSetting == 1) {
                layoutresource = (Utils.showNextUnwatched ? R.layout.listitem_series_small : R.layout.listitem_series_small_nobutton);
            } else if (themeSetting == 2) {
                layoutresource = R.layout.listitem_series_large_nocard;
            } else if (themeSetting == 3){
                layoutresource = R.layout.listitem_series_small_nocard;
            } else if (themeSetting == 4){
                layoutresource = R.layout.listitem_series_small_legacy;
            } else if (themeSetting == 5){
                layoutresource = R.layout.listitem_series_text_legacy;
            } else {
                layoutresource = (Utils.showNextUnwatched ? R.layout.listitem_series_large : R.layout.listitem_series_large_nobutton);
            }

            // Restores the user's column count, which poster view had replaced with 3.
            showsList.setNumColumns(Utils.numberOfColumns);
            showsAdapter = new SeriesAdapter(_activity, layoutresource, showsList, shows, getFragment());
            showsList.setAdapter(showsAdapter);
            switchViewMenuItem.setTitle(R.string.menu_switchView_poster);
            switchViewMenuItem.setIcon(R.drawable.ic_action_poster);

        }

        // Saves the new mode under "usePosterView" before flipping the cached flag, so both hold
        // the same value afterwards.
        userPrefs.edit().putBoolean("usePosterView", !Utils.usePosterView).commit();
        Utils.usePosterView = !Utils.usePosterView;
    }

    /**
     * Argument handed to GetMyShowsTask for every load made through this class.
     */
    public String getShowTypes() {
        return "0";
    }

    /**
     * Opens a multi-choice dialog of all labels, pre-checking each label whose id appears in the
     * saved preference. Split drops trailing empty strings, so "4,7," yields ["4", "7"].
     */
    private void selectFilters() {
        final ArrayList<Label> availableLabels = DatabaseHandler.getInstance(getActivity())
                .GetAllLabelsForUser();

        final ArrayList<Integer> list = new ArrayList<>();
        String currentQueryIds = Utils.getCurrentUserFilterPreference(getActivity());
        String[] currentIds = currentQueryIds.split(",");

        for (int i = 0; i < availableLabels.size(); i++) {
            if (Arrays.asList(currentIds).contains(availableLabels.get(i).id)) {
                list.add(i);
            }
        }


        new MaterialDialog.Builder(getActivity())
                .title(R.string.select_tags_to_filter)
                .items(availableLabels)
                .itemsCallbackMultiChoice(
                        list.toArray(new Integer[list.size()])
                        , new MaterialDialog.ListCallbackMultiChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                                // Joins the chosen ids with a trailing comma, so ids 4 and 7 give
                                // "4,7,". An empty choice gives "", which turns the label filter
                                // off. The flag is then set and the list reloaded so that
                                // taskCompleted reapplies the filter.
                                String selection = "";
                                for (int i = 0; i < which.length; i++) {
                                    selection += (availableLabels.get(which[i]).id + ",");
                                }

                                Utils.setCurrentUserFilterPreference(getActivity(), selection);
                                showsHaveChanged = true;
                                getMyShows();

                                return true; // allow selection
                            }
                        })
                .neutralText(R.string.new_label).onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.new_label)
                                .inputType(InputType.TYPE_CLASS_TEXT)
                                .input(R.string.new_label_hint, R.string.new_label_prefill, new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                        if (!Utils.StringIsNullOrEmpty(input.toString())) {
                                            new LabelService().addNewLabel(getActivity(), input.toString());
                                        }
                                    }
                                }).cancelable(true)
                                .cancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                }).show();
                    }
                })
                .positiveText(R.string.dialog_ok).show();
    }


    /**
     * When the event reports hidden shows, a long snackbar shows the count with an edit action
     * that reopens the label dialog. A count of zero shows nothing.
     */
    public void filterDone(FilterDoneEvent event) {
        if (event.HiddenShows > 0) {
            Snackbar.with(_activity)
                    .text(String.format(getString(R.string.shows_filtered), String.valueOf(event.HiddenShows)))
                    .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                    .actionLabel(R.string.button_edit)
                    .actionListener(new ActionClickListener() {
                        @Override
                        public void onActionClicked(Snackbar snackbar) {
                            selectFilters();
                        }
                    }).show(_activity);

        }
    }


}
