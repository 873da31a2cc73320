/*
 * Builds each XML answer and image afresh from the in-memory catalogue on every request, under the
 * instance's lock, so test changes show up at once and last until reset reloads the file.
 */
package standin;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for TheTVDB's XML API and banner images (thetvdb.com, www.thetvdb.com): the search
 * GetSeries.php?seriesname=, a series record with or without its episodes
 * (/api/KEY/series/ID/all/LANG.xml, /data/series/ID/all/, /data/series/ID/), its actors.xml and
 * banners.xml, the update feed /data/updates/updates_day.xml and /banners/PATH images.
 * Every answer is built from the catalogue stubs/data/tvdb.json and the request; air dates are kept
 * as days from today. Tests may change the catalogue (addShow, addEpisode, moveAirDate) and undo it
 * (reset).
 */
public final class TvdbStandIn implements StandInServer.Handler {

    static final class Catalogue {
        List<Show> shows;
    }

    static final class Show {
        String id, name, status, network, genre, runtime, airsDay, airsTime, rating, imdb, overview;
        List<Actor> actors;
        List<Banner> banners;
        List<Episode> episodes;
        long updated;
    }

    static final class Episode {
        String id, name, overview;
        int season, episode, airedInDays;
        long updated;
    }

    static final class Actor {
        String id, name, role, image;
    }

    static final class Banner {
        String id, type, path;
    }

    private static final long DAY = 24 * 60 * 60;
    /**
     * Any key segment after /api/ is accepted, and the two-letter language is matched but never
     * used, whereas TheTVDB rejects an unknown API key and answers in the language asked for.
     */
    private static final Pattern SERIES =
            Pattern.compile("(?:/api/[^/]+|/data)/series/(\\d+)(/all)?(?:/([a-z]{2}|actors|banners)\\.xml)?/?");
    /**
     * A _cache/ path gets the same full-size image as the plain path here, while TheTVDB serves
     * reduced copies under _cache/.
     */
    private static final Pattern IMAGE = Pattern.compile("/banners/(?:_cache/)?(.+)");

    private final File file;
    private Catalogue catalogue;

    TvdbStandIn(File file) {
        this.file = file;
        reset();
    }

    /** Reloads the catalogue file, undoing the changes tests made. */
    public synchronized void reset() {
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            catalogue = new Gson().fromJson(in, Catalogue.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // last changed a month ago, so the day's update feed starts empty
        long updated = now() - 30 * DAY;
        for (Show show : catalogue.shows) {
            show.updated = updated;
            for (Episode episode : show.episodes) episode.updated = updated;
        }
    }

    /** Adds an episode airing airedInDays from today (negative: in the past) and returns its id. */
    public synchronized String addEpisode(String showId, int season, int number, String name, int airedInDays) {
        long id = 0;
        for (Show show : catalogue.shows)
            for (Episode episode : show.episodes) id = Math.max(id, Long.parseLong(episode.id));
        Episode episode = new Episode();
        episode.id = String.valueOf(id + 1);
        episode.season = season;
        episode.episode = number;
        episode.name = name;
        episode.overview = "";
        episode.airedInDays = airedInDays;
        episode.updated = now();
        show(showId).episodes.add(episode);
        return episode.id;
    }

    /** Adds a show, first in the catalogue, with no episodes yet and so no first-aired date. */
    public synchronized void addShow(String id, String name) {
        Show show = new Show();
        show.id = id;
        show.name = name;
        show.actors = new ArrayList<>();
        show.banners = new ArrayList<>();
        show.episodes = new ArrayList<>();
        show.updated = now();
        catalogue.shows.add(0, show);
    }

    /** Moves an episode's air date to airedInDays from today. */
    public synchronized void moveAirDate(String episodeId, int airedInDays) {
        for (Show show : catalogue.shows)
            for (Episode episode : show.episodes)
                if (episode.id.equals(episodeId)) {
                    episode.airedInDays = airedInDays;
                    episode.updated = now();
                    return;
                }
        throw new IllegalArgumentException("no episode " + episodeId);
    }

    /** The catalogue's shows, for the other stand-ins that share it (Trakt). */
    synchronized List<Show> shows() {
        return new ArrayList<>(catalogue.shows);
    }

    @Override
    public synchronized StandInServer.Reply handle(StandInServer.Request request) throws Exception {
        if (request.path.equals("/api/GetSeries.php")) return search(request.param("seriesname"));
        if (request.path.equals("/data/updates/updates_day.xml")) return updates();
        Matcher m = IMAGE.matcher(request.path);
        if (m.matches()) return image(m.group(1));
        m = SERIES.matcher(request.path);
        Show show = m.matches() ? show(m.group(1)) : null;
        if (show == null) return null;

        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
        if ("actors".equals(m.group(3))) {
            x.append("<Actors>");
            for (int i = 0; i < show.actors.size(); i++) {
                Actor actor = show.actors.get(i);
                x.append("<Actor>");
                tag(x, "id", actor.id);
                tag(x, "Image", actor.image);
                tag(x, "Name", actor.name);
                tag(x, "Role", actor.role);
                tag(x, "SortOrder", String.valueOf(i));
                x.append("</Actor>");
            }
            return StandInServer.Reply.xml(x.append("</Actors>").toString());
        }
        if ("banners".equals(m.group(3))) {
            x.append("<Banners>");
            for (Banner banner : show.banners) {
                x.append("<Banner>");
                tag(x, "id", banner.id);
                tag(x, "BannerPath", banner.path);
                tag(x, "BannerType", banner.type);
                tag(x, "Language", "en");
                x.append("</Banner>");
            }
            return StandInServer.Reply.xml(x.append("</Banners>").toString());
        }
        x.append("<Data>");
        series(x, show, false);
        if (m.group(2) != null) {
            List<Episode> episodes = new ArrayList<>(show.episodes);
            episodes.sort(Comparator.comparingInt((Episode e) -> e.season).thenComparingInt(e -> e.episode));
            for (Episode episode : episodes) {
                x.append("<Episode>");
                tag(x, "id", episode.id);
                tag(x, "EpisodeName", episode.name);
                tag(x, "EpisodeNumber", String.valueOf(episode.episode));
                tag(x, "FirstAired", date(episode.airedInDays));
                tag(x, "Overview", episode.overview);
                tag(x, "SeasonNumber", String.valueOf(episode.season));
                tag(x, "filename", "episodes/" + show.id + "/" + episode.id + ".jpg");
                tag(x, "lastupdated", String.valueOf(episode.updated));
                tag(x, "seriesid", show.id);
                x.append("</Episode>");
            }
        }
        return StandInServer.Reply.xml(x.append("</Data>").toString());
    }

    /** Shows whose name holds the asked name, ignoring case. */
    private StandInServer.Reply search(String name) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Data>");
        for (Show show : catalogue.shows)
            if (name != null && show.name.toLowerCase(Locale.ROOT).contains(name.trim().toLowerCase(Locale.ROOT)))
                series(x, show, true);
        return StandInServer.Reply.xml(x.append("</Data>").toString());
    }

    /** The series and episodes changed in the last day; the feed's time is that of the last change. */
    private StandInServer.Reply updates() {
        long since = now() - DAY, time = 0;
        StringBuilder items = new StringBuilder();
        for (Show show : catalogue.shows) {
            time = Math.max(time, show.updated);
            if (show.updated > since)
                items.append("<Series><id>").append(show.id).append("</id><time>").append(show.updated).append("</time></Series>");
            for (Episode episode : show.episodes) {
                time = Math.max(time, episode.updated);
                if (episode.updated > since)
                    items.append("<Episode><id>").append(episode.id).append("</id><Series>").append(show.id)
                            .append("</Series><time>").append(episode.updated).append("</time></Episode>");
            }
        }
        return StandInServer.Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Data time=\"" + time + "\">" + items + "</Data>");
    }

    private void series(StringBuilder x, Show show, boolean search) {
        String banner = banner(show, "series"), firstAired = "";
        int first = Integer.MAX_VALUE;
        for (Episode episode : show.episodes)
            if (episode.season > 0) first = Math.min(first, episode.airedInDays);
        if (first != Integer.MAX_VALUE) firstAired = date(first);
        x.append("<Series>");
        tag(x, "id", show.id);
        if (search) {
            tag(x, "seriesid", show.id);
            tag(x, "language", "en");
            tag(x, "SeriesName", show.name);
            tag(x, "banner", banner);
            tag(x, "Overview", show.overview);
            tag(x, "FirstAired", firstAired);
            tag(x, "Network", show.network);
            tag(x, "IMDB_ID", show.imdb);
        } else {
            StringBuilder actors = new StringBuilder("|");
            for (Actor actor : show.actors) actors.append(actor.name).append('|');
            tag(x, "Actors", actors.length() > 1 ? actors.toString() : "");
            tag(x, "Airs_DayOfWeek", show.airsDay);
            tag(x, "Airs_Time", show.airsTime);
            tag(x, "FirstAired", firstAired);
            tag(x, "Genre", show.genre);
            tag(x, "IMDB_ID", show.imdb);
            tag(x, "Language", "en");
            tag(x, "Network", show.network);
            tag(x, "Overview", show.overview);
            tag(x, "Rating", show.rating);
            tag(x, "Runtime", show.runtime);
            tag(x, "SeriesName", show.name);
            tag(x, "Status", show.status);
            tag(x, "banner", banner);
            tag(x, "fanart", banner(show, "fanart"));
            tag(x, "lastupdated", String.valueOf(show.updated));
            tag(x, "poster", banner(show, "poster"));
        }
        x.append("</Series>");
    }

    /** A solid placeholder PNG, sized like TheTVDB's art of that kind, for a path the catalogue names. */
    private StandInServer.Reply image(String path) throws IOException {
        boolean known = false;
        for (Show show : catalogue.shows) {
            for (Banner banner : show.banners) known |= banner.path.equals(path);
            for (Actor actor : show.actors) known |= path.equals(actor.image);
            for (Episode episode : show.episodes) known |= path.equals("episodes/" + show.id + "/" + episode.id + ".jpg");
        }
        if (!known) return null;
        String kind = path.substring(0, path.indexOf('/'));
        int w = 680, h = 1000; // posters, seasons
        if (kind.equals("graphical")) { w = 758; h = 140; }
        if (kind.equals("fanart")) { w = 1280; h = 720; }
        if (kind.equals("actors")) { w = 300; h = 450; }
        if (kind.equals("episodes")) { w = 400; h = 225; }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), path.hashCode() & 0xffffff);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return new StandInServer.Reply(200, "image/png", png.toByteArray());
    }

    private Show show(String id) {
        for (Show show : catalogue.shows)
            if (show.id.equals(id)) return show;
        return null;
    }

    private static String banner(Show show, String type) {
        for (Banner banner : show.banners)
            if (banner.type.equals(type)) return banner.path;
        return "";
    }

    private static String date(int daysFromToday) {
        return LocalDate.now().plusDays(daysFromToday).toString();
    }

    private static long now() {
        return Instant.now().getEpochSecond();
    }

    private static void tag(StringBuilder x, String name, String value) {
        x.append('<').append(name).append('>');
        if (value != null)
            x.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        x.append("</").append(name).append('>');
    }
}
