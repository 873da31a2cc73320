/*
 * Hosts BacklogFragment in a bare AppCompatActivity, with AsyncTasks run inline on the calling
 * thread. It picks dates through the fragment's own date dialog and reads the list as show headers
 * and episode titles. Checked in turn: the first-time panel before any pick, the unwatched rows
 * since a date three years back, the date saved under "backlog_date_1", and the empty message for
 * tomorrow.
 */
package se.ja1984.twee.Activities.Backlog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import se.ja1984.twee.Activities.MainActivity.TimelineTest;
import se.ja1984.twee.R;
import se.ja1984.twee.models.Episode;

/** The backlog over the three catalogue shows, from a date picked in its date dialog. */
@RunWith(RobolectricTestRunner.class)
public class BacklogFragmentTest {

    private BacklogFragment fragment;

    private void pick(LocalDate date) {
        fragment.getView().findViewById(R.id.btnSetDate).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0 and Joda months at 1, so March (3) is passed as 2.
        dialog.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the reload started by the positive button fill the list before rows() reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> rows() {
        ListView list = fragment.getView().findViewById(R.id.lstUnwatched);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Episode e = (Episode) list.getAdapter().getItem(i);
            // Items of Type 1 are show headers, written as "[name]"; every other item is an
            // episode title.
            rows.add(e.Type == 1 ? "[" + e.getShowName() + "]" : e.getTitle());
        }
        return rows;
    }

    @Test
    public void listsUnwatchedEpisodesSinceThePickedDateByShow() throws Exception {
        // Season 2 of 70202 is marked watched, so only its unwatched episodes can appear in the
        // rows.
        TimelineTest.addShows(RuntimeEnvironment.getApplication(), "70303", "70202", "70101")
                .SetSeasonAsWatched("70202", 2, true);
        // AsyncTasks then run on the calling thread, so loading is finished when each call
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        fragment = new BacklogFragment();
        // commitNow creates the view at once, so getView() is usable on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.lnrFirstTime).getVisibility());

        pick(LocalDate.now().minusYears(3));
        assertEquals("[[Harbour Street], Opening Day, Rent Day, [Night Shift Diaries], Midnight, Two A.M., "
                + "Back on Nights, Full Moon]", rows().toString());
        assertEquals(LocalDate.now().minusYears(3).toString(),
                PreferenceManager.getDefaultSharedPreferences(activity).getString("backlog_date_1", ""));

        // No episode is due after tomorrow, so the list is empty and txtMessage is shown instead.
        pick(LocalDate.now().plusDays(1));
        assertEquals(0, rows().size());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.txtMessage).getVisibility());
    }
}
