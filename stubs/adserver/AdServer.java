/*
 * Stand-in for the maker's ad service, which is not rebuilt here. It answers the library's two ad
 * requests on this machine, over HTTPS on port 443: the text ad (the JSON that
 * PRTextAdvertiseDialog reads) and the embedded ad (the HTML that PREmbeddedAdvertisementView
 * shows), each made from what the request sends. The hosts file of the runs points the code's ad hosts
 * here; the TLS key and the trust store that the runs use come from the build (target/ads).
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServer {

    private static AdServer running;

    private final HttpsServer https;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** Starts the stand-in, once until it is stopped, and returns it. */
    public static synchronized AdServer start() throws Exception {
        if (running == null) {
            running = new AdServer(System.getProperty("adserver.keystore", "target/ads/server.p12"));
        }
        return running;
    }

    private AdServer(String keystore) throws Exception {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509");
        factory.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/app/PopupAdvertisement/advertisement.php", this::textAd);
        https.createContext("/", this::embedded);
        https.start();
    }

    /** Stops answering, as when the service cannot be reached. */
    public static synchronized void stop() {
        if (running != null) {
            running.https.stop(0);
            running = null;
        }
    }

    /** The requests received so far, as "METHOD host path?query". */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private void record(HttpExchange exchange) {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI());
    }

    private static void answer(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The text ad: one for the app that asks, linking to its page of the service. */
    private void textAd(HttpExchange exchange) throws IOException {
        record(exchange);
        Map<String, String> q = query(exchange);
        String app = q.getOrDefault("from", "");
        String code = app + "-" + q.getOrDefault("event", "0") + "-" + q.getOrDefault("interval", "0");
        String url = "https://popup.example/app/" + app + "?uid=" + q.getOrDefault("uid", "");
        answer(exchange, "application/json", "{\"title\":" + json(app + "からのお知らせ") + ",\"text\":"
                + json("表示 " + q.getOrDefault("interval", "0") + " 回目のお知らせです。") + ",\"url\":" + json(url)
                + ",\"code\":" + json(code) + "}");
    }

    /** The embedded ad: an empty answer when no app is named, else a page with its four links. */
    private void embedded(HttpExchange exchange) throws IOException {
        record(exchange);
        Map<String, String> q = query(exchange);
        String app = q.getOrDefault("from", "");
        if (app.isEmpty()) {
            answer(exchange, "text/html", "");
            return;
        }
        answer(exchange, "text/html", "<html><body>"
                + "<p>" + app + " " + q.getOrDefault("days", "0") + "日目</p>"
                + "<a href=\"webview://close\">閉じる</a>"
                + "<a href=\"https://ad-server.example/click?from=" + app + "&event=" + q.getOrDefault("event", "0") + "\">詳しく</a>"
                + "<a href=\"https://play.google.com/store/apps/details?id=" + app + "\">ストア</a>"
                + "<a href=\"webview://question\">アンケート</a>"
                + "</body></html>");
    }
}
