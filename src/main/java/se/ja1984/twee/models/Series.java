/*
 * Keeps a show's stored fields and derives the text and image links the screens show. Plain
 * getters return fields as stored. The derived getters replace empty values with fallbacks: "" for
 * the next air date and genres, the "empty" marker for missing images, and the banner image when
 * there is no header. The update methods compare a new value with the stored one using
 * TextUtils.equals and report whether it changed, so a caller can tell whether the show needs
 * saving.
 */
package se.ja1984.twee.models;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;

import se.ja1984.twee.utils.DateHelper;
import se.ja1984.twee.utils.Utils;

/**
 * A show of the selected profile. Image and Header are file names under the twee folder, Poster
 * is a path under TheTVDB's banners, List is "0" my shows, "1" archive or "2" watchlist.
 */
public class Series extends BaseEntity {
    /**
     * Starts empty rather than null, so loops over a show loaded without episodes still work.
     */
    public ArrayList<Episode> Episodes = new ArrayList<>();

    private String Name;
    private String Actors;
    private String Airs;
    private String Airtime;
    private String FirstAired;
    private String Genre;
    private String Network;
    private String Rating;
    private String Runtime;
    private String Status;
    private String Poster;
    private String Image;
    private String Header;
    private String ImdbId;
    private String ShouldUpdate;
    private String List;
    private String Country;
    private String Comment;
    private String NextAirDate;
    private boolean Liked;

    public String getName() { return Name; }
    public void setName(String name) { Name = name; }
    public String getActors() { return Actors; }
    public void setActors(String actors) { Actors = actors; }
    public String getAirs() { return Airs; }
    public void setAirs(String airs) { Airs = airs; }
    public String getAirtime() { return Airtime; }
    public void setAirtime(String airtime) { Airtime = airtime; }
    public String getFirstAired() { return FirstAired; }
    public void setFirstAired(String firstAired) { FirstAired = firstAired; }
    public String getGenre() { return Genre; }
    public void setGenre(String genre) { Genre = genre; }
    public String getNetwork() { return Network; }
    public void setNetwork(String network) { Network = network; }
    public String getRating() { return Rating; }
    public void setRating(String rating) { Rating = rating; }
    public String getRuntime() { return Runtime; }
    public void setRuntime(String runtime) { Runtime = runtime; }
    public String getStatus() { return Status; }
    public void setStatus(String status) { Status = status; }
    public String getPoster() { return Poster; }
    public void setPoster(String poster) { Poster = poster; }
    public String getImage() { return Image; }
    public void setImage(String image) { Image = image; }
    public String getHeader() { return Header; }
    public void setHeader(String header) { Header = header; }
    public String getImdbId() { return ImdbId; }
    public void setImdbId(String imdbId) { ImdbId = imdbId; }
    public String getShouldUpdate() { return ShouldUpdate; }
    public void setShouldUpdate(String shouldUpdate) { ShouldUpdate = shouldUpdate; }
    public String getList() { return List; }
    public void setList(String list) { List = list; }
    public String getCountry() { return Country; }
    public void setCountry(String country) { Country = country; }
    public String getComment() { return Comment; }
    public void setComment(String comment) { Comment = comment; }
    public boolean getLiked() { return Liked; }
    public void setLiked(boolean liked) { Liked = liked; }

    public boolean hasComment() {
        return !Utils.StringIsNullOrEmpty(Comment);
    }

    /**
     * The next air date as the user reads it, "" when no episode is coming.
     */
    public String getNextAirDate() {
        // Null or empty gives "" without converting; otherwise a new DateHelper formats the stored
        // date on each call.
        return Utils.StringIsNullOrEmpty(NextAirDate) ? "" : new DateHelper().DisplayDate(NextAirDate);
    }

    public void setNextAirDate(String nextAirDate) { NextAirDate = nextAirDate; }

    /**
     * TheTVDB keeps genres as "|Drama|Crime|"; this gives "Drama, Crime".
     */
    public String getGenres() {
        if (Utils.StringIsNullOrEmpty(Genre))
            return "";
        // The regex removes one leading and one trailing pipe before splitting on the rest, so
        // "|Comedy|" gives "Comedy", and a value with no pipes comes back unchanged.
        return TextUtils.join(", ", Genre.replaceAll("^\\||\\|$", "").split("\\|"));
    }

    /**
     * Each present part is added with a separator only when something came before it; e.g. Airs "
     * Monday ", no network, Runtime "45" and Status "Ended" give "Monday · 45 min · Ended".
     */
    public String getInformation(Activity activity) {
        String information = "";
        if (!Utils.StringIsNullOrEmpty(Airs))
            information += Airs.trim();
        if (!Utils.StringIsNullOrEmpty(Network))
            information += (information.isEmpty() ? "" : " on ") + Network;
        if (!Utils.StringIsNullOrEmpty(Runtime))
            information += (information.isEmpty() ? "" : " · ") + Runtime + " min";
        if (!Utils.StringIsNullOrEmpty(Status))
            information += (information.isEmpty() ? "" : " · ") + Status;
        return information;
    }

    /**
     * Same "empty" marker as Episode when there is no image, otherwise a file URL.
     */
    public String getImageFull() {
        // A null or empty Image gives "empty"; any other name goes through getImageUrl.
        return Utils.StringIsNullOrEmpty(Image) ? "empty" : getImageUrl(Image);
    }

    /**
     * Falls back to the banner image.
     */
    public String getHeaderFull() {
        // A show with no header but with an image shows that image, and a show with neither gets
        // "empty".
        return Utils.StringIsNullOrEmpty(Header) ? getImageFull() : getImageUrl(Header);
    }

    public String getPosterUrl() {
        // Poster is a relative path joined to the banner base URL, with "empty" when none is
        // stored.
        return Utils.StringIsNullOrEmpty(Poster) ? "empty" : "http://www.thetvdb.com/banners/" + Poster;
    }

    // Each update* sets the new value and tells whether it differed from the stored one.
    public boolean updateRating(String rating) {
        // TextUtils.equals treats two nulls as equal, so writing null over null reports no change,
        // while null against "" counts as a change.
        if (TextUtils.equals(Rating, rating)) return false;
        Rating = rating;
        return true;
    }

    public boolean updateStatus(String status) {
        if (TextUtils.equals(Status, status)) return false;
        Status = status;
        return true;
    }

    public boolean updateRuntime(String runtime) {
        if (TextUtils.equals(Runtime, runtime)) return false;
        Runtime = runtime;
        return true;
    }

    public boolean updateNetwork(String network) {
        if (TextUtils.equals(Network, network)) return false;
        Network = network;
        return true;
    }

    public boolean updateAirtime(String airtime) {
        if (TextUtils.equals(Airtime, airtime)) return false;
        Airtime = airtime;
        return true;
    }
}
