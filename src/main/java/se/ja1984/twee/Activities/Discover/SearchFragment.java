/*
 * Runs a show search for a query given in the fragment arguments and shows the hits in a grid,
 * marking hits already in the local collection. Search, SearchByid and SearchTheTvDb each clear
 * the adapter and start an async task, and all three report to the one shared taskCompleted
 * callback. That callback hides the progress view and, on a null result, falls back once from the
 * Trakt search to the thetvdb search. Otherwise it shows a no-result message or copies the hits
 * into searchResult, the list the adapter was built on. onAttach must run before onCreateView,
 * because the activity and listener it stores are handed to the adapter and the tasks.
 */
package se.ja1984.twee.Activities.Discover;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nispok.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import se.ja1984.twee.Activities.AsyncTasks.LoadShowTask;
import se.ja1984.twee.Activities.AsyncTasks.SearchTask;
import se.ja1984.twee.Activities.AsyncTasks.SearchTvdbTask;
import se.ja1984.twee.Activities.Helpers.Analytics;
import se.ja1984.twee.Activities.Interfaces.AddShowListener;
import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.R;
import se.ja1984.twee.adapters.SearchAdapter;
import se.ja1984.twee.dto.TraktSearchResult;
import se.ja1984.twee.models.Series;
import se.ja1984.twee.utils.DatabaseHandler;

public class SearchFragment extends Fragment {
    public static final String ARG_ITEM_ID = "item_id";
    private static final String ARG_POSITION = "position";
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Built in onCreateView over searchResult, so changes to that list appear after
     * notifyDataSetChanged. It is null before the view exists, which is why the search methods
     * check it.
     */
    private SearchAdapter adapter;

    /**
     * Argument key that onCreateView reads for the first query.
     */
    public static String SEARCH_QUERY = "SEARCH_QUERY";

    public GridView grdResult;
    public AddShowListener callback;

    public RelativeLayout relSearching;
    public RelativeLayout relNoResult;
    private Activity _activity;
    public TextView searchError;
    public TextView emptySeachMessage;
    public String searchQuery;
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place rather than
     * replaced, because the adapter keeps this same reference.
     */
    private ArrayList<TraktSearchResult> searchResult;
    /**
     * True until the first null result. It is set false when the fallback search starts and is
     * never set back, so a later null result shows the error instead of retrying.
     */
    private Boolean tryTvDB = true;

    private TaskCompleted<ArrayList<TraktSearchResult>> taskCompleted =
            new TaskCompleted<ArrayList<TraktSearchResult>>() {

                @Override
                public void onTaskComplete(ArrayList<TraktSearchResult> result) {

                    // A task can finish after the fragment is detached; without this return,
                    // getString and the view updates below would run on a detached fragment.
                    if (!isAdded()) {
                        return;
                    }
                    if (relSearching != null) {
                        relSearching.setVisibility(View.GONE);
                    }
                    if (result == null) {
                        // Example: a null result while tryTvDB is true keeps the progress view
                        // visible, shows a snackbar and runs the thetvdb search with the stored
                        // query. If that search also returns null, tryTvDB is now false and
                        // searchError is shown.
                        if (tryTvDB) {
                            if (relSearching != null) {
                                relSearching.setVisibility(View.VISIBLE);
                            }
                            tryTvDB = false;
                            Snackbar.with(_activity)
                                    .text("Trakt cannot be reached, trying thetvdb")
                                    .duration(
                                            Snackbar.SnackbarDuration.LENGTH_LONG)
                                    .show(_activity);
                            SearchTheTvDb(searchQuery);
                        } else {
                            searchError.setVisibility(View.VISIBLE);
                        }

                    } else if (result != null && result.size() == 0) {
                        // The message is built from the stored searchQuery, so it names the query
                        // that doSearch last recorded.
                        String message = String.format(getString(R.string.search_noresult), SearchFragment.this.searchQuery);
                        emptySeachMessage.setText(message);
                        relNoResult.setVisibility(View.VISIBLE);
                    } else {
                        ArrayList<TraktSearchResult> series = markShowsAsInCollection(result);

                        // Copies into the shared list instead of assigning a new one, so the
                        // adapter sees the new hits.
                        if (searchResult != null) {
                            searchResult.clear();
                            searchResult.addAll(series);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                }

                // Sets collectionStatus to 2 on each hit whose tvdb_id as a string equals a local
                // show's series id, and to 0 otherwise, collecting the hits into a new list. A
                // null input gives an empty list. With no local shows the input list is returned
                // as it is, with its collectionStatus values untouched.
                private ArrayList<TraktSearchResult> markShowsAsInCollection(ArrayList<TraktSearchResult> series) {
                    ArrayList<TraktSearchResult> ret = new ArrayList<>();

                    if (series == null) {
                        return ret;
                    }
                    List<Series> localShows = DatabaseHandler
                            .getInstance(_activity).GetAllShows();

                    if (localShows.size() == 0) {
                        return series;
                    }
                    for (TraktSearchResult searchSery : series) {
                        //Check if show is already added
                        searchSery.collectionStatus = 0;

                        for (Series localSery : localShows) {
                            // A hit with no tvdb_id cannot match anything and keeps status 0.
                            if(searchSery.tvdb_id == null) continue;
                            Log.d("Same", searchSery.tvdb_id.toString() + " - " + localSery.getSeriesId() + searchSery.tvdb_id.toString().equals(localSery.getSeriesId()));
                            if (searchSery.tvdb_id.toString().equals(localSery.getSeriesId())) {
                                searchSery.collectionStatus = 2;
                            }
                        }
                        ret.add(searchSery);
                    }
                    return ret;
                }
            };


    /**
     * Stores the activity for the tasks, the database and the snackbar. The cast means a host
     * activity that does not implement AddShowListener fails here with ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        _activity = activity;
        callback = (AddShowListener) activity;

        super.onAttach(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search, container, false);

        grdResult = (GridView) view.findViewById(R.id.grdSearchResult);
        searchError = (TextView) view.findViewById(R.id.txtSearchError);

        emptySeachMessage = (TextView) view.findViewById(R.id.txtEmptySeachMessage);
        relSearching = (RelativeLayout) view.findViewById(R.id.relSearching);
        relNoResult = (RelativeLayout) view.findViewById(R.id.relNoresults);

        searchResult = new ArrayList<TraktSearchResult>();
        adapter = new SearchAdapter(_activity, R.layout.listitem_searchresult, searchResult, callback);

        grdResult.setAdapter(adapter);
        // Searches at once only when a query was passed; an empty query or the literal
        // expandActionView starts nothing.
        Bundle extra = getArguments();
        if (extra != null) {
            String query = extra.getString(SearchFragment.SEARCH_QUERY);
            if (!query.isEmpty() && !query.equals("expandActionView")) {
                doSearch(query);
            }
        }
        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
    }



    /**
     * Resets the status views and records the query before searching, because the callback reads
     * searchQuery for the no-result message and for the fallback search.
     */
    private void doSearch(String query) {
        relSearching.setVisibility(View.VISIBLE);
        searchQuery = query;
        searchError.setVisibility(View.GONE);
        relNoResult.setVisibility(View.GONE);

        Search(query);

    }

    /**
     * Clears the current hits, logs the query to analytics and starts SearchTask, whose result
     * goes to taskCompleted. Called directly, it updates neither searchQuery nor the status views;
     * doSearch does that first.
     */
    public void Search(String query) {

        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        //track search
        Analytics.trackSearch(getContext(), query);
        new SearchTask(_activity, taskCompleted).execute(query);
    }

    /**
     * Loads one show by id through LoadShowTask with the same callback. A null result here
     * therefore also starts the thetvdb text search, using the last stored query.
     */
    public void SearchByid(String id) {
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        new LoadShowTask(_activity, taskCompleted).execute(id);
    }

    /**
     * Fallback path taken from the callback; it runs SearchTvdbTask and reports to the same
     * callback, with tryTvDB already false.
     */
    public void SearchTheTvDb(String query) {
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        new SearchTvdbTask(_activity, taskCompleted).execute(query);
    }

}
