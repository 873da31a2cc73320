/*
 * Checks the calendar screen of MainActivity over two shows loaded through TimelineTest.addShows.
 * Each period option in the menu replaces the list with the episodes of that period. The last
 * chosen period is stored in the default shared preferences and is used again the next time the
 * fragment opens. Ticking a row's checkbox writes the watched flag through DatabaseHandler. The
 * helpers open and rows reduce the fragment to a string of titles, so each case is a single
 * assertEquals.
 */
package se.ja1984.twee.Activities.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import se.ja1984.twee.Activities.MainActivity.MainActivity;
import se.ja1984.twee.Activities.MainActivity.ShowListFragment;
import se.ja1984.twee.Activities.MainActivity.TimelineTest;
import se.ja1984.twee.R;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.utils.DatabaseHandler;

/** The calendar in MainActivity over Night Shift Diaries and Harbour Street (specials hidden). */
@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

    /**
     * Reads the adapter row by row: a row of Type 1 becomes "|" and any other row its title, so
     * "[|, Full Moon]" is one bar row followed by one episode.
     */
    private static List<String> rows(CalendarFragment fragment) {
        ListView list = fragment.getView().findViewById(R.id.lstCalendar);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Episode e = (Episode) list.getAdapter().getItem(i);
            rows.add(e.Type == 1 ? "|" : e.getTitle());
        }
        return rows;
    }

    private static CalendarFragment open(MainActivity activity) {
        activity.loadFragment(new CalendarFragment(), "CALENDAR");
        // Idling the main looper runs the pending fragment transaction and its posted work before
        // the fragment is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (CalendarFragment) activity.getSupportFragmentManager().findFragmentByTag("CALENDAR");
    }

    @Test
    public void eachPeriodListsItsEpisodesIsRememberedAndTicks() throws Exception {
        DatabaseHandler db = TimelineTest.addShows(RuntimeEnvironment.getApplication(), "70303", "70202");
        // From here on, AsyncTask work runs inline on the calling thread, so the calendar's data
        // is loaded before rows reads it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CalendarFragment fragment = open(activity);
        assertEquals("[|, Full Moon]", rows(fragment).toString());

        MenuBuilder menu = new MenuBuilder(activity);
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        String[] expected = {"[|, Power Cut]", "[|, Full Moon]", "[|, Market Day]", "[|, Full Moon, |, Market Day, |, Handover]"};
        int[] options = {R.id.option_yesterday, R.id.option_today, R.id.option_tomorrow, R.id.option_week};
        // Option i must give expected[i]; the week, picked last, gives three bar-and-title pairs
        // in one list.
        for (int i = 0; i < 4; i++) {
            fragment.onOptionsItemSelected(menu.findItem(options[i]));
            assertEquals(expected[i], rows(fragment).toString());
        }
        // Picking the week, the fourth option, stores 3; the 1 given to getInt is only what a
        // missing key would return.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity).getInt("calendar_defaultview", 1));

        // ticking Market Day's box marks it watched
        ListView list = fragment.getView().findViewById(R.id.lstCalendar);
        // Index 3 of the week list is Market Day: 0 is a bar, 1 Full Moon, 2 a bar, 3 Market Day.
        Episode marketDay = (Episode) list.getAdapter().getItem(3);
        list.getAdapter().getView(3, null, list).findViewById(R.id.watched).performClick();
        assertEquals("1", db.GetEpisodeById(marketDay.getID() + "").getWatched());

        // the week again, the next time the calendar opens
        activity.loadFragment(new ShowListFragment(), "HOME");
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh CalendarFragment, opened after leaving for HOME, must show the week again, read
        // back from the stored view.
        assertEquals(expected[3], rows(open(activity)).toString());
    }
}
