/*
 * Common state for stored entities (id, series id, last-updated stamp and summary), plus helpers
 * that build local image file URIs.
 */
package se.ja1984.twee.models;

import android.os.Environment;

public class BaseEntity {
    private int Id;
    private String SeriesId;
    private String LastUpdated;
    private String Summary;

    public String getSeriesId() {
        return SeriesId;
    }

    public void setSeriesId(String seriesId) {
        SeriesId = seriesId;
    }

    public int getID() {
        return Id;
    }

    public void setID(int Id) {
        this.Id = Id;
    }

    public String getSummary() {
        return Summary;
    }

    public void setSummary(String Summary) {
        this.Summary = Summary;
    }

    /**
     * Replaces the summary only when it differs and returns whether it changed; Summary must be
     * non-null before this call.
     */
    public boolean updateSummary(String newSummary) {
        if (Summary.equals(newSummary))
            return false;
        else {
            Summary = newSummary;
            return true;
        }
    }

    public String getLastUpdated() {
        return LastUpdated;
    }

    public void setLastUpdated(String LastUpdated) {
        this.LastUpdated = LastUpdated;
    }

    /**
     * Derives the fallback image name from the series id: SeriesId "42" gives "42_big.jpg".
     */
    public String getEpisodeFallBackImage() {
        return SeriesId + "_big.jpg";
    }

    protected String getImageUrl(String image) {
        return "file:///" + Environment.getExternalStorageDirectory().getPath() + "/twee/" + image;
    }

}
