package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static standin.ZineStandIn.json;
import static standin.ZineStandIn.map;

/**
 * Stands in for the app's own backends:
 * <ul>
 * <li>api.app.example: GET /api/poll/active (the active poll, each alternative with its votes),
 * POST /api/poll/ID/vote {"UserId","PollAlternativeId"} (a user's vote replaces the user's earlier
 * one; answers the poll), POST /actions/api/serie/like, /unlike and /added {"UserId","BId"} and GET
 * /actions/api/Serie/ByBId/ID (answer {"bId","name","likes","adds"}: the likes and adds of
 * stubs/data/app.json plus the user ids that liked or added the show here), GET /api/post and
 * /api/post/ID (the zine's articles), POST /api/register (stores the posted device and answers it).</li>
 * <li>api-go.app.example: GET /serie/suggestions {"shows":[names]}, the catalogue's shows, most added
 * first.</li>
 * <li>showapp.example: GET /api/show/TVDBID, a show of the catalogue as
 * {"showId","title","plot","genre","status","runtime","episodes","rating"} (all text), or 404.</li>
 * </ul>
 * Shows come from TheTVDB stand-in's catalogue (stubs/data/tvdb.json), articles from the zine
 * stand-in. Tests read likes and devices and undo changes with reset.
 */
public final class AppStandIn implements StandInServer.Handler {

    static final class Data {
        List<Poll> polls;
        List<ShowData> shows;
    }

    static final class Poll {
        long Id;
        boolean Active;
        String Name;
        List<Alternative> Alternatives;
    }

    static final class Alternative {
        long Id;
        String Option;
        int votes;
    }

    static final class ShowData {
        long bId;
        int likes, adds;
    }

    private final TvdbStandIn tvdb;
    private final ZineStandIn zine;
    private final File file;
    private Data data;
    private final Map<Long, Set<String>> likers = new HashMap<>(), adders = new HashMap<>();
    private final Map<Long, Map<String, Long>> votes = new HashMap<>(); // poll: user id: alternative
    private final List<String> devices = new ArrayList<>();

    AppStandIn(TvdbStandIn tvdb, ZineStandIn zine, File file) {
        this.tvdb = tvdb;
        this.zine = zine;
        this.file = file;
        reset();
    }

    /** Forgets likes, adds, votes and devices. */
    public synchronized void reset() {
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, Data.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        likers.clear();
        adders.clear();
        votes.clear();
        devices.clear();
    }

    /** The show's like count as ByBId answers it. */
    public synchronized long likes(long bId) {
        return count(bId, likers, true);
    }

    /** The devices posted to /api/register, as posted. */
    public synchronized List<String> devices() {
        return new ArrayList<>(devices);
    }

    @Override
    public synchronized StandInServer.Reply handle(StandInServer.Request request) throws Exception {
        String path = request.path.replaceFirst("/$", ""), get = request.method.equals("GET") ? path : null,
                post = request.method.equals("POST") ? path : null;
        if (request.host.equals("showapp.example"))
            return get != null && get.startsWith("/api/show/") ? show(get.substring(10)) : null;
        if (request.host.equals("api-go.app.example")) {
            if (!"/serie/suggestions".equals(get)) return null;
            List<TvdbStandIn.Show> shows = tvdb.shows();
            shows.sort((a, b) -> Long.compare(count(Long.parseLong(b.id), adders, false), count(Long.parseLong(a.id), adders, false)));
            List<String> names = new ArrayList<>();
            for (TvdbStandIn.Show show : shows) names.add(show.name);
            return json(map("shows", names));
        }

        if ("/api/poll/active".equals(get)) {
            for (Poll poll : data.polls) if (poll.Active) return json(poll(poll));
            return null;
        }
        if (post != null && post.matches("/api/poll/\\d+/vote")) return vote(Long.parseLong(post.split("/")[3]), request.body);
        if ("/api/post".equals(get)) return json(zine.articles());
        if (get != null && get.startsWith("/api/post/")) {
            Map<String, Object> article = zine.article(get.substring(10));
            return article == null ? null : json(article);
        }
        if ("/api/register".equals(post)) {
            devices.add(request.body);
            return StandInServer.Reply.json(request.body);
        }
        String action = path.toLowerCase(Locale.ROOT);
        if (get != null && action.startsWith("/actions/api/serie/bybid/"))
            return json(showLike(Long.parseLong(action.substring(25)), null));
        if (post == null || !action.matches("/actions/api/serie/(like|unlike|added)")) return null;
        JsonObject body = new JsonParser().parse(request.body).getAsJsonObject();
        if (!body.has("UserId") || !body.has("BId") || body.get("BId").isJsonNull())
            return StandInServer.Reply.text(400, "UserId and BId are needed");
        long bId = body.get("BId").getAsLong();
        String user = body.get("UserId").getAsString();
        if (action.endsWith("/unlike")) likers.computeIfAbsent(bId, k -> new HashSet<>()).remove(user);
        else (action.endsWith("/like") ? likers : adders).computeIfAbsent(bId, k -> new HashSet<>()).add(user);
        JsonElement name = body.get("SerieName");
        return json(showLike(bId, name == null || name.isJsonNull() ? null : name.getAsString()));
    }

    private long count(long bId, Map<Long, Set<String>> users, boolean likes) {
        long count = users.getOrDefault(bId, new HashSet<>()).size();
        for (ShowData show : data.shows) if (show.bId == bId) count += likes ? show.likes : show.adds;
        return count;
    }

    private Map<String, Object> showLike(long bId, String name) {
        for (TvdbStandIn.Show show : tvdb.shows()) if (show.id.equals(String.valueOf(bId))) name = show.name;
        return map("bId", bId, "name", name, "likes", count(bId, likers, true), "adds", count(bId, adders, false));
    }

    private StandInServer.Reply vote(long pollId, String body) {
        Poll poll = null;
        for (Poll p : data.polls) if (p.Id == pollId) poll = p;
        if (poll == null) return null;
        JsonObject vote = new JsonParser().parse(body).getAsJsonObject();
        JsonElement alternative = vote.get("PollAlternativeId"), user = vote.get("UserId");
        boolean known = false;
        for (Alternative a : poll.Alternatives) known |= alternative != null && !alternative.isJsonNull() && a.Id == alternative.getAsLong();
        if (!known || user == null || user.isJsonNull()) return StandInServer.Reply.text(400, "no such alternative or no user");
        votes.computeIfAbsent(pollId, k -> new HashMap<>()).put(user.getAsString(), alternative.getAsLong());
        return json(poll(poll));
    }

    private Map<String, Object> poll(Poll poll) {
        List<Object> alternatives = new ArrayList<>();
        for (Alternative a : poll.Alternatives) {
            int count = a.votes;
            for (Long chosen : votes.getOrDefault(poll.Id, new HashMap<>()).values()) if (chosen == a.Id) count++;
            alternatives.add(map("Id", a.Id, "PollId", poll.Id, "Option", a.Option, "Votes", count));
        }
        return map("Id", poll.Id, "Active", poll.Active, "Name", poll.Name, "Alternatives", alternatives);
    }

    /** A catalogue show in the show API's shape: every value as text, genres joined by ", ". */
    private StandInServer.Reply show(String id) {
        for (TvdbStandIn.Show show : tvdb.shows()) {
            if (!show.id.equals(id)) continue;
            int episodes = 0;
            for (TvdbStandIn.Episode episode : show.episodes) if (episode.season > 0) episodes++;
            return json(map("showId", show.id, "title", show.name, "plot", show.overview,
                    "genre", String.join(", ", show.genre.replaceAll("^\\||\\|$", "").split("\\|")), "status", show.status,
                    "runtime", show.runtime, "episodes", String.valueOf(episodes), "rating", show.rating));
        }
        return null;
    }
}
