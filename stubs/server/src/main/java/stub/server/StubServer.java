// Stand-in backend of the app: a small HTTP server on this machine's loopback (plain JDK + Gson).
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;

/**
 * Answers the app's endpoints (the hosts in src/main/res/values/hosts.xml point here). Each
 * {@link Area} registers its paths with {@link #on}/{@link #onPrefix}; an endpoint computes its
 * {@link Reply} from the {@link Call} and the shared {@link State}.
 * <p>
 * Tests call {@link #ensureStarted()}; standalone: {@code mvn -q -f stubs/server/pom.xml compile exec:java}.
 */
public final class StubServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18080;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** An endpoint: computes the reply to one call. */
    public interface Endpoint {
        Reply answer(Call call) throws Exception;
    }

    private static StubServer running;
    private static boolean waitingForPort;
    private static boolean log = Boolean.getBoolean("stub.server.log");

    private final Map<String, Endpoint> exact = new LinkedHashMap<>();
    private final Map<String, Endpoint> prefixes = new LinkedHashMap<>();
    private HttpServer http;

    private StubServer() {
    }

    /** The address the app's hosts name. */
    public static String baseUrl() {
        return "http://" + HOST + ":" + PORT;
    }

    /**
     * Starts the server in this JVM unless it runs already. When the port is taken by another
     * server (another test JVM, or one started by hand), that one is used, and this JVM takes the
     * port over as soon as it is free again.
     */
    public static void ensureStarted() {
        // Under Robolectric this class comes from a sandbox class loader (one per SDK/config, with
        // its clock shadowed); run one copy per JVM from the application class loader instead.
        ClassLoader app = ClassLoader.getSystemClassLoader();
        if (StubServer.class.getClassLoader() != app) {
            try {
                Class<?> c = Class.forName(StubServer.class.getName(), true, app);
                if (c != StubServer.class) {
                    c.getMethod("ensureStarted").invoke(null);
                    return;
                }
            } catch (ClassNotFoundException e) {
                // not on the application class path: start this copy
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        startHere();
    }

    private static synchronized void startHere() {
        if (running != null || waitingForPort) {
            return;
        }
        try {
            running = start();
        } catch (BindException busy) {
            waitingForPort = true;
            Thread t = new Thread(StubServer::takeOverWhenFree, "stub-server-port-watch");
            t.setDaemon(true);
            t.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void takeOverWhenFree() {
        while (true) {
            try {
                Thread.sleep(300);
                StubServer s = start();
                synchronized (StubServer.class) {
                    running = s;
                    waitingForPort = false;
                }
                return;
            } catch (BindException stillBusy) {
                // the other server still runs
            } catch (Exception e) {
                return;
            }
        }
    }

    /** Standalone: starts on 127.0.0.1:18080 and runs until stopped. */
    public static void main(String[] args) throws IOException {
        log = true;
        StubServer s = start();
        running = s;
        System.out.println("stand-in server on " + baseUrl() + ", paths:");
        for (String p : new TreeSet<>(s.exact.keySet())) {
            System.out.println("  " + p);
        }
        for (String p : new TreeSet<>(s.prefixes.keySet())) {
            System.out.println("  " + p + "*");
        }
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            s.http.stop(0);
        }
    }

    private static StubServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        StubServer s = new StubServer();
        for (Area a : findAreas()) {
            a.register(s);
        }
        http.createContext("/", s::dispatch);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        s.http = http;
        return s;
    }

    /** Registers an endpoint for exactly this path. */
    public void on(String path, Endpoint endpoint) {
        if (exact.put(path, endpoint) != null) {
            throw new IllegalStateException("path registered twice: " + path);
        }
    }

    /** Registers an endpoint for every path that starts with the prefix. */
    public void onPrefix(String prefix, Endpoint endpoint) {
        if (prefixes.put(prefix, endpoint) != null) {
            throw new IllegalStateException("prefix registered twice: " + prefix);
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        Call call = null;
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8)
                    .replaceAll("/{2,}", "/");
            call = new Call(ex, path);
            Endpoint e = find(path);
            if (e == null) {
                reply = Reply.fail(404, "not_found", "no such path: " + path);
            } else {
                synchronized (State.get()) {
                    reply = e.answer(call);
                }
            }
        } catch (Call.Answer a) {
            reply = a.reply;
        } catch (Exception e) {
            reply = Reply.fail(500, "error", "server error: " + e);
            e.printStackTrace();
        }
        if (call != null) {
            for (String c : call.setCookies) {
                ex.getResponseHeaders().add("Set-Cookie", c);
            }
        }
        if (log) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI()
                    + (call != null ? " " + call.params() : "") + " -> " + reply.status());
        }
        byte[] body = reply.body();
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Endpoint find(String path) {
        Endpoint e = exact.get(path);
        if (e == null) {
            for (Map.Entry<String, Endpoint> p : prefixes.entrySet()) {
                if (path.startsWith(p.getKey())) {
                    return p.getValue();
                }
            }
        }
        return e;
    }

    /** Every Area class of this package, in name order. */
    private static List<Area> findAreas() throws IOException {
        String pkg = StubServer.class.getPackage().getName();
        String dir = pkg.replace('.', '/');
        TreeSet<String> names = new TreeSet<>();
        Enumeration<URL> urls = StubServer.class.getClassLoader().getResources(dir);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol())) {
                File[] files = new File(URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8)).listFiles();
                for (File f : files == null ? new File[0] : files) {
                    names.add(f.getName());
                }
            } else if ("jar".equals(url.getProtocol())) {
                for (JarEntry je : Collections.list(((JarURLConnection) url.openConnection()).getJarFile().entries())) {
                    if (je.getName().startsWith(dir + "/") && je.getName().indexOf('/', dir.length() + 1) < 0) {
                        names.add(je.getName().substring(dir.length() + 1));
                    }
                }
            }
        }
        List<Area> areas = new ArrayList<>();
        for (String n : names) {
            if (!n.endsWith(".class") || n.contains("$")) {
                continue;
            }
            try {
                Class<?> c = Class.forName(pkg + "." + n.substring(0, n.length() - 6), true, StubServer.class.getClassLoader());
                if (Area.class.isAssignableFrom(c) && !c.isInterface() && !java.lang.reflect.Modifier.isAbstract(c.getModifiers())) {
                    areas.add((Area) c.getConstructor().newInstance());
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot start area " + n, e);
            }
        }
        return areas;
    }
}
