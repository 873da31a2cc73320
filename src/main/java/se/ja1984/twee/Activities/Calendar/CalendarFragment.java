/*
 * Shows the episodes for one time period, chosen from the options menu or from the action bar's
 * navigation list. The chosen period index lives in selectedView. It is written to the default
 * shared preferences under calendar_defaultview, so the next onCreate starts from it; with nothing
 * stored, it starts from 1. Each change queries DatabaseHandler for that period and sets a new
 * CalendarAdapter on the list. The bound empty view appears whenever the list has no rows.
 */
package se.ja1984.twee.Activities.Calendar;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import se.ja1984.twee.Activities.MainActivity.MainActivity;
import se.ja1984.twee.R;
import se.ja1984.twee.adapters.CalendarAdapter;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.utils.DatabaseHandler;

public class CalendarFragment extends Fragment implements ActionBar.OnNavigationListener {

    @BindView(R.id.lstCalendar)
    ListView calendar;
    @BindView(R.id.emptyView)
    RelativeLayout empty;
    @BindView(R.id.loaderView)
    RelativeLayout loader;

    CalendarAdapter calendarAdapter;

    ActionBar actionBar;
    /**
     * Period index: option_yesterday maps to 0, option_today to 1, option_tomorrow to 2 and
     * option_week to 3, as onOptionsItemSelected assigns them.
     */
    int selectedView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        selectedView = prefs.getInt("calendar_defaultview", 1);
        // The cast requires the host activity to be a MainActivity.
        actionBar = ((MainActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_calendar, menu);
        // selectedView is used as a menu position, so the items in menu_calendar must be in the
        // same order as the period indexes 0 to 3.
        menu.getItem(selectedView).setChecked(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.option_yesterday:
                item.setChecked(true);
                setNewTimePeriod(0);
                break;
            case R.id.option_today:
                item.setChecked(true);
                setNewTimePeriod(1);
                break;
            case R.id.option_tomorrow:
                item.setChecked(true);
                setNewTimePeriod(2);
                break;
            case R.id.option_week:
                item.setChecked(true);
                setNewTimePeriod(3);
                break;
        }

        // Handled items also return false; by then setNewTimePeriod has already reloaded the list.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_calendar, container, false);
        ButterKnife.bind(this, view);
        // Set before any adapter exists, so the list shows the empty view as soon as the loaded
        // period has no episodes.
        calendar.setEmptyView(empty);

        // Runs after the bind, since initCalendar uses the bound loader and list views.
        initCalendar();

        return view;
    }

    private void initCalendar() {
        loader.setVisibility(View.VISIBLE);
        // Loads on the calling thread, using the period read in onCreate.
        ArrayList<Episode> episodes = DatabaseHandler.getInstance(getActivity()).GetAllEpisodesForGivenTimePeriod(selectedView);

        calendarAdapter = new CalendarAdapter(getActivity(), R.id.btnAddProfile, calendar, episodes, this);
        calendar.setAdapter(calendarAdapter);
        loader.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // The navigation position is taken directly as the period index, so the navigation entries
        // must follow the same 0 to 3 order.
        setNewTimePeriod(itemPosition);
        return false;
    }

    /**
     * Updates the field first, then saves the choice, then replaces the adapter. Calling this with
     * 3 keeps 3 for this fragment, stores 3 for the next onCreate, and shows the week's episodes.
     */
    private void setNewTimePeriod(int time) {
        selectedView = time;
        loader.setVisibility(View.VISIBLE);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // commit writes synchronously, so the new default is stored before the reload starts.
        prefs.edit().putInt("calendar_defaultview", time).commit();
        ArrayList<Episode> episodes = DatabaseHandler.getInstance(getActivity()).GetAllEpisodesForGivenTimePeriod(time);

        calendarAdapter = new CalendarAdapter(getActivity(), R.id.btnAddProfile, calendar, episodes, CalendarFragment.this);
        calendar.setAdapter(calendarAdapter);
        loader.setVisibility(View.GONE);
    }
}
