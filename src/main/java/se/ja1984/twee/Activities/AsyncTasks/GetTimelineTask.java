/*
 * Reads the timeline cards from the database, already ordered latest first, and adds a header row
 * each time a card's section differs from the previous card's. section places an air date into one
 * of four buckets relative to today, and createSeparator builds the header row the list shows.
 * Headers are added only on a change, so they rely on the cards staying in date order; a card out
 * of order would open a second header for a section already shown.
 */
package se.ja1984.twee.Activities.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.joda.time.LocalDate;

import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.models.TimelineEpisode;
import se.ja1984.twee.utils.DatabaseHandler;

/**
 * Loads the timeline: one card per show on the timeline (its next unwatched episode, or a
 * caught-up card), latest first, with a header row (Type 1) before each section: today, this week,
 * this month and older. An argument narrows the shows by name.
 */
public class GetTimelineTask extends AsyncTask<String, Void, ArrayList<TimelineEpisode>> {

    private final TaskCompleted<ArrayList<TimelineEpisode>> taskCompleted;
    private final Activity activity;

    public GetTimelineTask(TaskCompleted<ArrayList<TimelineEpisode>> taskCompleted, Activity activity) {
        this.taskCompleted = taskCompleted;
        this.activity = activity;
    }

    @Override
    protected ArrayList<TimelineEpisode> doInBackground(String... text) {
        // With no argument, the search runs with an empty string.
        ArrayList<TimelineEpisode> cards = DatabaseHandler.getInstance(activity).SearchTimeline(text.length > 0 ? text[0] : "");
        ArrayList<TimelineEpisode> rows = new ArrayList<>();
        int section = 0;
        for (TimelineEpisode card : cards) {
            // Each card from the database is marked as an ordinary item so the list can tell it
            // from the header rows.
            card.Type = TimelineEpisode.ITEM;
            int cardSection = section(card.getAirDateTime().toLocalDate());
            if (cardSection != section) {
                section = cardSection;
                rows.add(createSeparator(section));
            }
            rows.add(card);
        }
        return rows;
    }

    /**
     * The bounds are inclusive, and today is read on each call. A future air date counts as today.
     * A card aired 7 days ago is still this week, while one aired 8 days ago falls in this month.
     * minusMonths(1) makes the month bucket between 28 and 31 days deep, depending on the
     * calendar.
     */
    private static int section(LocalDate aired) {
        LocalDate today = LocalDate.now();
        if (!aired.isBefore(today))
            return TimelineEpisode.TODAY;
        if (!aired.isBefore(today.minusDays(7)))
            return TimelineEpisode.THISWEEK;
        if (!aired.isBefore(today.minusMonths(1)))
            return TimelineEpisode.THISMONTH;
        return TimelineEpisode.OLDER;
    }

    private static TimelineEpisode createSeparator(int kind) {
        TimelineEpisode separator = new TimelineEpisode();
        // The header's card fields are filled with fixed values so that code reading a row finds
        // no nulls; the title is its only visible text.
        separator.setShowName("");
        separator.setImage("");
        separator.setTitle(kind == TimelineEpisode.TODAY ? "Today" : kind == TimelineEpisode.THISWEEK ? "This week"
                : kind == TimelineEpisode.THISMONTH ? "This month" : "Older");
        separator.setSeriesId("0");
        separator.Type = TimelineEpisode.SECTION;
        separator.setWatched("0");
        separator.setAired("1900-01-01");
        separator.setIsPinned(false);
        // HederType carries the section, so the list can style the header by its kind.
        separator.HederType = kind;
        return separator;
    }

    @Override
    protected void onPostExecute(ArrayList<TimelineEpisode> rows) {
        taskCompleted.onTaskComplete(rows);
    }
}
