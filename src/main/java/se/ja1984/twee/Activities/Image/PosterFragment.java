/*
 * Shows a series' current poster above a grid of alternative posters, lets the user preview one by
 * tapping it, and stores the chosen one with the floating button. onCreateView binds the views,
 * loads the current poster, starts GetNewImagesAsyncTask for the show's posters, and wires the
 * grid and the button. The task's result arrives through callback, which fills the _images list
 * behind _adapter. downloadUrl carries the tapped image's relative path from the grid listener to
 * the button listener.
 */
package se.ja1984.twee.Activities.Image;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melnykov.fab.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import se.ja1984.twee.Activities.AsyncTasks.GetNewImagesAsyncTask;
import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.R;
import se.ja1984.twee.adapters.BannerAdapter;
import se.ja1984.twee.utils.DatabaseHandler;

public class PosterFragment extends Fragment {
    BannerAdapter _adapter;
    /**
     * Backing list shared with _adapter; it is changed only by appending results and then
     * notifying the adapter.
     */
    ArrayList<String> _images;
    @BindView(R.id.images)
    GridView images;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.emptyView)
    LinearLayout emptyView;
    @BindView(R.id.empty)
    TextView emptyText;
    private String downloadUrl = "";
    /**
     * Kept from onAttach so the later callbacks have a context for Picasso, the adapter and the
     * database.
     */
    private Activity _activity;

    @Override
    public void onAttach(Activity activity) {
        _activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_posters, container, false);
        ButterKnife.bind(this, view);
        Bundle args = getArguments();
        final String showId = args.getString("showId", "");
        String poster = args.getString("poster", "");
        // Cleared so the button saves nothing until a grid tile is tapped.
        downloadUrl = null;
        Picasso.with(_activity).load(poster).into(image);

        // The task runs with the show id and the "poster" kind; its result goes to callback, which
        // uses _images and _adapter, created just below.
        new GetNewImagesAsyncTask(_activity, callback).execute(showId, "poster");
        _images = new ArrayList<>();
        _adapter = new BannerAdapter(_activity, R.layout.listitem_header, _images);
        images.setEmptyView(emptyView);
        images.setAdapter(_adapter);
        images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the relative path is kept, so SavePoster stores it without the host; only
                // the preview load prefixes the thetvdb banners base.
                downloadUrl = _images.get(position);
                Picasso.with(_activity).load("http://www.thetvdb.com/banners/" + downloadUrl).into(PosterFragment.this.image);

            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadUrl != null) {
                    DatabaseHandler.getInstance(_activity).SavePoster(showId, downloadUrl);

                }
            }
        });
        return view;
    }

    private TaskCompleted<ArrayList<String>> callback = new TaskCompleted<ArrayList<String>>() {
        @Override
        public void onTaskComplete(ArrayList<String> result) {
            // An empty result hides the spinner and shows the empty text; a non-empty result
            // leaves the spinner as it is while its tiles are added.
            if (result != null && result.size() == 0) {
                progressBar.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
            _images.addAll(result);
            _adapter.notifyDataSetChanged();

        }
    };
}
