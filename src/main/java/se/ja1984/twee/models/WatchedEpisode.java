/*
 * Identifies a watched episode by show id, season and episode number; the empty constructor leaves
 * all three null until the setters are called.
 */
package se.ja1984.twee.models;

public class WatchedEpisode {
    private String ShowId;
    private Integer Season;
    private Integer Episode;

    public WatchedEpisode() {

    }

    /**
     * Season and episode are boxed, so either one may be null.
     */
    public WatchedEpisode(String showId, Integer season, Integer episode) {
        ShowId = showId;
        Season = season;
        Episode = episode;
    }

    public Integer getEpisode() {
        return Episode;
    }

    public void setEpisode(Integer episode) {
        this.Episode = episode;
    }

    public Integer getSeason() {
        return Season;
    }

    public void setSeason(Integer season) {
        this.Season = season;
    }

    public String getShowId() {
        return ShowId;
    }

    public void setShowId(String showId) {
        this.ShowId = showId;
    }
}
