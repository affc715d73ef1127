package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the product's servers, which cannot be had here: the web server that the app asks
 * for its mobile info and for the key server (KMS) of an access code. One small program that
 * listens on 127.0.0.1 only.
 *
 * <p>Tests: {@code StandInServer s = StandInServer.start()} (free ports), then
 * {@code AnySupportProperties.getInstance().setServerUrl(ctx, s.webUrl())}. A person:
 * {@code mvn -q test-compile exec:java -Dexec.mainClass=standin.StandInServer
 * -Dexec.classpathScope=test} (web on 8080, which R.string.default_server_url names), then types
 * console commands; "quit" ends it.
 *
 * <p>Access codes: {@link #DEFAULT_ACCESS_CODE} and those given to {@link #addAccessCode} are
 * known; {@code checkkms.php?accesscode=N} answers the KMS address (the body, as
 * AnySupportProperties.getKmsAddr reads it) for a known code and HTTP 404 with an empty body for
 * any other, so that getKmsAddr returns false.
 */
public class StandInServer implements Closeable {
    public static final int DEFAULT_ACCESS_CODE = 123456;
    public static final int WEB_PORT = 8080;
    public static final int KMS_PORT = 8081;
    private static final String HOST = "127.0.0.1";

    private final HttpServer mHttp;
    private final int mKmsPort;
    private final Set<Integer> mAccessCodes = ConcurrentHashMap.newKeySet();
    private final List<String> mOutput = new ArrayList<>();
    private int mOutputMatched;

    private StandInServer(int webPort, int kmsPort) throws IOException {
        mKmsPort = kmsPort;
        mAccessCodes.add(DEFAULT_ACCESS_CODE);

        mHttp = HttpServer.create(new InetSocketAddress(HOST, webPort), 0);
        mHttp.createContext("/_system/mobileinfo.php", this::mobileInfo);
        mHttp.createContext("/_system/checkkms.php", this::checkKms);
        mHttp.start();
    }

    /** Web, KMS and relay on free ports of 127.0.0.1. */
    public static StandInServer start() throws IOException {
        return new StandInServer(0, 0);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(WEB_PORT, KMS_PORT);
        server.print("stand-in server: web " + server.webUrl() + ", access code " + DEFAULT_ACCESS_CODE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            server.console(line);
        }
        if (line == null) {
            Thread.currentThread().join();  // no console: serve until killed
        }
        server.close();
    }

    public String webUrl() {
        return "http://" + HOST + ":" + mHttp.getAddress().getPort();
    }

    public HttpServer http() {
        return mHttp;
    }

    public void addAccessCode(int accessCode) {
        mAccessCodes.add(accessCode);
    }

    /** One supporter console command, as typed. */
    public void console(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty()) {
            return;
        }
        print("unknown command: " + line.trim());
    }

    /**
     * Waits for the next console line, after the one last matched, that holds fragment, and
     * returns it; fails after millis.
     */
    public synchronized String awaitOutput(String fragment, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        for (int i = mOutputMatched; ; i++) {
            while (i == mOutput.size()) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new AssertionError("the stand-in server printed no line holding \"" + fragment + "\"");
                }
                wait(left);
            }
            if (mOutput.get(i).contains(fragment)) {
                mOutputMatched = i + 1;
                return mOutput.get(i);
            }
        }
    }

    @Override
    public void close() {
        mHttp.stop(0);
    }

    synchronized void print(String line) {
        System.out.println(line);
        mOutput.add(line);
        notifyAll();
    }

    // AnySupportProperties.getMobileInfo: ServerIP/ServerPort name the KMS; versioncode is the
    // manifest's android:versionCode, so the main-app version check passes; the add-on list names
    // the makers whose add-on app KNORemoteSDK knows.
    private void mobileInfo(HttpExchange exchange) throws IOException {
        print("web: mobileinfo");
        reply(exchange, 200, "{\"mobile\":[{\"supportedList\":["
                + "{\"Manufacturer\":\"samsung\",\"PackageName\":\"net.jallanor.anysupport.addon\",\"VersionCode\":1,\"addonForceUpdate\":0},"
                + "{\"Manufacturer\":\"LGE\",\"PackageName\":\"net.jallanor.anysupport.addon.LG\",\"VersionCode\":1,\"addonForceUpdate\":0}],"
                + "\"ServerIP\":\"" + HOST + "\",\"ServerPort\":" + mKmsPort + ",\"versioncode\":1,\"mainForceUpdate\":0}]}");
    }

    private void checkKms(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        int accessCode = -1;
        try {
            accessCode = Integer.parseInt(query.substring(query.indexOf("accesscode=") + "accesscode=".length()));
        } catch (RuntimeException e) {
            // no number: refused below
        }
        boolean known = mAccessCodes.contains(accessCode);
        print("web: checkkms accesscode=" + accessCode + (known ? " -> KMS " + HOST : " -> refused"));
        reply(exchange, known ? 200 : 404, known ? HOST : "");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
