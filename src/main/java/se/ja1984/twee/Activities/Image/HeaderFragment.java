/*
 * Follows the same flow as the banner screen, but for fanart headers. It shows the current header
 * from the arguments, fetches fanart paths with GetNewImagesAsyncTask and lets a tapped item be
 * previewed and downloaded through BannerActivity. The download is requested under the show id
 * with a _big suffix. Arguments must be set, as they are read without a null check, and the shared
 * _images list must exist before the task callback adds to it.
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
import se.ja1984.twee.utils.DatabaseHandler;

public class HeaderFragment extends Fragment {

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
     * Set by a grid tap; until then the button does nothing.
     */
    private String downloadUrl;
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

        View view = inflater.inflate(R.layout.fragment_headers, container, false);

        ButterKnife.bind(this, view);

        Bundle ext = getArguments();
        final String showId = ext.getString("showId", "");
        String header = ext.getString("header","");


        // The preview starts with the current header URL and is replaced when a grid item is
        // tapped.
        Picasso.with(_activity).load(header).into(image);
        _images = new ArrayList<>();
        _adapter = new BannerAdapter(_activity, R.layout.listitem_header, _images);
        // The empty view holds the progress bar and the empty text until paths arrive.
        images.setEmptyView(emptyView);
        images.setAdapter(_adapter);

        // Started after the list and adapter are in place; fanart is the image type requested.
        new GetNewImagesAsyncTask(_activity, callback).execute(showId, "fanart");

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
                if(downloadUrl != null){
                    ((BannerActivity)getActivity()).downloadNewImage(downloadUrl, showId + "_big", new TaskCompleted() {
                        @Override
                        public void onTaskComplete(Object result) {
                            // The database is updated only when the download gave a file name,
                            // so the header never names a file that was not fetched.
                            if (result != null)
                                DatabaseHandler.getInstance(_activity).UpdateShowHeader(showId, showId + "_big.jpg");
                        }
                    });
                }
            }
        });

        return view;
    }

    /**
     * An empty result hides the progress bar and shows the empty text. A non-empty result adds its
     * paths to the list shared with the adapter and refreshes the grid.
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
