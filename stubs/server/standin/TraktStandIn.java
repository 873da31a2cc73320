/*
 * Answers Trakt's OAuth, sync and show requests from in-memory maps and the TvdbStandIn catalogue,
 * with every entry point synchronized on the one instance; unlike Trakt, which stores accounts and
 * tokens on its servers, nothing here outlives the process or a reset.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stands in for Trakt (api.trakt.tv, trakt-java's api-v2launch.trakt.tv, OAuth at trakt.tv), as
 * the app calls it through trakt-java 4.5.0 and its own Discover URLs:
 * <ul>
 * <li>trakt.tv: GET /oauth/authorize issues a code for the user {@value #USER} and redirects to the
 * redirect_uri with it (the sign-in page of a browser); POST /oauth/token exchanges a code
 * (grant_type authorization_code) or a refresh token (refresh_token) for new tokens, or answers 401
 * invalid_grant for an unknown one. Codes and refresh tokens are good once.</li>
 * <li>with a Bearer access token (401 when it is missing, unknown or revoked): GET /users/settings,
 * /sync/watched/shows, /sync/collection/shows; POST /sync/history, /sync/history/remove,
 * /sync/collection, /sync/collection/remove. Each user's history and collection hold what was
 * posted; shows are named by their ids (tvdb, trakt, slug, imdb), a show or season without
 * episodes stands for its aired episodes.</li>
 * <li>GET /shows/trending (by watchers: those of stubs/data/trakt.json plus the accounts that
 * watched the show), /shows/popular (by rating), /shows/ID (trakt id, slug, imdb id or tvdb id; 404
 * otherwise), /search/show?query= (titles holding the query, ignoring case).</li>
 * </ul>
 * Shows come from TheTVDB stand-in's catalogue (stubs/data/tvdb.json) with Trakt's ids from
 * stubs/data/trakt.json; images point at TheTVDB stand-in's /banners/. Tests use issueCode, revoke,
 * watch, history, collection and reset.
 */
public final class TraktStandIn implements StandInServer.Handler {

    /** The user who signs in on the authorize page. */
    public static final String USER = "viewer";

    static final class Data {
        List<ShowData> shows;
    }

    static final class ShowData {
        int tvdb, trakt, tmdb, watchers;
        String country, timezone;
    }

    /** Per show tvdb id, season and episode: {plays, time in ms}. */
    private static final class Items extends TreeMap<Integer, TreeMap<Integer, TreeMap<Integer, long[]>>> {
        long[] get(int show, int season, int episode) {
            return computeIfAbsent(show, k -> new TreeMap<>()).computeIfAbsent(season, k -> new TreeMap<>())
                    .computeIfAbsent(episode, k -> new long[2]);
        }

        boolean remove(int show, int season, int episode) {
            TreeMap<Integer, TreeMap<Integer, long[]>> seasons = get(show);
            TreeMap<Integer, long[]> episodes = seasons == null ? null : seasons.get(season);
            if (episodes == null || episodes.remove(episode) == null) return false;
            if (episodes.isEmpty()) seasons.remove(season);
            if (seasons.isEmpty()) remove(show);
            return true;
        }

        List<String> list() {
            List<String> list = new ArrayList<>();
            forEach((show, seasons) -> seasons.forEach((season, episodes) ->
                    episodes.keySet().forEach(episode -> list.add(show + ":" + season + ":" + episode))));
            return list;
        }
    }

    private static final class Account {
        final Items history = new Items(), collection = new Items();
    }

    private final TvdbStandIn tvdb;
    private final Map<Integer, ShowData> data = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(), accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();

    TraktStandIn(TvdbStandIn tvdb, File file) {
        this.tvdb = tvdb;
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            for (ShowData show : new Gson().fromJson(in, Data.class).shows) data.put(show.tvdb, show);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Forgets every account, code and token. */
    public synchronized void reset() {
        accounts.clear();
        codes.clear();
        accessTokens.clear();
        refreshTokens.clear();
    }

    /** An authorization code that /oauth/token exchanges once for the user's tokens. */
    public synchronized String issueCode(String user) {
        account(user);
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, user);
        return code;
    }

    /** From now on the access token gets 401. */
    public synchronized void revoke(String accessToken) {
        accessTokens.remove(accessToken);
    }

    /** Adds a play of the episode to the user's history, as if watched on Trakt's site. */
    public synchronized void watch(String user, int tvdbId, int season, int episode) {
        if (episode(tvdbId, season, episode) == null) throw new IllegalArgumentException("no such episode");
        long[] play = account(user).history.get(tvdbId, season, episode);
        play[0]++;
        play[1] = System.currentTimeMillis();
    }

    /** The episodes in the user's history as "tvdbId:season:episode", in order. */
    public synchronized List<String> history(String user) {
        return account(user).history.list();
    }

    /** The episodes in the user's collection as "tvdbId:season:episode", in order. */
    public synchronized List<String> collection(String user) {
        return account(user).collection.list();
    }

    private Account account(String user) {
        return accounts.computeIfAbsent(user, k -> new Account());
    }

    @Override
    public synchronized StandInServer.Reply handle(StandInServer.Request request) throws Exception {
        String path = request.path.replaceFirst("/$", "");
        if (request.host.equals("trakt.tv")) {
            if (path.equals("/oauth/authorize")) {
                String redirect = request.param("redirect_uri");
                if (redirect == null) return StandInServer.Reply.text(400, "redirect_uri missing");
                return StandInServer.Reply.redirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + issueCode(USER));
            }
            if (path.equals("/oauth/token") && request.method.equals("POST")) return token(request);
            return null;
        }

        // None of the routes from here on read the trakt-api-key or trakt-api-version headers that
        // Trakt requires on every API request, so a request without them still succeeds here.
        String extended = request.param("extended");
        boolean full = extended != null && (extended.contains("full") || extended.contains("images"));
        if (request.method.equals("GET")) {
            if (path.equals("/shows/trending")) return trending(request, full);
            if (path.equals("/shows/popular")) return popular(request, full);
            if (path.equals("/search/show")) return search(request, full);
            if (path.startsWith("/shows/") && path.indexOf('/', 7) < 0) {
                TvdbStandIn.Show show = find(path.substring(7));
                return show == null ? null : json(200, show(show, full));
            }
        }

        String auth = request.header("Authorization");
        String user = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
        if (!path.startsWith("/sync/") && !path.equals("/users/settings")) return null;
        if (user == null) return StandInServer.Reply.text(401, "");
        Account account = account(user);
        switch (request.method + " " + path) {
            case "GET /users/settings":
                // Every account gets the same fixed values (timezone UTC, not private, not VIP),
                // whereas Trakt returns the settings stored for that user.
                return json(200, map("user", map("username", user, "private", false, "name", user, "vip", false),
                        "account", map("timezone", "UTC")));
            case "GET /sync/watched/shows":
                return json(200, shows(account.history, "plays", "last_watched_at", full));
            case "GET /sync/collection/shows":
                return json(200, shows(account.collection, null, "last_collected_at", full));
            case "POST /sync/history":
                return sync(request, account.history, true, "watched_at");
            case "POST /sync/history/remove":
                return sync(request, account.history, false, null);
            case "POST /sync/collection":
                return sync(request, account.collection, true, "collected_at");
            case "POST /sync/collection/remove":
                return sync(request, account.collection, false, null);
            default:
                return null;
        }
    }

    /** The OAuth token endpoint; Oltu sends its parameters in the query (a form body is read too). */
    private StandInServer.Reply token(StandInServer.Request request) throws Exception {
        // Only the code or refresh token is checked; client_id, client_secret and redirect_uri are
        // never compared, whereas Trakt's token endpoint rejects an exchange whose client
        // credentials do not match.
        String grant = param(request, "grant_type"), user;
        if ("authorization_code".equals(grant)) user = codes.remove(String.valueOf(param(request, "code")));
        else if ("refresh_token".equals(grant)) user = refreshTokens.remove(String.valueOf(param(request, "refresh_token")));
        else return json(400, map("error", "unsupported_grant_type", "error_description", "Unsupported grant type"));
        if (user == null)
            return json(401, map("error", "invalid_grant", "error_description", "The provided authorization grant is invalid, expired, revoked or was issued to another client."));
        String access = UUID.randomUUID().toString().replace("-", ""), refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, user);
        refreshTokens.put(refresh, user);
        // The expires_in value is reported but never enforced: an access token issued here keeps
        // working until revoke or reset, while a Trakt token stops working once that period has
        // passed.
        return json(200, map("access_token", access, "token_type", "bearer", "expires_in", 7776000,
                "refresh_token", refresh, "scope", "public", "created_at", Instant.now().getEpochSecond()));
    }

    private static String param(StandInServer.Request request, String name) throws Exception {
        String value = request.param(name);
        if (value != null || request.body.isEmpty()) return value;
        for (String pair : request.body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (URLDecoder.decode(kv[0], "UTF-8").equals(name))
                return kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8");
        }
        return null;
    }

    /** Adds (a play each) or removes the episodes the posted SyncItems name. */
    private StandInServer.Reply sync(StandInServer.Request request, Items items, boolean add, String timeField) {
        JsonObject body = new JsonParser().parse(request.body).getAsJsonObject();
        JsonArray notFoundShows = new JsonArray(), notFoundEpisodes = new JsonArray();
        List<long[]> named = new ArrayList<>(); // {show, season, episode, time}
        long now = System.currentTimeMillis();
        for (JsonElement e : array(body, "shows")) {
            JsonObject item = e.getAsJsonObject();
            TvdbStandIn.Show show = find(item.getAsJsonObject("ids"));
            if (show == null) {
                notFoundShows.add(item);
                continue;
            }
            int id = Integer.parseInt(show.id);
            long showTime = time(item, timeField, now);
            if (!item.has("seasons")) {
                for (TvdbStandIn.Episode episode : show.episodes)
                    if (!add || episode.season > 0 && episode.airedInDays <= 0)
                        named.add(new long[]{id, episode.season, episode.episode, showTime});
                continue;
            }
            for (JsonElement s : array(item, "seasons")) {
                JsonObject season = s.getAsJsonObject();
                int number = season.get("number").getAsInt();
                long seasonTime = time(season, timeField, showTime);
                if (!season.has("episodes")) {
                    for (TvdbStandIn.Episode episode : show.episodes)
                        if (episode.season == number && (!add || episode.airedInDays <= 0))
                            named.add(new long[]{id, number, episode.episode, seasonTime});
                    continue;
                }
                for (JsonElement ep : array(season, "episodes")) {
                    JsonObject episode = ep.getAsJsonObject();
                    int n = episode.get("number").getAsInt();
                    if (episode(id, number, n) == null) notFoundEpisodes.add(episode);
                    else named.add(new long[]{id, number, n, time(episode, timeField, seasonTime)});
                }
            }
        }
        for (JsonElement e : array(body, "episodes")) {
            JsonObject item = e.getAsJsonObject();
            JsonElement ids = item.getAsJsonObject("ids") == null ? null : item.getAsJsonObject("ids").get("tvdb");
            long[] found = ids == null ? null : episodeById(ids.getAsString());
            if (found == null) notFoundEpisodes.add(item);
            else named.add(new long[]{found[0], found[1], found[2], time(item, timeField, now)});
        }

        int changed = 0, existing = 0;
        for (long[] n : named) {
            int show = (int) n[0], season = (int) n[1], episode = (int) n[2];
            if (!add) {
                if (items.remove(show, season, episode)) changed++;
                continue;
            }
            long[] entry = items.get(show, season, episode);
            if (timeField.equals("watched_at") || entry[1] == 0) changed++;
            else existing++;
            if (timeField.equals("watched_at")) entry[0]++;
            entry[1] = Math.max(entry[1], n[3]);
        }
        Map<String, Object> reply = map(add ? "added" : "deleted", map("movies", 0, "episodes", changed),
                "not_found", map("movies", new JsonArray(), "shows", notFoundShows, "seasons", new JsonArray(),
                        "episodes", notFoundEpisodes, "ids", new JsonArray()));
        if (add && timeField.equals("collected_at")) reply.put("existing", map("movies", 0, "episodes", existing));
        return json(add ? 201 : 200, reply);
    }

    /** The watched or collected shows of an account, in Trakt's shape. */
    private List<Object> shows(Items items, String playsField, String timeField, boolean full) {
        List<Object> list = new ArrayList<>();
        items.forEach((id, seasons) -> {
            TvdbStandIn.Show show = find(String.valueOf(id));
            long showPlays = 0, showTime = 0;
            List<Object> seasonList = new ArrayList<>();
            for (Map.Entry<Integer, TreeMap<Integer, long[]>> season : seasons.entrySet()) {
                List<Object> episodes = new ArrayList<>();
                season.getValue().forEach((number, entry) -> {
                    Map<String, Object> episode = map("number", number);
                    if (playsField != null) episode.put(playsField, entry[0]);
                    episode.put(playsField != null ? timeField : "collected_at", date(entry[1]));
                    episodes.add(episode);
                });
                for (long[] entry : season.getValue().values()) {
                    showPlays += entry[0];
                    showTime = Math.max(showTime, entry[1]);
                }
                seasonList.add(map("number", season.getKey(), "episodes", episodes));
            }
            Map<String, Object> entry = new LinkedHashMap<>();
            if (playsField != null) entry.put(playsField, showPlays);
            entry.put(timeField, date(showTime));
            entry.put("show", show(show, full));
            entry.put("seasons", seasonList);
            list.add(entry);
        });
        return list;
    }

    private StandInServer.Reply trending(StandInServer.Request request, boolean full) throws Exception {
        List<TvdbStandIn.Show> shows = tvdb.shows();
        Map<TvdbStandIn.Show, Integer> watchers = new HashMap<>();
        for (TvdbStandIn.Show show : shows) {
            ShowData d = data.get(Integer.parseInt(show.id));
            int count = d == null ? 0 : d.watchers;
            for (Account account : accounts.values())
                if (account.history.containsKey(Integer.parseInt(show.id))) count++;
            watchers.put(show, count);
        }
        shows.sort((a, b) -> watchers.get(b) - watchers.get(a));
        List<Object> list = new ArrayList<>();
        for (TvdbStandIn.Show show : limit(shows, request)) list.add(map("watchers", watchers.get(show), "show", show(show, full)));
        return json(200, list);
    }

    private StandInServer.Reply popular(StandInServer.Request request, boolean full) throws Exception {
        List<TvdbStandIn.Show> shows = tvdb.shows();
        shows.sort((a, b) -> Double.compare(Double.parseDouble(b.rating), Double.parseDouble(a.rating)));
        List<Object> list = new ArrayList<>();
        for (TvdbStandIn.Show show : limit(shows, request)) list.add(show(show, full));
        return json(200, list);
    }

    private StandInServer.Reply search(StandInServer.Request request, boolean full) throws Exception {
        String query = request.param("query");
        query = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<TvdbStandIn.Show> shows = new ArrayList<>();
        for (TvdbStandIn.Show show : tvdb.shows())
            if (!query.isEmpty() && show.name.toLowerCase(Locale.ROOT).contains(query)) shows.add(show);
        shows.sort((a, b) -> a.name.length() - b.name.length());
        List<Object> list = new ArrayList<>();
        for (TvdbStandIn.Show show : limit(shows, request))
            list.add(map("type", "show", "score", Math.round(1000.0 * query.length() / show.name.length()) / 10.0, "show", show(show, full)));
        return json(200, list);
    }

    private static List<TvdbStandIn.Show> limit(List<TvdbStandIn.Show> shows, StandInServer.Request request) throws Exception {
        String limit = request.param("limit");
        // Only limit is read. With no limit the whole list comes back at once, and a page
        // parameter is ignored, whereas Trakt pages these lists (ten items a page by default) and
        // reports the totals in pagination headers.
        return limit == null ? shows : shows.subList(0, Math.min(shows.size(), Integer.parseInt(limit)));
    }

    /** A show in Trakt's shape: title, year and ids, and with extended info its details and images. */
    private Map<String, Object> show(TvdbStandIn.Show show, boolean full) {
        ShowData d = data.get(Integer.parseInt(show.id));
        int first = Integer.MAX_VALUE;
        for (TvdbStandIn.Episode episode : show.episodes)
            if (episode.season > 0) first = Math.min(first, episode.airedInDays);
        LocalDate firstAired = first == Integer.MAX_VALUE ? null : LocalDate.now().plusDays(first);
        Map<String, Object> map = map("title", show.name, "year", firstAired == null ? null : firstAired.getYear(),
                "ids", map("trakt", d == null ? null : d.trakt, "slug", slug(show.name), "tvdb", Integer.parseInt(show.id),
                        "imdb", show.imdb, "tmdb", d == null ? null : d.tmdb, "tvrage", null));
        if (!full) return map;
        String time = show.airsTime == null || show.airsTime.isEmpty() ? null
                : LocalTime.parse(show.airsTime.toUpperCase(Locale.ROOT), DateTimeFormatter.ofPattern("h:mm a", Locale.ROOT)).toString();
        String zone = d == null ? "UTC" : d.timezone;
        List<String> genres = new ArrayList<>();
        for (String genre : show.genre.split("\\|")) if (!genre.isEmpty()) genres.add(genre.toLowerCase(Locale.ROOT));
        int aired = 0;
        for (TvdbStandIn.Episode episode : show.episodes) if (episode.season > 0 && episode.airedInDays <= 0) aired++;
        map.put("overview", show.overview);
        map.put("first_aired", firstAired == null || time == null ? null
                : firstAired.atTime(LocalTime.parse(time)).atZone(ZoneId.of(zone)).toOffsetDateTime().toString());
        map.put("airs", map("day", show.airsDay, "time", time, "timezone", zone));
        map.put("runtime", Integer.parseInt(show.runtime));
        map.put("network", show.network);
        map.put("country", d == null ? null : d.country);
        map.put("status", show.status.equals("Ended") ? "ended" : "returning series");
        map.put("rating", Double.parseDouble(show.rating));
        // Always "en" whatever the show, where Trakt reports each show's own language.
        map.put("language", "en");
        map.put("genres", genres);
        map.put("aired_episodes", aired);
        map.put("images", map("poster", image(show, "poster", "posters"), "fanart", image(show, "fanart", "fanart")));
        return map;
    }

    private static Map<String, Object> image(TvdbStandIn.Show show, String type, String kind) {
        for (TvdbStandIn.Banner banner : show.banners)
            if (banner.type.equals(type))
                return map("full", "http://thetvdb.com/banners/" + banner.path,
                        "medium", "http://thetvdb.com/banners/_cache/" + banner.path,
                        "thumb", "http://thetvdb.com/banners/_cache/" + banner.path);
        return map("full", null, "medium", null, "thumb", null);
    }

    /** A show by trakt id, slug, imdb id or tvdb id. */
    private TvdbStandIn.Show find(String id) {
        for (TvdbStandIn.Show show : tvdb.shows()) {
            ShowData d = data.get(Integer.parseInt(show.id));
            if (show.id.equals(id) || slug(show.name).equals(id) || id.equals(show.imdb) || d != null && String.valueOf(d.trakt).equals(id))
                return show;
        }
        return null;
    }

    private TvdbStandIn.Show find(JsonObject ids) {
        if (ids == null) return null;
        for (String key : Arrays.asList("tvdb", "trakt", "slug")) {
            TvdbStandIn.Show show = ids.has(key) && !ids.get(key).isJsonNull() ? find(ids.get(key).getAsString()) : null;
            if (show != null) return show;
        }
        if (ids.has("imdb"))
            for (TvdbStandIn.Show show : tvdb.shows())
                if (ids.get("imdb").getAsString().equals(show.imdb)) return show;
        return null;
    }

    private TvdbStandIn.Episode episode(int showId, int season, int number) {
        TvdbStandIn.Show show = find(String.valueOf(showId));
        if (show != null)
            for (TvdbStandIn.Episode episode : show.episodes)
                if (episode.season == season && episode.episode == number) return episode;
        return null;
    }

    private long[] episodeById(String tvdbEpisodeId) {
        for (TvdbStandIn.Show show : tvdb.shows())
            for (TvdbStandIn.Episode episode : show.episodes)
                if (episode.id.equals(tvdbEpisodeId)) return new long[]{Integer.parseInt(show.id), episode.season, episode.episode};
        return null;
    }

    private static long time(JsonObject item, String field, long fallback) {
        if (field == null || !item.has(field) || item.get(field).isJsonNull()) return fallback;
        try {
            return OffsetDateTime.parse(item.get(field).getAsString()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return fallback; // e.g. "released"
        }
    }

    private static JsonArray array(JsonObject object, String name) {
        JsonElement e = object.get(name);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    private static String date(long millis) {
        return Instant.ofEpochMilli(millis).toString();
    }

    private static String slug(String title) {
        return title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static StandInServer.Reply json(int status, Object body) {
        return new StandInServer.Reply(status, "application/json; charset=utf-8",
                new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }
}
