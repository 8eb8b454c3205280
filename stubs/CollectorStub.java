package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the log collector and the settings server, which can't be had here.
 * <ul>
 * <li>Collector: HTTP on a loopback port. POST /v2/log takes the JSON array of logs, prints each
 * log as one JSON line, keeps it for getLogs() and answers 200; a POST to any other path gets 404.
 * A GET on any path answers 200, for network insight URLs.</li>
 * <li>Settings server: HTTPS on 127.0.0.1:443, with the key in the PKCS12 file that
 * javax.net.ssl.trustStore names. GET /v2/{appKey}/logsconf answers the settings stored for that
 * app key (from stubs/settings.properties, or setSettings); an unknown app key gets 404.</li>
 * </ul>
 * Run alone: {@code java stubs/CollectorStub.java [port]}; the settings server starts too when
 * javax.net.ssl.trustStore is given.
 */
public class CollectorStub {
    private static final String SETTINGS_FILE = "stubs/settings.properties";

    private final HttpServer mCollector;
    private HttpsServer mSettingsServer;
    private final List<String> mLogs = new CopyOnWriteArrayList<>();
    private final List<String> mSettingsRequests = new CopyOnWriteArrayList<>();
    private final Map<String, String> mSettings = new ConcurrentHashMap<>();

    public CollectorStub(int port) throws IOException {
        if (Files.exists(Paths.get(SETTINGS_FILE))) {
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(SETTINGS_FILE)) {
                properties.load(in);
            }
            for (String appKey : properties.stringPropertyNames()) {
                mSettings.put(appKey, properties.getProperty(appKey));
            }
        }

        mCollector = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mCollector.createContext("/", this::collect);
        mCollector.start();
    }

    /**
     * The collector's address, such as http://127.0.0.1:PORT.
     */
    public String getCollectorAddr() {
        return "http://127.0.0.1:" + mCollector.getAddress().getPort();
    }

    /**
     * Every log received so far, one JSON object text each.
     */
    public List<String> getLogs() {
        return mLogs;
    }

    /**
     * The host and path of every settings request so far.
     */
    public List<String> getSettingsRequests() {
        return mSettingsRequests;
    }

    public void setSettings(String appKey, String settingsJson) {
        mSettings.put(appKey, settingsJson);
    }

    public void startSettingsServer() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);

        mSettingsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        mSettingsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        mSettingsServer.createContext("/", this::answerSettings);
        mSettingsServer.start();
    }

    public void stop() {
        mCollector.stop(0);
        if (mSettingsServer != null) {
            mSettingsServer.stop(0);
        }
    }

    private void collect(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        if ("GET".equals(exchange.getRequestMethod())) {
            answer(exchange, 200, "OK");
        } else if ("POST".equals(exchange.getRequestMethod()) && "/v2/log".equals(exchange.getRequestURI().getPath())) {
            for (String log : splitArray(body)) {
                System.out.println(log);
                mLogs.add(log);
            }
            answer(exchange, 200, "OK");
        } else {
            answer(exchange, 404, "Not Found");
        }
    }

    private void answerSettings(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        mSettingsRequests.add(exchange.getRequestHeaders().getFirst("Host") + path);
        System.out.println("settings request: " + path);

        String[] parts = path.split("/");
        String settings = null;
        if (parts.length == 4 && "v2".equals(parts[1]) && "logsconf".equals(parts[3])) {
            settings = mSettings.get(parts[2]);
        }
        if (settings == null) {
            answer(exchange, 404, "Not Found");
        } else {
            answer(exchange, 200, settings);
        }
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }

    /**
     * The texts of the objects at the top level of a JSON array.
     */
    private static List<String> splitArray(String json) {
        List<String> items = new ArrayList<>();
        int depth = 0;
        int start = 0;
        boolean inString = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' && depth++ == 0) {
                start = i;
            } else if (c == '}' && --depth == 0) {
                items.add(json.substring(start, i + 1));
            }
        }
        return items;
    }

    public static void main(String[] args) throws Exception {
        CollectorStub stub = new CollectorStub(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("collector: " + stub.getCollectorAddr() + "/v2/log");
        if (System.getProperty("javax.net.ssl.trustStore") != null) {
            stub.startSettingsServer();
            System.out.println("settings server: https://127.0.0.1:443");
        }
    }
}
