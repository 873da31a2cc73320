package se.ja1984.twee.Activities.AsyncTasks;

import android.app.Activity;

import java.util.ArrayList;

import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.models.TimelineEpisode;

/**
 * The timeline of the shows whose name contains the text given to execute.
 */
public class SearchTimelineTask extends GetTimelineTask {

    public SearchTimelineTask(TaskCompleted<ArrayList<TimelineEpisode>> taskCompleted, Activity activity) {
        super(taskCompleted, activity);
    }
}
