/*
 * Shows a show's cast in a grid: the show id comes from the fragment arguments, GetCastTask loads
 * the actors, and the completion callback wraps them in a CastAdapter set on the grid. Tapping an
 * actor searches IMDb for the name that CastAdapter stored on the row. It opens the IMDb app if
 * one handles the imdb scheme and the mobile site otherwise.
 */
package se.ja1984.twee.Activities.Overview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import se.ja1984.twee.Activities.AsyncTasks.GetCastTask;
import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.R;
import se.ja1984.twee.models.Actor;

public class CastFragment extends Fragment {

    String showId;
    Activity _activity;

    GridView cast;
    RelativeLayout emptyLayout;

    /**
     * Runs when GetCastTask finishes, and relies on _activity from onAttach and the grid from
     * onCreateView, both set before loadCast starts the task.
     */
    private TaskCompleted<ArrayList<Actor>> taskComplete = new TaskCompleted<ArrayList<Actor>>() {
        @Override
        public void onTaskComplete(ArrayList<Actor> result) {

            CastAdapter adapter = new CastAdapter(_activity, R.layout.listitem_cast, result);

            cast.setAdapter(adapter);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        _activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must carry showId before the view is created, since loadCast passes it to
        // the task below.
        showId = getArguments().getString("showId");

        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_cast, container, false);
        emptyLayout = (RelativeLayout)view.findViewById(R.id.emptyView);
        cast = (GridView) view.findViewById(R.id.cast_grid);
        cast.setEmptyView(emptyLayout);

        cast.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String name = (String) view.getTag(R.string.TAG_ACTOR);

                String uriName = "imdb:///find/?q=" + name.replace(" ", "+");
                String uri = "http://m.imdb.com/find?q=" + name.replace(" ","+");
                Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriName));
                // Prefer the IMDb app, fall back to the mobile site
                if (getActivity().getPackageManager().resolveActivity(appIntent, 0) != null) {
                    startActivity(appIntent);
                } else {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(webIntent);
                }
            }
        });
        
        // Started after the grid and its listener are set up, since the completion callback writes
        // the adapter into that grid.
        loadCast();
        return view;
    }

    private void loadCast() {
        GetCastTask task = new GetCastTask(showId, taskComplete);
        task.execute();
    }
}
