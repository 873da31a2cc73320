package se.ja1984.twee.dto;

/**
 * Show details from the show API, read with Gson. Every value is text; rating must parse as a
 * number.
 */
public class TweeApiShowResponse {
    public String showId;
    private String title;
    private String plot;
    private String genre;
    private String status;
    private String runtime;
    private String episodes;
    private String rating;

    public String getTitle() {
        return title;
    }

    public String getPlot() {
        return plot;
    }

    public String getGenre() {
        return genre;
    }

    public String getStatus() {
        return status;
    }

    public String getRuntime() {
        return runtime;
    }

    public String getEpisodes() {
        return episodes;
    }

    public String getRating() {
        return rating;
    }
}
