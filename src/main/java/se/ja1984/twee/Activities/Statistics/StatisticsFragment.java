/*
 * Shows watching statistics for the user's saved shows: a pie chart of watched versus unwatched
 * episodes, show and episode counts, the time spent split into years, months, days, hours and
 * minutes, and a list of shows that lack a runtime. onCreateView binds the views and starts
 * GetMySeries, which reads the shows from DatabaseHandler off the main thread and fills the bound
 * views in onPostExecute. RefreshPage starts the same load again. The views must be bound before
 * any task finishes, because onPostExecute writes into them directly.
 */
package se.ja1984.twee.Activities.Statistics;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import se.ja1984.twee.R;
import se.ja1984.twee.models.ExtendedSeries;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.Utils;

public class StatisticsFragment extends Fragment {

    @BindView(R.id.graph)
    PieChartView pieGraph;
    @BindView(R.id.scrollview)
    ScrollView scrollView;
    @BindView(R.id.txtShows)
    TextView txtShows;
    @BindView(R.id.txtEpisodes)
    TextView txtEpisodes;
    @BindView(R.id.txtWatchedEpisodes)
    TextView txtWatchedEpisodes;
    @BindView(R.id.txtUnwatchedEpisodes)
    TextView txtUnwatchedEpisodes;
    @BindView(R.id.txtMinutesSpent)
    TextView txtMinutesSpent;
    @BindView(R.id.txtMissingRuntime)
    TextView txtMissingRuntime;
    @BindView(R.id.txtYearsSpent)
    TextView txtYearsSpent;
    @BindView(R.id.txtMonthsSpent)
    TextView txtMonthsSpent;
    @BindView(R.id.txtDaysSpent)
    TextView txtDaysSpent;
    @BindView(R.id.txtHoursSpent)
    TextView txtHoursSpent;
    @BindView(R.id.lnrMissingRuntime)
    LinearLayout lnrMissingRuntime;
    @BindView(R.id.wrapper)
    LinearLayout wrapper;
    
    public StatisticsFragment() {
        // Required empty public constructor
    }

    boolean hasData;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyOptionsMenu () {
        super.onDestroyOptionsMenu();
    }

    /**
     * Each call starts a new task and does not cancel one still running, so the last task to
     * finish sets the displayed values.
     */
    public void RefreshPage(){
        initStatistics();
    }

    private void initStatistics(){
        new GetMySeries().execute();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistics, container, false);
        // Binding comes before initStatistics so the fields are set by the time onPostExecute
        // fills them.
        ButterKnife.bind(this, view);
        initStatistics();

        return view;
    }

    /**
     * Splits a minute total into five strings in the order years, months, days, hours, minutes,
     * using 365-day years and 30-day months; onPostExecute reads them by these indices. For 100000
     * minutes: 69 whole days, 0 years, 2 months leaving 9 days, (100000/60)%24 = 10 hours and 40
     * minutes.
     */
    public ArrayList<String> timeConvert(int minutes) {
        // Dividing by 24 and then 60 in integer steps equals whole division by 1440, so partial
        // days drop out here and are carried by hours and minutes.
        int days = (minutes / 24) / 60;
        int years = (days / 365);
        if (years > 0)
            days -= years*365;
        int months = (days / 30);
        if (months > 0)
            days -= months*30;

        // Hours and minutes come from the raw total, independent of the year and month split
        // above.
        int hours = (minutes / 60) % 24;

        int newMins = minutes % 60;
        ArrayList<String> results = new ArrayList<>();
        results.add("" + years);
        results.add("" + months);
        results.add("" + days);
        results.add("" + hours);
        results.add("" + newMins);
        return results;
    }

    /**
     * Queries on a background thread, then computes and shows the totals on the main thread; the
     * String parameters are not read.
     */
    public class GetMySeries extends AsyncTask<String, Void, ArrayList<ExtendedSeries>> {
        private Exception exception = null;

        @Override
        protected ArrayList<ExtendedSeries> doInBackground(String... urls) {
            ArrayList<ExtendedSeries> myList = new ArrayList<>();
            // If the query throws, the exception is kept and the empty list is returned, so the
            // page shows zeros.
            try {
                myList = DatabaseHandler.getInstance(getActivity()).GetMyShowsForStatistics();
            } catch (Exception e) {
                exception = e;
            }
            return myList;
        }

        @Override
        protected void onPostExecute(ArrayList<ExtendedSeries> myseries) {
            // Stops when the fragment is no longer attached, since getResources and the views need
            // a live host.
            if (!isAdded()) {
                return;
            }
            String missingRuntime = "";
            int totalEpisodes = 0;
            int watchedEpisodes = 0;
            int totalShows = 0;
            int completedShows = 0;
            int minutesSpent = 0;
            for (ExtendedSeries show:myseries) {
                totalShows++;
                if (show.hasCompletedSeries())
                    completedShows++;
                totalEpisodes += show.getTotalEpisodes();
                watchedEpisodes += show.getWatchedEpisodes();
                // A show without a runtime still counts its episodes but adds no minutes; its name
                // goes on its own line in the missing list.
                if (Utils.StringIsNullOrEmpty(show.getRuntime()))
                    missingRuntime = missingRuntime + show.getName() + "\n";
                else {
                    // Watched time is watched episodes times the runtime in minutes, e.g. 20
                    // episodes of 45 add 900.
                    minutesSpent += show.getWatchedEpisodes() * Integer.parseInt(show.getRuntime());
                }
            }

            int unWatchedEpisodes = totalEpisodes - watchedEpisodes;

            //Pie graph
            List<SliceValue> values = new ArrayList<>();
            values.add(new SliceValue( watchedEpisodes, getResources().getColor(R.color.twee_orange_dark)));
            values.add(new SliceValue( unWatchedEpisodes, getResources().getColor(R.color.text_darkgray)));
            PieChartData data = new PieChartData(values);
            pieGraph.setPieChartData(data);

            txtEpisodes.setText(totalEpisodes + "");
            // Shown as the total with the completed count in brackets, e.g. 12 (3).
            txtShows.setText(totalShows + " (" + completedShows + ")");
            txtWatchedEpisodes.setText("" + watchedEpisodes);
            txtUnwatchedEpisodes.setText("" + unWatchedEpisodes);
            // The missing-runtime section is visible only when at least one show lacked a runtime.
            lnrMissingRuntime.setVisibility(Utils.StringIsNullOrEmpty(missingRuntime) ? View.GONE : View.VISIBLE);
            try {
                ArrayList<String> timeSpent = timeConvert(minutesSpent);
                txtYearsSpent.setText("" + timeSpent.get(0));
                txtMonthsSpent.setText("" + timeSpent.get(1));
                txtDaysSpent.setText("" + timeSpent.get(2));
                txtHoursSpent.setText("" + timeSpent.get(3));
                txtMinutesSpent.setText("" + timeSpent.get(4));
            } catch (Exception ex) {
                Log.d("Twee", ex.getMessage() + "");
            }
            txtMissingRuntime.setText(missingRuntime + "(If you have any shows here it might be that the shows don\u00b4t update any more, try manually update them.)");
        }
    }


}
