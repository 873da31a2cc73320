/*
 * Shows a show's current banner and a grid of series images fetched by GetNewImagesAsyncTask, so
 * the user can preview one and ask the host activity to download it. The show id and the current
 * banner URL come from the arguments, which must be set because they are read without a null
 * check. Tapping a grid item builds a full image URL from the item's path and loads it into the
 * preview. The floating button passes that URL to BannerActivity.downloadNewImage together with
 * the show id. The task callback fills _images, the list the adapter was built on.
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
import se.ja1984.twee.BannerActivity;
import se.ja1984.twee.R;
import se.ja1984.twee.adapters.BannerAdapter;

public class BannerFragment extends Fragment {

    private Activity _activity;

    @BindView(R.id.images)
    GridView images;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.emptyView)
    LinearLayout emptyView;
    @BindView(R.id.empty)
    TextView emptyText;
    @BindView(R.id.fab) FloatingActionButton fab;


    BannerAdapter _adapter;
    /**
     * Null until a grid item is tapped; while it is null, the button does nothing.
     */
    private String downloadUrl;
    /**
     * Image paths as returned by the task; the same list backs _adapter.
     */
    ArrayList<String> _images;

    @Override
    public void onAttach(Activity activity) {
        _activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_banners, container, false);

        ButterKnife.bind(this, view);

        Bundle ext = getArguments();
        final String showId = ext.getString("showId", "");
        String banner = ext.getString("banner","");

        Picasso.with(_activity).load(banner).into(image);

        // The second argument names the image type; the header screen passes fanart here instead.
        new GetNewImagesAsyncTask(_activity, callback).execute(showId, "series");
        _images = new ArrayList<>();
        _adapter = new BannerAdapter(_activity, R.layout.listitem_header, _images);
        // The empty view, holding the progress bar and the empty text, shows while _images is
        // empty.
        images.setEmptyView(emptyView);
        images.setAdapter(_adapter);

        images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                downloadUrl = "http://www.thetvdb.com/banners/" + _images.get(position);
                Picasso.with(_activity).load(downloadUrl).into(image);
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the plain show id as the name argument, and the completion callback
                // ignores its result.
                if(downloadUrl != null){
                    ((BannerActivity)getActivity()).downloadNewImage(downloadUrl, showId, new TaskCompleted() {
                        @Override
                        public void onTaskComplete(Object result) {

                        }
                    });
                }
            }
        });

        return view;
    }

    /**
     * An empty result hides the progress bar and shows the empty text. A non-empty result adds its
     * paths to the shared list and refreshes the grid.
     */
    private TaskCompleted<ArrayList<String>> callback = new TaskCompleted<ArrayList<String>>() {

        @Override
        public void onTaskComplete(ArrayList<String> result) {
            if (result != null && result.size() == 0) {
                progressBar.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
            _images.addAll(result);
            _adapter.notifyDataSetChanged();
        }
    };
}
