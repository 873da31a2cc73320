/*
 * Loads trending shows with TrendingTask when the view is created and shows them in a grid,
 * marking shows that are already in the local collection. onAttach stores the context and the
 * AddShowListener that the task and the adapter use, so it must run before onCreateView. On
 * completion the callback hides the empty view only when there are results. It then marks
 * collection membership against the database and builds a fresh adapter for the grid, rather than
 * notifying an existing one.
 */
package se.ja1984.twee.Activities.Discover;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import se.ja1984.twee.Activities.AsyncTasks.TrendingTask;
import se.ja1984.twee.Activities.Interfaces.AddShowListener;
import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.R;
import se.ja1984.twee.adapters.SearchAdapter;
import se.ja1984.twee.dto.TraktSearchResult;
import se.ja1984.twee.models.Series;
import se.ja1984.twee.utils.DatabaseHandler;

public class TrendingFragment extends Fragment {
    Context _context;
    GridView grdTrending;
    RelativeLayout emptyView;
    /**
     * Replaced by each task result; the adapter is rebuilt on the new list.
     */
    ArrayList<TraktSearchResult> shows;
    SearchAdapter adapter;
    AddShowListener callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trending, container, false);

        shows = new ArrayList<>();
        grdTrending = (GridView) view.findViewById(R.id.grdTrending);
        emptyView = (RelativeLayout) view.findViewById(R.id.emptyView);

        loadTrending();
        return view;
    }

    private void loadTrending() {
        new TrendingTask(_context, taskCompleted).execute();
    }

    private TaskCompleted<ArrayList<TraktSearchResult>> taskCompleted =
            new TaskCompleted<ArrayList<TraktSearchResult>>() {

                @Override
                public void onTaskComplete(ArrayList<TraktSearchResult> result) {
                    shows = result;
                    // For a null or empty result, emptyView stays visible.
                    if(shows != null && shows.size() > 0){
                        emptyView.setVisibility(View.GONE);
                    }
                    // A null result becomes an empty list here, so the adapter always receives a
                    // list.
                    shows = markShowsAsInCollection(shows);


                    adapter = new SearchAdapter(_context, R.layout.listitem_searchresult, shows, callback);
                    grdTrending.setAdapter(adapter);
                }
            };


    @Override
    public void onAttach(Activity activity) {
        _context = activity;
        callback = (AddShowListener) activity;
        super.onAttach(activity);
    }

    /**
     * Sets status 2 on each show whose tvdb_id as a string equals a local series id, and 0
     * otherwise, returning a new list. A null input gives an empty list. With no local shows the
     * input list is returned unchanged.
     */
    private ArrayList<TraktSearchResult> markShowsAsInCollection(ArrayList<TraktSearchResult> series) {
        ArrayList<TraktSearchResult> ret = new ArrayList<>();

        if (series == null) {
            return ret;
        }
        ArrayList<Series> localShows = DatabaseHandler
                .getInstance(_context).GetAllShows();

        if (localShows.size() == 0) {
            return series;
        }
        for (TraktSearchResult searchSery : series) {
            //Check if show is already added
            searchSery.collectionStatus = 0;

            for (Series localSery : localShows) {
                // Shows with no tvdb_id keep status 0.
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
}
