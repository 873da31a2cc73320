/*
 * Episode row for a timeline. It adds a header grouping (pinned, today, this week, this month,
 * older), a pin state and last-activity text, and it can advance itself to the next episode to
 * watch.
 */
package se.ja1984.twee.models;

public class TimelineEpisode extends Episode {

    public static final int TODAY = 3;
    public static final int THISWEEK = 4;
    public static final int THISMONTH = 5;
    public static final int OLDER = 6;
    public static final int PINNED = 2;

    public int HederType;
    public String LastActivity;
    private Boolean _isPinned;

    public String getLastActivity() {
        // Returns empty text rather than null.
        return LastActivity == null ? "" : LastActivity;
    }

    public void setIsPinned(boolean newPin) {
        _isPinned = newPin;
    }

    /**
     * Returns null until setIsPinned is called.
     */
    public Boolean getIsPinned() {
        return _isPinned;
    }

    /**
     * With no next episode (null or id 0), marks this one watched and keeps its data. Otherwise
     * copies the next episode's id, title, air date, season, episode number, episode id and
     * summary, and marks it unwatched.
     */
    public void loadNextEpisodeToWatch(TimelineEpisode episode) {

        if (episode == null || episode.getID() == 0) {
            this.setWatched("1");
            return;
        }

        this.setID(episode.getID());
        this.setTitle(episode.getTitle());
        this.setAired(episode.getAired());
        this.setSeason(episode.getSeason());
        this.setEpisode(episode.getEpisode());
        this.setEpisodeId(episode.getEpisodeId());
        this.setSummary(episode.getSummary());
        this.setWatched("0");
    }

    public void setLastActivity(String activity) {
        LastActivity = activity;
    }
}
