// Stand-in backend: one request as an endpoint sees it (params, cookies, session user) plus the cookies to set.
package stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GET params come from the query string, POST params from a form-urlencoded or multipart body;
 * {@link #param} looks in the POST params first. The session cookie names the logged-in user.
 */
public final class Call {

    /** Thrown by an endpoint to answer at once with this reply (see {@link #requireUser()}). */
    public static final class Answer extends RuntimeException {
        final Reply reply;

        public Answer(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    public final String path;
    private final HttpExchange exchange;
    private final Map<String, String> query = new LinkedHashMap<>();
    private final Map<String, String> post = new LinkedHashMap<>();
    private final Map<String, String> cookies = new LinkedHashMap<>();
    final List<String> setCookies = new ArrayList<>();

    Call(HttpExchange exchange, String path) throws IOException {
        this.exchange = exchange;
        this.path = path;
        parseForm(exchange.getRequestURI().getRawQuery(), query);
        readBody();
        List<String> cookieHeaders = exchange.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null) {
            for (String header : cookieHeaders) {
                // A client may send back the whole Set-Cookie value; attributes like Path=/ are
                // kept as harmless extra names.
                for (String part : header.split("[;,]")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) {
                        cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                    }
                }
            }
        }
    }

    /** The POST value, else the GET value, else null. */
    public String param(String name) {
        String v = post.get(name);
        return v != null ? v : query.get(name);
    }

    public String param(String name, String def) {
        String v = param(name);
        return v == null || v.isEmpty() ? def : v;
    }

    /** True when the param is present and not empty. */
    public boolean has(String name) {
        String v = param(name);
        return v != null && !v.isEmpty();
    }

    /** GET and POST params together (POST wins). */
    public Map<String, String> params() {
        Map<String, String> all = new LinkedHashMap<>(query);
        all.putAll(post);
        return Collections.unmodifiableMap(all);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String cookie(String name) {
        return cookies.get(name);
    }

    public void setCookie(String name, String value) {
        setCookies.add(name + "=" + value + "; Path=/");
    }

    /** http://host:port as the client reached this server. */
    public String baseUrl() {
        String host = header("Host");
        return "http://" + (host != null ? host : StubServer.HOST + ":" + exchange.getLocalAddress().getPort());
    }

    /** The user of the session cookie, or null. */
    public UserRecord user() {
        return State.get().sessionUser(cookie(State.SESSION_COOKIE));
    }

    /**
     * The user of the session cookie; without one the endpoint answers status "no_login" (with
     * "error":"1001"), a banned user gets the ban message.
     */
    public UserRecord requireUser() {
        UserRecord u = user();
        if (u == null) {
            throw new Answer(Reply.fail("no_login", "请先登录").put("error", "1001"));
        }
        if (u.banned) {
            throw new Answer(Reply.fail("banned", State.BAN_MESSAGE).put("error", "1002"));
        }
        return u;
    }

    private void readBody() throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        if (out.size() == 0) {
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = out.toString(StandardCharsets.UTF_8);
        if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else {
            parseForm(body, post);
        }
    }

    private void parseMultipart(String body, String boundary) {
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            post.put(name, value);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
