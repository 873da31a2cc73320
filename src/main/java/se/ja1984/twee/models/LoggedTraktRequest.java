/*
 * Records one watched or unwatched change for an episode, identified by show id, season and
 * episode number, under a profile. The fields are boxed so they stay null when the empty
 * constructor is used, and Id is set only by the full constructor or by setId.
 */
package se.ja1984.twee.models;

public class LoggedTraktRequest {

    private Integer Id;
    private String ShowId;
    private Integer Season;
    private Integer Episode;
    private Boolean Watched;
    private Integer ProfileId;

    public LoggedTraktRequest() {

    }

    /**
     * Leaves Id null; use the other constructor when the id is already known.
     */
    public LoggedTraktRequest(String showId, Integer season, Integer episode, Boolean watched, int profileId){
        ShowId = showId;
        Season = season;
        Episode = episode;
        Watched = watched;
        ProfileId = profileId;
    }

    /**
     * Same as the constructor above, but also sets Id.
     */
    public LoggedTraktRequest(Integer id, String showId, Integer season, Integer episode, Boolean watched, int profileId){
        Id = id;
        ShowId = showId;
        Season = season;
        Episode = episode;
        Watched = watched;
        ProfileId = profileId;
    }

    /**
     * Returns null if the object was built with the empty constructor and this value was never
     * set.
     */
    public Boolean getWatched() {
        return Watched;
    }

    public void setWatched(Boolean watched) {
        this.Watched = watched;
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

    public Integer getId() {
        return Id;
    }

    public void setId(Integer id) {
        Id = id;
    }

    /**
     * The constructors box the int profileId, so it is non-null after either of them.
     */
    public Integer getProfileId() {
        return ProfileId;
    }

    public void setProfileId(Integer profileId) {
        ProfileId = profileId;
    }
}
