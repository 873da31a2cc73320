package se.ja1984.twee.models;

import java.util.ArrayList;

/**
 * A show row of the lists and the statistics: the show plus its progress and labels.
 */
public class ExtendedSeries extends Series {
    private int TotalEpisodes;
    private int WatchedEpisodes;
    private String NextEpisodeInformation = "";
    private String NextUnwatchedEpisode = "";
    private ArrayList<String> Labels = new ArrayList<>();

    /**
     * Aired episodes (specials only when they are shown).
     */
    public int getTotalEpisodes() { return TotalEpisodes; }
    public void setTotalEpisodes(int totalEpisodes) { TotalEpisodes = totalEpisodes; }
    public int getWatchedEpisodes() { return WatchedEpisodes; }
    public void setwatchedEpisodes(int watchedEpisodes) { WatchedEpisodes = watchedEpisodes; }

    /**
     * The next episode to air, or "" when none is known (the list then reads "show ended").
     */
    public CharSequence getNextEpisodeInformation() { return NextEpisodeInformation; }
    public void setNextEpisodeInformation(String information) { NextEpisodeInformation = information; }

    /**
     * The oldest aired unwatched episode as HTML, "" when caught up.
     */
    public String getNextUnwatchedEpisode() { return NextUnwatchedEpisode; }
    public void setNextUnwatchedEpisode(String nextUnwatchedEpisode) { NextUnwatchedEpisode = nextUnwatchedEpisode; }

    /**
     * Ids of the show's labels, as the label filter compares them.
     */
    public ArrayList<String> getLabels() { return Labels; }

    public boolean getStarred() { return getLiked(); }

    public boolean hasCompletedSeries() {
        return TotalEpisodes > 0 && WatchedEpisodes >= TotalEpisodes;
    }
}
