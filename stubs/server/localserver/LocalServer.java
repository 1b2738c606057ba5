// Local replacement for the app's servers (business API, news site, file service, web consoles),
// written for tests and local runs. This file: the HTTP front, dispatching on host and path.
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * One local HTTP server standing in for every host in the app's http/API.java. The app reaches it
 * through the JVM proxy settings ({@code http.proxyHost=127.0.0.1}, {@code http.proxyPort=<port>}),
 * so each request arrives with its original absolute URL and Host header:
 * <ul>
 * <li>{@code www.merchants.example/PublicAPI?FLAG=<code>}: the business API ({@link BusinessApi});</li>
 * <li>{@code phone.news.example/newslist12.ashx}, {@code /newsview.ashx}: the company news site;</li>
 * <li>{@code mss.merchants.example:8080/mss-fileservice/xload/upload|download/mongo/...}: the file
 * service; {@code /investment/} and {@code /tenant/}: the two web consoles;</li>
 * <li>the current version's {@code download_url}: the app package.</li>
 * </ul>
 * State lives in a {@link Store} seeded from a JSON file (default {@value #DEFAULT_SEED}, relative
 * to the working directory; the system property {@code localserver.seed} overrides it).
 * <p>
 * Tests: {@code LocalServer server = LocalServer.start(0);} then set the proxy properties to
 * {@code server.port()}, use {@code server.store()} to look at or change state, and
 * {@code server.stop()} at the end. As a program: {@code java localserver.LocalServer <port> [seed]}.
 */
public final class LocalServer {

    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    static final String API_HOST = "www.merchants.example";
    static final String NEWS_HOST = "phone.news.example";
    static final String FILE_HOST = "mss.merchants.example";

    private static final String UPLOAD_PATH = "/mss-fileservice/xload/upload/mongo/";
    private static final String DOWNLOAD_PATH = "/mss-fileservice/xload/download/mongo/";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final BusinessApi api;
    private final SecureRandom random = new SecureRandom();
    private final boolean quiet = Boolean.getBoolean("localserver.quiet");

    private LocalServer(HttpServer http, ExecutorService pool, Store store) {
        this.http = http;
        this.pool = pool;
        this.store = store;
        this.api = new BusinessApi(store);
    }

    /** Starts on the port (0 = any free port), seeded from the default seed file. */
    public static LocalServer start(int port) {
        return start(port, System.getProperty("localserver.seed", DEFAULT_SEED));
    }

    public static LocalServer start(int port, String seedPath) {
        try {
            Store store = Store.load(seedPath);
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "localserver");
                t.setDaemon(true);
                return t;
            });
            LocalServer server = new LocalServer(http, pool, store);
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("localserver could not start (seed " + seedPath + ")", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        LocalServer server = args.length > 1 ? start(port, args[1]) : start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("localserver listening on http://127.0.0.1:" + server.port()
                + " (point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port() + ")");
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                if (host == null) host = "";
                int colon = host.lastIndexOf(':');
                if (colon > 0 && !host.endsWith("]")) host = host.substring(0, colon);
            }
            host = host.toLowerCase();
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            Map<String, String> query = query(uri.getRawQuery());
            if (!quiet) System.out.println("[localserver] " + ex.getRequestMethod() + " " + host + path
                    + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));

            if (isPackageUrl(host, path)) {
                sendPackage(ex);
            } else if (host.equals(API_HOST)) {
                if (path.equalsIgnoreCase("/PublicAPI")) businessApi(ex, query.get("FLAG"), body);
                else sendText(ex, 404, "no such page: " + path);
            } else if (host.equals(NEWS_HOST)) {
                newsSite(ex, path, query);
            } else if (host.equals(FILE_HOST)) {
                fileHost(ex, path, body);
            } else {
                sendText(ex, 404, "localserver answers only " + API_HOST + ", " + NEWS_HOST + " and "
                        + FILE_HOST + " (use it as an HTTP proxy); asked for host '" + host + "'");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                sendText(ex, 500, "server error: " + e);
            } catch (IOException | RuntimeException ignored) {
                // the reply had already begun
            }
        } finally {
            ex.close();
        }
    }

    private void businessApi(HttpExchange ex, String flag, byte[] body) throws IOException {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        JSONObject params;
        try {
            params = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
            if (params == null) params = new JSONObject();
        } catch (RuntimeException e) {
            sendJson(ex, BusinessApi.refusal("请求格式不正确"));
            return;
        }
        sendJson(ex, api.call(flag, params));
    }

    // ------------------------------------------------------------------ news site

    private void newsSite(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        if (path.equalsIgnoreCase("/newslist12.ashx")) {
            List<JSONObject> all = new ArrayList<>();
            synchronized (store) {
                // the company news are the "zspt" (招商平台) list; other types have none
                if ("zspt".equalsIgnoreCase(query.getOrDefault("type", "zspt"))) all.addAll(store.news);
            }
            all.sort(Comparator.comparing((JSONObject n) -> n.getString("date"))
                    .thenComparing(n -> n.getString("id")).reversed());
            JSONObject paging = new JSONObject();
            paging.put("pagenum", query.get("pagenum"));
            paging.put("pagesize", query.get("pagesize"));
            JSONArray data = new JSONArray();
            for (JSONObject n : BusinessApi.page(all, paging)) data.add(news(n));
            JSONObject reply = new JSONObject(true);
            reply.put("success", "true");
            reply.put("total", all.size());
            reply.put("data", data);
            sendJson(ex, reply);
        } else if (path.equalsIgnoreCase("/newsview.ashx")) {
            JSONObject n;
            synchronized (store) {
                n = Store.find(store.news, "id", query.get("newid"));
            }
            JSONObject reply = new JSONObject(true);
            if (n == null) {
                reply.put("success", "false");
                reply.put("msg", "该新闻不存在或已删除");
            } else {
                reply.put("success", "true");
                reply.putAll(news(n));
            }
            sendJson(ex, reply);
        } else {
            sendText(ex, 404, "no such page: " + path);
        }
    }

    private static JSONObject news(JSONObject n) {
        JSONObject o = new JSONObject(true);
        o.put("id", n.getString("id"));
        o.put("title", n.getString("title"));
        o.put("date", n.getString("date"));
        o.put("text", n.getString("text"));
        return o;
    }

    // ------------------------------------------------------------------ file service and consoles

    private void fileHost(HttpExchange ex, String path, byte[] body) throws IOException {
        if (path.startsWith(UPLOAD_PATH) && ex.getRequestMethod().equalsIgnoreCase("POST")) {
            upload(ex, body);
        } else if (path.startsWith(DOWNLOAD_PATH)) {
            download(ex, path.substring(DOWNLOAD_PATH.length()));
        } else if (path.equals("/investment") || path.startsWith("/investment/")) {
            sendHtml(ex, console("招商管理", "商户管理后台", "会员"));
        } else if (path.equals("/tenant") || path.startsWith("/tenant/")) {
            sendHtml(ex, console("我的商铺", "商户自助服务", "商户"));
        } else {
            sendText(ex, 404, "no such page: " + path);
        }
    }

    private void upload(HttpExchange ex, byte[] body) throws IOException {
        Multipart.Part file = null;
        for (Multipart.Part p : Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), body)) {
            if ("file".equals(p.name)) file = p;
        }
        JSONObject reply = new JSONObject(true);
        if (file == null || file.bytes.length == 0) {
            JSONObject err = new JSONObject();
            err.put("errMsg", "没有收到上传的文件");
            reply.put("returncode", "1");
            reply.put("data", err);
            sendJson(ex, reply);
            return;
        }
        byte[] id = new byte[12];  // a 24-hex-digit id, as the document store makes them
        random.nextBytes(id);
        String ext = "";
        if (file.filename != null && file.filename.lastIndexOf('.') >= 0) {
            ext = file.filename.substring(file.filename.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "");
        }
        Store.StoredFile stored = new Store.StoredFile();
        stored.fileName = BusinessApi.hex(id) + ext;
        stored.contentType = file.contentType;
        stored.bytes = file.bytes;
        synchronized (store) {
            store.files.put(stored.fileName, stored);
        }
        JSONObject entry = new JSONObject(true);
        entry.put("fileName", stored.fileName);
        JSONArray data = new JSONArray();
        data.add(entry);
        reply.put("returncode", "0");
        reply.put("data", data);
        sendJson(ex, reply);
    }

    /** {@code <token>/<pic>/<w>/<h>}: the stored file, or a plain w x h picture for a seeded name. */
    private void download(HttpExchange ex, String rest) throws IOException {
        String[] seg = rest.split("/");
        String pic = seg.length > 1 ? seg[1] : "";
        int w = seg.length > 2 ? parseInt(seg[2], 400) : 400;
        int h = seg.length > 3 ? parseInt(seg[3], 300) : 300;
        Store.StoredFile f;
        boolean seeded;
        synchronized (store) {
            f = store.files.get(pic);
            seeded = store.seededPictures.contains(pic);
        }
        if (f != null) {
            send(ex, 200, f.contentType, f.bytes);
        } else if (seeded) {
            send(ex, 200, "image/png", Png.plain(pic, w, h));
        } else {
            sendText(ex, 404, "no such file: " + pic);
        }
    }

    /** The consoles are single-page apps opened as {@code <console>/#/login/<id>/<token>}. */
    private static String console(String title, String heading, String idLabel) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + title + "</title></head>\n<body>\n<h2>" + heading + "</h2>\n"
                + "<p id=\"who\">请从易招商APP进入</p>\n"
                + "<script>var m = location.hash.match(/^#\\/login\\/([^\\/]+)\\/([^\\/]+)/);\n"
                + "if (m) document.getElementById('who').textContent = '" + idLabel + " ' + decodeURIComponent(m[1]) + ' 已登录';"
                + "</script>\n</body></html>\n";
    }

    // ------------------------------------------------------------------ app package

    private boolean isPackageUrl(String host, String path) {
        String url;
        synchronized (store) {
            url = store.version.download_url;
        }
        if (url == null || url.isEmpty()) return false;
        try {
            URI u = URI.create(url);
            return host.equalsIgnoreCase(u.getHost()) && path.equals(u.getPath());
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Some package bytes: a small zip naming the version it stands for. */
    private void sendPackage(HttpExchange ex) throws IOException {
        String version, info;
        synchronized (store) {
            version = store.version.version;
            info = store.version.version_info;
        }
        // The bytes sent under the Android package content type are not an installable app: the
        // zip holds only a JAR-style META-INF/MANIFEST.MF and a text file. A real APK also carries
        // a binary AndroidManifest.xml, classes.dex and a signature, so an Android installer
        // rejects this archive. Only the download itself, its Content-Disposition file name and
        // the version text inside can be checked against it.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\r\nCreated-By: localserver\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(("com.ixtalin.merchants versionCode " + version + " (" + info + ")\n"
                    + "Stand-in package served by localserver.\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"merchants-" + info + ".apk\"");
        send(ex, 200, "application/vnd.android.package-archive", bytes.toByteArray());
    }

    // ------------------------------------------------------------------ HTTP helpers

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                q.put(k, v);
            }
        }
        return q;
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static void sendJson(HttpExchange ex, JSONObject reply) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendHtml(HttpExchange ex, String html) throws IOException {
        send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendText(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
