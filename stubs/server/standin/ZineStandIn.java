package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stands in for the zine's blog API (zine.app.example) and its statistics (stats.app.example):
 * <ul>
 * <li>GET /blog/api/v1/post/query/ answers {"posts":[...]}, the page the X-Page header names
 * (from 1; a page past the last is empty), GET /blog/api/v1/post/ID {"post":{...}} or 404,
 * GET /blog/api/v1/post/count {"postCount":n}; GET /media/... draws the pictures the articles
 * name.</li>
 * <li>POST /api/post/view and /api/post/tweeadd with {"writer","postid"} count a view or an add of
 * that article and answer {"success":true} ({"success":false} for an unknown article).</li>
 * </ul>
 * Articles come from stubs/data/zine.json. Tests read views, adds and reset the counts.
 */
public final class ZineStandIn implements StandInServer.Handler {

    static final class Data {
        int pageSize;
        List<Map<String, Object>> articles;
    }

    private final Data data;
    private final Map<String, int[]> counts = new HashMap<>(); // postid: {views, adds}

    ZineStandIn(File file) {
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, Data.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized void reset() {
        counts.clear();
    }

    public synchronized int views(String postId) {
        return counts.getOrDefault(postId, new int[2])[0];
    }

    public synchronized int adds(String postId) {
        return counts.getOrDefault(postId, new int[2])[1];
    }

    /** The articles, newest first (AppStandIn serves them too). */
    List<Map<String, Object>> articles() {
        return data.articles;
    }

    /** The article with that id, or null. */
    Map<String, Object> article(String id) {
        for (Map<String, Object> article : data.articles)
            if (article.get("id").equals(id)) return article;
        return null;
    }

    @Override
    public synchronized StandInServer.Reply handle(StandInServer.Request request) throws Exception {
        String path = request.path.replaceFirst("/$", "");
        if (request.host.equals("stats.app.example")) {
            if (!request.method.equals("POST") || !path.equals("/api/post/view") && !path.equals("/api/post/tweeadd"))
                return null;
            JsonObject body = new JsonParser().parse(request.body).getAsJsonObject();
            String id = body.has("postid") && !body.get("postid").isJsonNull() ? body.get("postid").getAsString() : null;
            if (article(id) == null) return json(map("success", false));
            counts.computeIfAbsent(id, k -> new int[2])[path.endsWith("view") ? 0 : 1]++;
            return json(map("success", true));
        }
        if (path.startsWith("/media/") && request.method.equals("GET")) return image(request.scheme + "://" + request.host + path);
        if (!request.method.equals("GET") || !path.startsWith("/blog/api/v1/post/")) return null;
        String rest = path.substring("/blog/api/v1/post/".length());
        if (rest.equals("count")) return json(map("postCount", data.articles.size()));
        if (rest.equals("query")) {
            String header = request.header("X-Page");
            int page;
            try {
                page = header == null ? 1 : Integer.parseInt(header.trim());
            } catch (NumberFormatException e) {
                return StandInServer.Reply.text(400, "X-Page is not a number");
            }
            if (page < 1) return StandInServer.Reply.text(400, "X-Page starts at 1");
            int from = Math.min(data.articles.size(), (page - 1) * data.pageSize);
            return json(map("posts", data.articles.subList(from, Math.min(data.articles.size(), from + data.pageSize))));
        }
        Map<String, Object> article = article(rest);
        return article == null ? null : json(map("post", article));
    }

    /** A solid PNG for a picture an article names (its image or its writer's gravatar). */
    private StandInServer.Reply image(String url) throws IOException {
        boolean known = false;
        for (Map<String, Object> article : data.articles) known |= url.equals(article.get("image")) || url.equals(article.get("gravatar"));
        if (!known) return null;
        boolean avatar = url.contains("/avatar/");
        BufferedImage img = new BufferedImage(avatar ? 80 : 800, avatar ? 80 : 450, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, url.hashCode() & 0xffffff);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return new StandInServer.Reply(200, "image/png", png.toByteArray());
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static StandInServer.Reply json(Object body) {
        return StandInServer.Reply.json(new Gson().toJson(body));
    }
}
