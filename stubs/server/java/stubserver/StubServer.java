// Stand-in for the app's API server (/open/...) and the share platforms' (Sina, Tencent, NetEase weibo)
// OAuth and status-update endpoints (/sina, /tencent, /netease), used by the tests and the start command.
// Articles, seed comments and the app wall come from stubserver/data.json; "{base}" there becomes baseUrl().
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer implements HttpHandler {
    static final String API_SALT = "YOUR_API_SIGN_SALT";
    static final String COMMENT_SECRET = "YOUR_SIGN_SECRET";

    static final class Comment {
        int id, articleId;
        long addedOn;
        String device, nickName, content;
        Comment quote;
    }

    static final class Reply {
        int id;
        String device;
        Comment comment;
        boolean read;
    }

    private final HttpServer http;
    private final String base;
    private final JSONObject data;
    private final List<JSONObject> articles = new ArrayList<>(); // data order: order descending
    private final List<Comment> comments = new ArrayList<>(); // post order: id and added_on ascending
    private final List<Reply> replies = new ArrayList<>(); // reply id ascending
    private final Map<String, LinkedHashSet<Integer>> bookmarks = new HashMap<>();
    private final Map<Integer, Map<String, Integer>> votes = new HashMap<>(); // article -> device -> 1 good / 2 bad
    private final Map<Integer, int[]> seedVotes = new HashMap<>();
    private final Map<String, Set<Integer>> reads = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(); // "platform:code" -> tencent openid or ""
    private final Set<String> tokens = new HashSet<>(); // "platform:token"
    private final Map<String, List<String>> statuses = new HashMap<>();
    private long lastAddedOn;
    private int seq = 1000;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base));
            JSONArray list = data.getJSONArray("articles");
            for (int i = 0; i < list.length(); i++) {
                JSONObject a = list.getJSONObject(i);
                seedVotes.put(a.getInt("id"), new int[] {a.optInt("good"), a.optInt("bad")});
                a.remove("good");
                a.remove("bad");
                articles.add(a);
            }
            JSONArray seeds = data.getJSONArray("comments");
            lastAddedOn = System.currentTimeMillis() - 60000L * seeds.length();
            for (int i = 0; i < seeds.length(); i++) {
                JSONObject s = seeds.getJSONObject(i);
                addComment(s.getInt("article_id"), "seed-device", s.getString("nick_name"), s.getString("content"),
                        s.optString("quote_id", null), true);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        http.createContext("/", this);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    /** Statuses posted with a token this server issued; platform is "sina", "tencent" or "netease". */
    public synchronized List<String> statuses(String platform) {
        return new ArrayList<>(statuses.getOrDefault(platform, new ArrayList<>()));
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server at " + server.baseUrl());
        Thread.currentThread().join();
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/open/") && !path.endsWith("/")) {
                path += "/";
            }
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), p);
            if (path.startsWith("/media/")) {
                String name = path.substring("/media/".length());
                byte[] body = Media.bytes(name);
                send(ex, body == null ? 404 : 200, Media.type(name), body == null ? new byte[0] : body);
                return;
            }
            Object reply = route(path, p);
            if (reply instanceof String) {
                ex.getResponseHeaders().set("Location", (String) reply);
                ex.sendResponseHeaders(302, -1);
                ex.close();
            } else if (reply == null) {
                send(ex, 404, "application/json; charset=utf-8", fail("not found").toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(String path, Map<String, String> p) throws JSONException {
        String device = p.getOrDefault("device", "");
        switch (path) {
        case "/open/article/list/":
            return ok(list(device, num(p.get("order")), "1".equals(p.get("featured"))));
        case "/open/article/bookmarked/": {
            JSONArray out = new JSONArray();
            List<Integer> ids = new ArrayList<>(marks(device));
            for (int i = ids.size() - 1; i >= 0; i--) {
                out.put(article(byId(ids.get(i)), device));
            }
            return ok(out);
        }
        case "/open/article/bookmark/":
        case "/open/article/bookmark_remove/": {
            if (!sig(p, p.get("id") + device + API_SALT)) {
                return fail("签名错误");
            } else if (byId((int) num(p.get("id"))) == null) {
                return fail("文章不存在");
            }
            Integer id = (int) num(p.get("id"));
            marks(device).remove(id);
            if (path.endsWith("/bookmark/")) {
                marks(device).add(id);
            }
            return new JSONObject().put("success", true);
        }
        case "/open/article/rate/": {
            int id = (int) num(p.get("id"));
            String type = p.get("type");
            if (!sig(p, p.get("id") + device + type + API_SALT)) {
                return fail("签名错误");
            } else if (byId(id) == null || !("1".equals(type) || "2".equals(type))) {
                return fail("参数错误");
            }
            votes.computeIfAbsent(id, k -> new HashMap<>()).put(device, Integer.parseInt(type));
            int good = seedVotes.get(id)[0], bad = seedVotes.get(id)[1];
            for (int v : votes.get(id).values()) {
                good += v == 1 ? 1 : 0;
                bad += v == 2 ? 1 : 0;
            }
            int goodPct = Math.round(100f * good / (good + bad));
            return ok(new JSONObject().put("good", goodPct).put("bad", 100 - goodPct));
        }
        case "/open/article/read/": {
            int id = (int) num(p.get("article_id"));
            if (!sig(p, device + p.get("article_id") + API_SALT)) {
                return fail("签名错误");
            } else if (byId(id) == null) {
                return fail("文章不存在");
            }
            reads.computeIfAbsent(device, k -> new LinkedHashSet<>()).add(id);
            return ok(new JSONObject().put("comments", commentCount(id)));
        }
        case "/open/article/comments/": {
            int id = (int) num(p.get("article_id"));
            boolean newer = p.containsKey("gt");
            long cursor = num(newer ? p.get("gt") : p.get("lt"));
            List<JSONObject> page = new ArrayList<>();
            for (int i = 0; i < comments.size() && page.size() < 10; i++) {
                // gt: the next 10 after the cursor; otherwise the 10 newest (before lt); newest first
                Comment c = comments.get(newer ? i : comments.size() - 1 - i);
                if (c.articleId == id && (newer ? c.addedOn > cursor : cursor <= 0 || c.addedOn < cursor)) {
                    page.add(newer ? 0 : page.size(), comment(c));
                }
            }
            return ok(new JSONArray(page));
        }
        case "/open/comment/add/": {
            String content = p.getOrDefault("content", ""), nick = p.getOrDefault("nick_name", "");
            int id = (int) num(p.get("article_id"));
            if (!sig(p, p.get("article_id") + device + content + nick + COMMENT_SECRET)) {
                return fail("签名错误");
            } else if (byId(id) == null) {
                return fail("文章不存在");
            } else if (content.trim().isEmpty()) {
                return fail("评论内容不能为空");
            } else if (content.length() > 140) {
                return fail("评论不能超过140个字");
            }
            addComment(id, device, nick, content, p.get("quote_id"), false);
            return ok("ok");
        }
        case "/open/comment/replies/": {
            boolean newer = p.containsKey("gt");
            long cursor = num(newer ? p.get("gt") : p.get("lt"));
            List<JSONObject> page = new ArrayList<>();
            for (int i = 0; i < replies.size() && page.size() < 10; i++) {
                // same cursor rules as comments, by reply id
                Reply r = replies.get(newer ? i : replies.size() - 1 - i);
                if (r.device.equals(device) && (newer ? r.id > cursor : cursor <= 0 || r.id < cursor)) {
                    r.read = true;
                    page.add(newer ? 0 : page.size(), new JSONObject().put("id", r.id).put("reply", comment(r.comment))
                            .put("article", article(byId(r.comment.articleId), device)));
                }
            }
            return ok(new JSONObject().put("replies", new JSONArray(page)));
        }
        case "/open/comment/replies_count/": {
            int unread = 0;
            for (Reply r : replies) {
                unread += r.device.equals(device) && !r.read ? 1 : 0;
            }
            return ok(new JSONObject().put("unread_count", unread));
        }
        case "/open/app/check_update/": {
            String latest = data.getString("latest_version");
            return ok(new JSONObject().put("has_update", newer(latest, p.getOrDefault("version", "")))
                    .put("download_url", data.getString("apk_url")).put("new_version", latest));
        }
        case "/open/app/feeds/":
            return ok(data.getJSONArray("apps"));
        // share platforms: authorize (for tests; answers with the redirect the OAuth web view waits for)
        case "/sina/oauth2/authorize":
            // A real OAuth 2.0 authorize endpoint first shows a sign-in and consent page, then
            // redirects to the client's redirect_uri. Here a code is issued at once, and the
            // redirect always goes to the fixed auth.example address, whatever redirect_uri or
            // client_id the request carried.
            return "http://auth.example/?code=" + issue("sina", "");
        case "/tencent/oauth2/authorize":
        case "/tencent/cgi-bin/oauth2/authorize": {
            String openid = "OPENID" + (++seq);
            return "http://auth.example/?code=" + issue("tencent", openid) + "&openid=" + openid + "&openkey=KEY" + seq;
        }
        case "/netease/oauth2/authorize":
            // Like the other authorize routes, this one ignores client_id and redirect_uri and
            // skips any sign-in. It hands back a fresh token in the URL fragment, as the OAuth 2.0
            // implicit grant does.
            return "http://auth.example/#access_token=" + token("netease") + "&expires_in=86400";
        case "/sina/oauth2/access_token":
            // Only the code is checked. client_id, client_secret and redirect_uri are ignored,
            // which OAuth 2.0 requires a server to verify. The code stays in codes after use, so
            // one code can be exchanged any number of times, whereas OAuth 2.0 codes are single
            // use.
            if (!codes.containsKey("sina:" + p.get("code"))) {
                return new JSONObject().put("error", "invalid_grant").put("error_code", 21325);
            }
            // The uid is a new sequence number on every exchange, so the same sign-in never gets
            // the same uid twice. A real platform returns the signed-in user's stable id.
            return new JSONObject().put("access_token", token("sina")).put("expires_in", 86400).put("uid", "" + (++seq));
        case "/tencent/cgi-bin/oauth2/access_token": {
            // The code is again not removed after the exchange, and no client credentials are
            // checked. An unknown code returns the error body with HTTP 200, because route's JSON
            // replies are always sent with status 200.
            String openid = codes.get("tencent:" + p.get("code"));
            if (openid == null) {
                return new JSONObject().put("errcode", 41).put("msg", "invalid code").put("ret", 1);
            }
            return new JSONObject().put("access_token", token("tencent")).put("expires_in", 86400).put("openid", openid);
        }
        case "/sina/2/statuses/update.json":
            if (!posted("sina", p.get("access_token"), p.get("status"))) {
                return new JSONObject().put("error", "expired_token").put("error_code", 21327);
            }
            // Only id and text are returned. A real status update answer also carries the posting
            // user, creation time and other status fields.
            return new JSONObject().put("id", ++seq).put("text", p.get("status"));
        case "/tencent/api/t/add":
            if (!posted("tencent", p.get("access_token"), p.get("content"))) {
                return new JSONObject().put("errcode", 37).put("msg", "access_token expired").put("ret", 3);
            }
            return new JSONObject().put("errcode", 0).put("msg", "ok").put("ret", 0);
        case "/netease/statuses/update.json":
            if (!posted("netease", p.get("access_token"), p.get("status"))) {
                return new JSONObject().put("error", "invalid token").put("error_code", "401").put("message_code", "40115");
            }
            return new JSONObject().put("id", "" + (++seq)).put("text", p.get("status"));
        default:
            return null;
        }
    }

    private JSONArray list(String device, long order, boolean featured) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject a : articles) {
            if (featured ? a.getBoolean("is_featured") : out.length() < 10 && (order <= 0 || a.getLong("order") < order)) {
                out.put(article(a, device));
            }
        }
        return out;
    }

    private JSONObject article(JSONObject a, String device) throws JSONException {
        return new JSONObject(a.toString()).put("is_bookmarked", marks(device).contains(a.getInt("id")))
                .put("num_of_comments", commentCount(a.getInt("id")));
    }

    private JSONObject byId(int id) throws JSONException {
        for (JSONObject a : articles) {
            if (a.getInt("id") == id) {
                return a;
            }
        }
        return null;
    }

    private LinkedHashSet<Integer> marks(String device) {
        return bookmarks.computeIfAbsent(device, k -> new LinkedHashSet<>());
    }

    private int commentCount(int articleId) {
        int n = 0;
        for (Comment c : comments) {
            n += c.articleId == articleId ? 1 : 0;
        }
        return n;
    }

    private void addComment(int articleId, String device, String nick, String content, String quoteId, boolean seed) {
        Comment c = new Comment();
        c.id = comments.size() + 1;
        c.articleId = articleId;
        c.device = device;
        c.nickName = nick;
        c.content = content;
        // added_on: milliseconds, strictly increasing (seeds one minute apart, ending now)
        c.addedOn = lastAddedOn = seed ? lastAddedOn + 60000L : Math.max(lastAddedOn + 1, System.currentTimeMillis());
        if (quoteId != null && num(quoteId) >= 1 && num(quoteId) <= comments.size()) {
            c.quote = comments.get((int) num(quoteId) - 1);
            Reply r = new Reply();
            r.id = replies.size() + 1;
            r.device = c.quote.device;
            r.comment = c;
            replies.add(r);
        }
        comments.add(c);
    }

    private static JSONObject comment(Comment c) throws JSONException {
        JSONObject quote = new JSONObject();
        if (c.quote != null) {
            quote.put("nick_name", c.quote.nickName).put("content", c.quote.content);
        }
        return new JSONObject().put("id", c.id).put("added_on", "" + c.addedOn)
                .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(c.addedOn)))
                .put("content", c.content).put("nick_name", c.nickName).put("quote", quote);
    }

    private String issue(String platform, String openid) {
        String code = platform.toUpperCase() + "CODE" + (++seq);
        codes.put(platform + ":" + code, openid);
        return code;
    }

    private String token(String platform) {
        String token = platform.toUpperCase() + "TOKEN" + (++seq);
        tokens.add(platform + ":" + token);
        return token;
    }

    private boolean posted(String platform, String token, String text) {
        // Tokens are never removed from tokens, so a token stays valid for the server's whole life
        // even though the token answers report expires_in 86400. Real tokens stop working once
        // they expire.
        if (!tokens.contains(platform + ":" + token)) {
            return false;
        }
        statuses.computeIfAbsent(platform, k -> new ArrayList<>()).add(text);
        return true;
    }

    private static boolean sig(Map<String, String> p, String src) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(src.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equals(p.get("code"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Dotted version compare: true when latest is above current ("1.1" > "1.0"). */
    private static boolean newer(String latest, String current) {
        String[] a = latest.split("\\."), b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? num(a[i]) : 0, y = i < b.length ? num(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static long num(String s) {
        String digits = s == null ? "" : s.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("success", true).put("data", data);
    }

    private static JSONObject fail(String message) {
        try {
            return new JSONObject().put("success", false).put("data", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Query strings and form bodies are URL-encoded UTF-8 (raw bytes are read as ISO-8859-1). */
    private static void parse(String s, Map<String, String> out) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String v = new String(pair.substring(eq + 1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                try {
                    v = URLDecoder.decode(v, StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    // a stray '%': keep the value as sent
                }
                out.put(pair.substring(0, eq), v);
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
