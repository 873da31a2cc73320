/*
 * Shows the unwatched episodes aired since a date the user picks, keeping that date in shared
 * preferences per profile. onAttach stores the activity and onCreate opens the preferences.
 * onCreateView then binds the views, attaches the adapter to the _episodes list and calls
 * LoadData, which needs both earlier steps. LoadData and the date picker start
 * GetUnwatchedEpisodesTask, whose result comes back through taskCompleted and refills the list in
 * place. With no stored date, a first-time panel is shown and nothing loads.
 */
package se.ja1984.twee.Activities.Backlog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nispok.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;

import se.ja1984.twee.Activities.AsyncTasks.GetUnwatchedEpisodesTask;
import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.R;
import se.ja1984.twee.adapters.UnwatchedAdapter;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.utils.Utils;

public class BacklogFragment extends Fragment {

    private static final String TAG = "Twee - Backlog";
    ArrayList<Episode> _episodes;
    UnwatchedAdapter unwatchedAdapter;
    SharedPreferences prefs;
    /**
     * Runs when the task finishes: it hides the spinner and shows the message on an empty result.
     * It replaces the contents of _episodes rather than the list itself, because the adapter was
     * built on that same list.
     */
    private TaskCompleted<ArrayList<Episode>> taskCompleted = new TaskCompleted<ArrayList<Episode>>() {
        @Override
        public void onTaskComplete(ArrayList<Episode> episodes) {
            progress.setVisibility(View.GONE);
            if (episodes.isEmpty()) {
                noepisodes.setVisibility(View.VISIBLE);
            }
            _episodes.clear();
            _episodes.addAll(episodes);
            unwatchedAdapter.notifyDataSetChanged();
        }
    };
    @BindView(R.id.lstUnwatched)
    ListView episodes;
    @BindView(R.id.emptyView)
    RelativeLayout empty;
    @BindView(R.id.txtMessage)
    TextView noepisodes;
    @BindView(R.id.btnSetDate)
    Button button;
    @BindView(R.id.pgrSearch)
    ProgressBar progress;
    @BindView(R.id.viewFiller)
    LinearLayout filler;
    @BindView(R.id.lnrFirstTime)
    LinearLayout firstTime;
    private Activity _activity;
    /**
     * A static flag read in onResume: when it is set, the next resume reloads the data and clears
     * it.
     */
    public static boolean settingsHaveChanged = false;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_backlog, container, false);
        ButterKnife.bind(this, v);

        _episodes = new ArrayList<>();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate();
            }
        });

        unwatchedAdapter = new UnwatchedAdapter(_activity, R.layout.listitem_backlog, episodes, _episodes);
        episodes.setAdapter(unwatchedAdapter);
        episodes.setEmptyView(empty);
        LoadData();
        return v;
    }

    public void LoadData() {
        // An empty stored date means no date was ever chosen, so only the first-time panel is
        // shown and no task starts.
        firstTime.setVisibility(isFirstTime() ? View.VISIBLE : View.GONE);
        unwatchedAdapter.clear();
        if (!isFirstTime()) {
            Snackbar.with(_activity).text("Showing episodes from " + getSetDate()).show(_activity);
            getUnwatchedEpisodes(getSetDate());
        }
    }

    private void getUnwatchedEpisodes(String dateFilter) {
        // The spinner stays visible until taskCompleted hides it.
        progress.setVisibility(View.VISIBLE);
        new GetUnwatchedEpisodesTask(taskCompleted, _activity).execute(dateFilter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        _activity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter null check skips the reload when the view has not been created yet, and the
        // flag then stays set for a later resume.
        if (settingsHaveChanged && unwatchedAdapter != null) {
            LoadData();
            settingsHaveChanged = false;
        }
    }


    private String getSetDate() {
        // The key is per profile, e.g. profile 2 reads backlog_date_2; an empty string is returned
        // when none is stored.
        return prefs.getString("backlog_date_" + Utils.selectedProfile, "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity stored in onAttach, and must run before onCreateView because LoadData
        // reads prefs.
        prefs = PreferenceManager.getDefaultSharedPreferences(_activity);
        setHasOptionsMenu(true);
    }

    private boolean isFirstTime() {
        return Utils.StringIsNullOrEmpty(getSetDate());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_unwatched, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menu_backlog:
                setDate();
                return true;
        }
        // Other menu items are not handled here and return false.
        return false;
    }

    private void setDate() {
        // The picker opens on today unless a date has been stored.
        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        String initialDate = getSetDate();
        if (!initialDate.isEmpty()) {
            // Stored values have the yyyy-MM-dd form that DateTime.parse accepts. Joda months run
            // from 1 to 12 while the picker expects 0 to 11, hence the minus one.
            DateTime d = DateTime.parse(initialDate);
            mYear = d.getYear();
            mMonth = d.getMonthOfYear() - 1;
            mDay = d.getDayOfMonth();
        }

        final DatePickerDialog mDatePicker = new DatePickerDialog(_activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                // The picker month is 0-based, so one is added, and month and day are zero-padded.
                // For example, month 2 and day 7 become -03-07, which keeps the yyyy-MM-dd form
                // that setDate parses back.
                String month = (selectedMonth + 1) < 10 ? "0" : "";
                String day = selectedDay < 10 ? "0" : "";
                String dateFilter = selectedYear + "-" + month + (selectedMonth + 1) + "-" + day + selectedDay;
                Log.d(TAG, "Date: " + dateFilter);
                prefs.edit().putString("backlog_date_" + Utils.selectedProfile, dateFilter).apply();

                getUnwatchedEpisodes(dateFilter);
                firstTime.setVisibility(View.GONE);
                Snackbar.with(_activity).text(dateFilter + " has been set as date").show(_activity);
            }
        }, mYear, mMonth, mDay);
        mDatePicker.show();
    }
}
