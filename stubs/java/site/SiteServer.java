package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in server for the two hosts the app calls, which cannot be reached here: the news site
 * https://news.example (a WordPress REST API) and the exchange-rate API https://www.tygia.com/api.php.
 * It listens on 127.0.0.1:443 with the key that the build makes (system properties site.keystore,
 * site.password) and serves the data file named by site.data: categories, posts (filtered, ordered,
 * paged, searched, with _embed), popular posts, the images the posts name, comments (listed and
 * added) and currency rates. The hosts file that the build writes points both names at this machine.
 */
public final class SiteServer {
    private static final Pattern IMAGE_SOURCE = Pattern.compile("https://news\\.example(/images/[^\"]+\\.png)");
    private static HttpsServer server;

    private final List<JSONObject> categories = new ArrayList<>();
    private final List<JSONObject> posts = new ArrayList<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private final Set<String> images = new HashSet<>();
    private JSONArray rates;

    private SiteServer(JSONObject data) throws Exception {
        add(categories, data.getJSONArray("categories"));
        add(posts, data.getJSONArray("posts"));
        add(comments, data.getJSONArray("comments"));
        rates = data.getJSONArray("rates");
        for (JSONObject post : posts) {
            Matcher matcher = IMAGE_SOURCE.matcher(post.optString("image") + post.getString("content"));
            while (matcher.find()) {
                images.add(matcher.group(1));
            }
        }
    }

    private static void add(List<JSONObject> list, JSONArray array) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
    }

    /** Starts the server once per JVM; a server already listening on the port is kept. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        String data = new String(Files.readAllBytes(Paths.get(System.getProperty("site.data", "stubs/site-data.json"))),
                StandardCharsets.UTF_8);
        final SiteServer site = new SiteServer(new JSONObject(data));
        char[] password = System.getProperty("site.password", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("site.keystore", "target/site.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException alreadyServing) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "site-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", exchange -> {
            try {
                site.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "{\"code\":\"internal_error\",\"message\":\"" + e + "\"}");
            }
        });
        server.start();
    }

    /** Stops serving, as when the site goes down; start() serves again. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws Exception {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        boolean get = "GET".equals(exchange.getRequestMethod());
        if (host.startsWith("www.tygia.com")) {
            if (get && path.equals("/api.php")) {
                send(exchange, 200, rates.toString());
            } else {
                send(exchange, 404, "{}");
            }
        } else if (get && path.equals("/wp-json/wp/v2/categories")) {
            List<JSONObject> sorted = new ArrayList<>(categories);
            // Sorted by id; WordPress orders categories by name by default.
            sorted.sort((a, b) -> Integer.compare(a.optInt("id"), b.optInt("id")));
            List<JSONObject> page = page(exchange, sorted, query);
            if (page != null) {
                JSONArray out = new JSONArray();
                for (JSONObject category : page) {
                    out.put(new JSONObject(category.toString()).put("taxonomy", "category"));
                }
                send(exchange, 200, out.toString());
            }
        } else if (get && path.equals("/wp-json/wp/v2/posts")) {
            List<JSONObject> found = filterPosts(query);
            // Highest id first; WordPress sorts posts by date, newest first, and honours orderby
            // and order, which are not read here.
            found.sort((a, b) -> Integer.compare(b.optInt("id"), a.optInt("id")));
            sendPosts(exchange, found, query, query.containsKey("_embed"));
        } else if (get && path.equals("/wp-json/impl/popular_posts_24h")) {
            // The site's own endpoint always embeds author and featured media.
            List<JSONObject> found = new ArrayList<>(posts);
            found.sort((a, b) -> Integer.compare(b.optInt("views"), a.optInt("views")));
            sendPosts(exchange, found, query, true);
        } else if (get && images.contains(path)) {
            sendImage(exchange, path);
        } else if (path.equals("/wp-json/wp/v2/comments")) {
            if (get) {
                listComments(exchange, query);
            } else {
                addComment(exchange);
            }
        } else {
            send(exchange, 404, "{\"code\":\"rest_no_route\",\"message\":\"No route was found\",\"data\":{\"status\":404}}");
        }
    }

    private List<JSONObject> filterPosts(Map<String, String> query) {
        Set<Integer> categoryIds = ids(query.get("categories"));
        Set<Integer> include = ids(query.get("include"));
        String search = query.containsKey("search") ? query.get("search").toLowerCase(Locale.ROOT) : null;
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject post : posts) {
            boolean inCategory = categoryIds == null;
            JSONArray postCategories = post.optJSONArray("categories");
            for (int i = 0; !inCategory && i < postCategories.length(); i++) {
                inCategory = categoryIds.contains(postCategories.optInt(i));
            }
            boolean included = include == null || include.contains(post.optInt("id"));
            // The whole search string must appear as one lower-cased substring of title or
            // content; WordPress splits it into terms and also searches the excerpt.
            boolean matches = search == null || (post.optString("title") + " " + post.optString("content"))
                    .toLowerCase(Locale.ROOT).contains(search);
            if (inCategory && included && matches) {
                found.add(post);
            }
        }
        return found;
    }

    private static Set<Integer> ids(String list) {
        if (list == null) {
            return null;
        }
        Set<Integer> ids = new HashSet<>();
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Integer.parseInt(id.trim()));
            }
        }
        return ids;
    }

    /** The requested page, or null after answering 400 for a page past the last one. */
    private static List<JSONObject> page(HttpExchange exchange, List<JSONObject> all, Map<String, String> query)
            throws IOException {
        // A per_page outside 1 to 100 or a page below 1 is clamped here, where WordPress answers
        // 400 with rest_invalid_param.
        int perPage = Math.min(100, Math.max(1, Integer.parseInt(query.getOrDefault("per_page", "10"))));
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        int pages = Math.max(1, (all.size() + perPage - 1) / perPage);
        if (page > pages) {
            send(exchange, 400, "{\"code\":\"rest_post_invalid_page_number\",\"message\":\"The page number requested"
                    + " is larger than the number of pages available.\",\"data\":{\"status\":400}}");
            return null;
        }
        // No X-WP-Total or X-WP-TotalPages header is sent, unlike WordPress, so a client finds the
        // last page only by getting the 400.
        return all.subList((page - 1) * perPage, Math.min(all.size(), page * perPage));
    }

    private void sendPosts(HttpExchange exchange, List<JSONObject> found, Map<String, String> query, boolean embed)
            throws Exception {
        List<JSONObject> page = page(exchange, found, query);
        if (page == null) {
            return;
        }
        JSONArray out = new JSONArray();
        for (JSONObject post : page) {
            // Posts carry only these fields; WordPress also sends slug, excerpt, status and more.
            JSONObject json = new JSONObject()
                    .put("id", post.getInt("id"))
                    .put("date_gmt", post.getString("date_gmt"))
                    .put("link", post.getString("link"))
                    .put("categories", post.getJSONArray("categories"))
                    .put("title", new JSONObject().put("rendered", post.getString("title")))
                    .put("content", new JSONObject().put("rendered", post.getString("content")))
                    .put("customs", post.optJSONObject("customs") == null ? new JSONObject() : post.getJSONObject("customs"));
            if (embed) {
                JSONObject embedded = new JSONObject();
                if (!post.isNull("author")) {
                    // The embedded author has only a name and the featured media only source_url;
                    // WordPress embeds the full user and attachment objects.
                    embedded.put("author", new JSONArray().put(new JSONObject().put("name", post.getString("author"))));
                }
                if (!post.isNull("image")) {
                    embedded.put("wp:featuredmedia", new JSONArray().put(new JSONObject().put("source_url", post.getString("image"))));
                }
                json.put("_embedded", embedded);
            }
            out.put(json);
        }
        send(exchange, 200, out.toString());
    }

    private void listComments(HttpExchange exchange, Map<String, String> query) throws Exception {
        int postId = Integer.parseInt(query.getOrDefault("post", "0"));
        JSONArray out = new JSONArray();
        synchronized (comments) {
            // Comments come back in the order they were added and unpaged; WordPress lists newest
            // first, ten to a page.
            for (JSONObject comment : comments) {
                if (comment.getInt("post") == postId) {
                    out.put(commentJson(comment));
                }
            }
        }
        send(exchange, 200, out.toString());
    }

    private void addComment(HttpExchange exchange) throws Exception {
        // Anyone may post here; WordPress by default refuses anonymous REST comments with 401
        // rest_comment_login_required.
        JSONObject body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        int postId = body.optInt("post");
        boolean postExists = posts.stream().anyMatch(post -> post.optInt("id") == postId);
        if (!postExists) {
            send(exchange, 400, "{\"code\":\"rest_comment_invalid_post_id\",\"message\":\"Sorry, you are not allowed"
                    + " to create this comment without a post.\",\"data\":{\"status\":400}}");
            return;
        }
        if (body.optString("content").trim().isEmpty()) {
            send(exchange, 400, "{\"code\":\"rest_comment_content_invalid\",\"message\":\"Invalid comment content.\","
                    + "\"data\":{\"status\":400}}");
            return;
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject comment;
        synchronized (comments) {
            // Ids are the list size plus one, and the comment is listed at once with no moderation
            // status.
            comment = new JSONObject().put("id", comments.size() + 1).put("post", postId)
                    .put("author_name", body.optString("author_name")).put("date", iso.format(new Date()))
                    .put("content", body.getString("content"));
            comments.add(comment);
        }
        send(exchange, 201, commentJson(comment).toString());
    }

    private static JSONObject commentJson(JSONObject comment) throws Exception {
        return new JSONObject().put("id", comment.getInt("id")).put("post", comment.getInt("post"))
                .put("author_name", comment.getString("author_name")).put("date", comment.getString("date"))
                .put("content", new JSONObject().put("rendered", "<p>" + comment.getString("content") + "</p>"));
    }

    /** A small PNG of one colour, chosen by the image's path. */
    private static void sendImage(HttpExchange exchange, String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        send(exchange, 200, png.toByteArray());
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            query.put(key, value);
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
