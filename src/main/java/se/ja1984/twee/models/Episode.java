/*
 * Models one episode row, or a section header when Type is SECTION, adding season, episode, air
 * and watch data to BaseEntity. Most values are kept as strings, and several getters substitute
 * defaults for null or empty ones: "TBA" for titles, an "empty" marker for images, and "0" for
 * watch state. Image names become file URIs through BaseEntity.getImageUrl, and air dates are
 * parsed by DateHelper.
 */
package se.ja1984.twee.models;

import org.joda.time.DateTime;

import se.ja1984.twee.utils.DateHelper;
import se.ja1984.twee.utils.Utils;

public class Episode extends BaseEntity {
    /**
     * Values for Type: a normal episode row or a section header.
     */
    public static final int ITEM = 0;
    public static final int SECTION = 1;
    public Boolean LastEpisode;
    public int Type;
    public String ShowName;
    private String Episode;
    private String Season;
    private String Airtime;
    private String Title;
    private String Aired;
    private String EpisodeId;
    private String ShowId;
    private String Image;
    private String Header;
    private String Watched;
    private boolean Selected;

    public boolean isSelected() {
        return Selected;
    }

    public void setSelected(boolean selected) {
        Selected = selected;
    }

    public String getEpisodeId() {
        return EpisodeId;
    }

    public void setEpisodeId(String episodeId) {
        EpisodeId = episodeId;
    }

    public String getSeason() {
        return Season;
    }

    public void setSeason(String season) {
        this.Season = season;
    }

    public String getShowId() {
        return ShowId;
    }

    public void setShowId(String seriesId) {
        this.ShowId = seriesId;
    }

    public String getShowName() {
        return ShowName;
    }

    public void setShowName(String showName) {
        this.ShowName = showName;
    }

    public String getEpisode() {
        return Episode;
    }

    public void setEpisode(String episode) {
        this.Episode = episode;
    }

    /**
     * With showTba true, a null or empty title yields "TBA"; otherwise the stored title is
     * returned, even if null.
     */
    public String getTitle(Boolean showTba) {
        if (Utils.StringIsNullOrEmpty(Title) && showTba)
            return "TBA";
        return Title;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public boolean hasAirDate() {
        return !Utils.StringIsNullOrEmpty(Aired);
    }

    public String getAired() {
        return Aired;
    }

    public void setAired(String aired) {
        this.Aired = aired;
    }

    /**
     * Parses the stored Aired string through DateHelper on every call; the result is not cached.
     */
    public DateTime getAirDateTime() {
        return new DateHelper().getAsDateTime(getAired());
    }

    /**
     * Returns the marker "empty" instead of null or an empty name, so callers can test a single
     * value.
     */
    public String getImage() {
        return Utils.StringIsNullOrEmpty(Image) ? "empty" : Image;
    }

    /**
     * Returns the full file URI for the image, or "empty" when no image name is set.
     */
    public String getImageFull() {
        return Utils.StringIsNullOrEmpty(Image) ? "empty" : getImageUrl(Image);
    }

    public void setImage(String image) {
        this.Image = image;
    }

    public void setHeader(String header) {
        Header = header;
    }


    /**
     * Uses the header image when one is set; otherwise falls back to the episode image URI, or to
     * "empty".
     */
    public String getHeaderFull() {
        return Utils.StringIsNullOrEmpty(Header) ? getImageFull() : getImageUrl(Header);
    }

    /**
     * Returns the bare header name, falling back to getImage, which subclasses may override.
     */
    public String getHeader() {
        return Utils.StringIsNullOrEmpty(Header) ? getImage() : Header;
    }

    public String getAirtime() {
        return Airtime;
    }

    public void setAirtime(String airtime) {
        this.Airtime = airtime;
    }

    /**
     * Treats missing watch state as "0"; isWatched is true only for the exact string "1".
     */
    public String getWatched() {
        return Utils.StringIsNullOrEmpty(Watched) ? "0" : Watched;
    }

    public void setWatched(String watched) {
        this.Watched = watched;
    }

    public Boolean isWatched() {
        return this.getWatched().equals("1");
    }

    /**
     * Applies no zero padding: Season "3" and Episode "7" give "S3E7".
     */
    public String getSeasonEpisode() {
        return "S" + this.Season + "E" + this.Episode;
    }

    /**
     * Returns HTML: the numbering from DateHelper wrapped in a font tag coloured by
     * Utils.getTextColor, followed by a trailing space.
     */
    public String getInformationWithoutTitle() {
        return "<font color=" + Utils.getTextColor() + ">" + new DateHelper().Episodenumber(this.Episode, this.Season, "") + "</font> ";
    }

    public String getInformation() {
        return this.getInformationWithoutTitle() + this.Title;
    }

    /**
     * Season "0" marks a special; Season must be non-null.
     */
    public boolean isSpecial() {
        return Season.equals("0");
    }

}
