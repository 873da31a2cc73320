/*
 * Shows one stored show with three tabs. onCreate loads the show by the "SeriesId" extra, fills in
 * the name and header, and installs ShowTabAdapter. The adapter builds each tab fragment with the
 * show id and the default progress colour as arguments. The episodes tab inserts a season header
 * row before each season's episodes. When told the watched state changed, it rebinds its rows and
 * forwards the progress update to the overview tab in the same fragment manager.
 */
package se.ja1984.twee;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import com.astuetz.PagerSlidingTabStrip;
import com.github.florent37.materialviewpager.MaterialViewPager;
import com.squareup.picasso.Picasso;

import butterknife.ButterKnife;
import se.ja1984.twee.Activities.Interfaces.IShow;
import se.ja1984.twee.Activities.Overview.CastFragment;
import se.ja1984.twee.Activities.Overview.OverviewFragment;
import se.ja1984.twee.adapters.RecycleEpisodeAdapter;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.models.Series;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.Utils;

/**
 * A show's details: the header and name above the overview, episodes and cast tabs. Started with
 * the show's TheTVDB id in the extra "SeriesId"; a show the profile does not have closes it.
 */
public class OverviewActivity extends AppCompatActivity {

    ImageView header;
    MaterialViewPager viewPager;
    PagerSlidingTabStrip tabs;
    TextView show;
    FrameLayout logoWrapper;

    /**
     * Read by ShowTabAdapter.getItem, so it must be set before the adapter is installed.
     */
    private Series series;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Utils.selectedTheme);
        super.onCreate(savedInstanceState);
        series = DatabaseHandler.getInstance(this).GetShowById(getIntent().getStringExtra("SeriesId"));
        // The activity closes before setContentView, so nothing below runs for a missing show.
        if (series == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_overview);
        ButterKnife.bind(this);

        show.setText(series.getName());
        // "empty" marks a show without header art; the header view is then left as the layout
        // draws it.
        if (!"empty".equals(series.getHeaderFull()))
            Picasso.with(this).load(series.getHeaderFull()).into(header);

        viewPager.getViewPager().setAdapter(new ShowTabAdapter(getSupportFragmentManager()));
        tabs.setViewPager(viewPager.getViewPager());
        // Opens on the tab at index Utils.defaultShowDetailsView rather than on the first tab.
        viewPager.getViewPager().setCurrentItem(Utils.defaultShowDetailsView);
    }

    private class ShowTabAdapter extends FragmentPagerAdapter {
        /**
         * Tab titles come from the overview_tabs array, and getCount follows its length, so the
         * array decides how many tabs exist.
         */
        private final String[] titles = getResources().getStringArray(R.array.overview_tabs);

        ShowTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putString("showId", series.getSeriesId());
            args.putInt("showColor", Utils.getDefaultCompletedProgressBarColor());
            // Position 0 is the overview, 1 the episodes, and every other position the cast, so a
            // fourth title in the array would show a second cast tab.
            Fragment fragment = position == 0 ? new OverviewFragment()
                    : position == 1 ? new EpisodesFragment() : new CastFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * The show's episodes under a header row (Type 1) for each season.
     */
    public static class EpisodesFragment extends Fragment implements IShow {
        private RecyclerView list;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ArrayList<Episode> episodes = new ArrayList<>();
            // Starts as null so the first episode always gets a header. A header is added whenever
            // an episode's season differs from the previous episode's. For example, seasons 1, 1,
            // 2 give header 1, two episodes, header 2, one episode. A season that turns up again
            // after another one gets a second header.
            String season = null;
            for (Episode episode : DatabaseHandler.getInstance(getActivity()).GetEpisodes(getArguments().getString("showId"))) {
                if (!episode.getSeason().equals(season)) {
                    Episode separator = new Episode();
                    separator.Type = Episode.SECTION;
                    separator.setSeason(episode.getSeason());
                    separator.setSeriesId(episode.getSeriesId());
                    episodes.add(separator);
                }
                season = episode.getSeason();
                episodes.add(episode);
            }
            list = new RecyclerView(getActivity());
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
            list.setAdapter(new RecycleEpisodeAdapter(getActivity(), episodes, this, getArguments().getInt("showColor")));
            return list;
        }

        /**
         * The adapter keeps its rows' watched state itself; rebinding every row also renews the
         * positions its click listeners hold.
         */
        @Override
        public void updateEpisodes() {
            list.getAdapter().notifyDataSetChanged();
        }

        /**
         * The overview tab shows the progress.
         */
        @Override
        public void updateProgress() {
            // Looks through every fragment of the same manager, so it reaches the overview tab
            // only while that fragment is in the manager.
            for (Fragment fragment : getFragmentManager().getFragments())
                if (fragment instanceof OverviewFragment)
                    ((OverviewFragment) fragment).updateProgress();
        }

        @Override
        public void removeEpisode(Episode episode, int position) {
            // The position is not needed, because a full rebind refreshes every row.
            updateEpisodes();
        }

        @Override
        public void tintChanged() {
        }
    }
}
