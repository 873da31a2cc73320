/*
 * Builds the three artwork tabs for one show and gives them a way to download a picked image.
 * onCreate reads the show from the database and wraps each tab fragment with the show id and its
 * current image. It then stores the fragments in the static fragments list and hands the pager to
 * the tab strip. downloadNewImage runs the download off the main thread and reports the file name
 * back through the caller's TaskCompleted.
 */
package se.ja1984.twee;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

import butterknife.BindView;
import butterknife.ButterKnife;
import se.ja1984.twee.Activities.Image.BannerFragment;
import se.ja1984.twee.Activities.Image.HeaderFragment;
import se.ja1984.twee.Activities.Image.NewImageTabAdapter;
import se.ja1984.twee.Activities.Image.PosterFragment;
import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.Activities.StandaloneBaseActivity;
import se.ja1984.twee.models.Series;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.ImageService;
import se.ja1984.twee.utils.Utils;

/**
 * Lets the user choose a show's banner, header and poster among the artwork TheTVDB has. Started
 * with the show's id in the extra "showId"; the tabs are BannerFragment, HeaderFragment and
 * PosterFragment, in NewImageTabAdapter's order.
 */
public class BannerActivity extends StandaloneBaseActivity {

    @BindView(R.id.pager) ViewPager pager;
    @BindView(R.id.tabs) PagerSlidingTabStrip tabs;

    /**
     * Replaced on every onCreate. Because it is static, it outlives the activity and holds
     * whichever fragments the newest instance created.
     */
    public static ArrayList<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Utils.selectedTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner);
        ButterKnife.bind(this);

        String showId = getIntent().getStringExtra("showId");
        Series show = DatabaseHandler.getInstance(this).GetShowById(showId);

        fragments = new ArrayList<>();
        fragments.add(imageFragment(new BannerFragment(), showId, "banner", show.getImageFull()));
        fragments.add(imageFragment(new HeaderFragment(), showId, "header", show.getHeaderFull()));
        fragments.add(imageFragment(new PosterFragment(), showId, "poster", show.getPosterUrl()));

        // The tab strip is attached only after the pager has its adapter, because the strip takes
        // its tabs from the pager.
        pager.setAdapter(new NewImageTabAdapter(getSupportFragmentManager(), this));
        tabs.setViewPager(pager);
    }

    /**
     * Each fragment gets "showId" plus its current image under its own key: the banner tab reads
     * "banner", the header tab "header" and the poster tab "poster".
     */
    private Fragment imageFragment(Fragment fragment, String showId, String key, String image) {
        Bundle args = new Bundle();
        args.putString("showId", showId);
        args.putString(key, image);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Downloads url into the show images as "<name>.jpg"; taskCompleted gets that file name, or
     * null when the download failed.
     */
    public void downloadNewImage(final String url, final String name, final TaskCompleted taskCompleted) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return new ImageService().getBitmapFromURL(url, name, BannerActivity.this);
                } catch (Exception e) {
                    Log.d("downloadNewImage", "" + e.getMessage());
                    return null;
                }
            }

            // onPostExecute runs on the main thread, so the callback may update views. Any
            // exception in the download has already been swallowed and turned into a null file
            // name.
            @Override
            protected void onPostExecute(String fileName) {
                taskCompleted.onTaskComplete(fileName);
            }
        }.execute();
    }
}
