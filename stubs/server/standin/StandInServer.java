// Stand-in for the product's web server, key server (KMS) and relay with a supporter's console.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.jallanor.anysupport.network.ByteUtil;

/**
 * Stand-in for the product's servers, which cannot be had here: the web server that the app asks
 * for its mobile info and for the key server (KMS) of an access code, the KMS that names the
 * relay, and the relay with a supporter's console at its far end; also the second app's REST
 * server ({@link TraRestApi}) and its groups' mesh ({@link Mesh}). One small program that listens
 * on 127.0.0.1 only.
 *
 * <p>Tests: {@code StandInServer s = StandInServer.start()} (free ports), then
 * {@code AnySupportProperties.getInstance().setServerUrl(ctx, s.webUrl())}; {@link #console}
 * types a supporter's command, {@link #awaitOutput} waits for what the console prints. A person:
 * {@code mvn -q test-compile exec:java@standin} (web on 8080, which R.string.default_server_url
 * names), then types the commands that {@link #console} lists; "quit" ends it.
 *
 * <p>Access codes: {@link #DEFAULT_ACCESS_CODE} and those given to {@link #addAccessCode} are
 * known; {@code checkkms.php?accesscode=N} answers the KMS address (the body, as
 * AnySupportProperties.getKmsAddr reads it) for a known code and HTTP 404 with an empty body for
 * any other, so that getKmsAddr returns false.
 *
 * <p>KMS: the exchange of KMSConnection.connectToKMS, handing out this relay, server number
 * {@link #SERVER_NUM} and connection type 443; then it keeps the link until the app ends it.
 *
 * <p>Relay: each link logs in as FileTransfer.CommandThread.connectSocket does for type 443 (key
 * exchange, the 52-byte 0x02BC + server number record, key exchange again). The first link while
 * no session is up is the session (Native.NativeAnySupport): the relay sends CONNECTED with the
 * rights ({@link #setRights}) and prints each message the phone sends. Messages on the session,
 * both ways, are framed by NativeAnySupport: a little-endian int length, then, from the phone, a
 * little-endian int agent id and the NativePartPacket bytes, to the phone the bytes that
 * NativePartTranceiver decodes. Links that log in while a session is up are FileTransfer's
 * command and data sockets: they wait, after the log-in, in {@link #awaitTransferLink}.
 */
public class StandInServer implements Closeable {
    public static final int DEFAULT_ACCESS_CODE = 123456;
    public static final int SERVER_NUM = 1001;
    private static final int WEB_PORT = 8080;
    private static final int KMS_PORT = 8081;
    private static final int RELAY_PORT = 8082;
    private static final int MESH_PORT = 8083;
    private static final String HOST = "127.0.0.1";
    private static final short AGENT_ID = 1;
    // the supporter's commands that send mobile-extension sub-commands: sub-command, int arguments
    private static final Map<String, int[]> EXTENSIONS = Map.of("ft", new int[] { 1, 0 },
            "ps", new int[] { 8, 0 }, "kill", new int[] { 9, 1 }, "sysinfo", new int[] { 10, 0 },
            "qs", new int[] { 22, 3 }, "capture", new int[] { 24, 2 }, "invite", new int[] { 30, 0 },
            "agree", new int[] { 35, 1 });

    private final HttpServer mHttp;
    private final ServerSocket mKms;
    private final ServerSocket mRelay;
    private final Mesh mMesh;
    private final Set<Integer> mAccessCodes = ConcurrentHashMap.newKeySet();
    private final List<Closeable> mOpen = new ArrayList<>();
    private final BlockingQueue<Link> mTransferLinks = new LinkedBlockingQueue<>();
    private final List<String> mOutput = new ArrayList<>();
    private int mOutputMatched;
    private volatile int mRights;
    private volatile Link mSession;
    private final FileTransferConsole mFiles = new FileTransferConsole(this);

    private StandInServer(int webPort, int kmsPort, int relayPort, int meshPort) throws IOException {
        mAccessCodes.add(DEFAULT_ACCESS_CODE);
        InetAddress host = InetAddress.getByName(HOST);
        mKms = new ServerSocket(kmsPort, 50, host);
        mRelay = new ServerSocket(relayPort, 50, host);
        mMesh = new Mesh(this, host, meshPort);
        accept(mKms, this::serveKms);
        accept(mRelay, this::serveRelay);

        mHttp = HttpServer.create(new InetSocketAddress(HOST, webPort), 0);
        mHttp.createContext("/_system/mobileinfo.php", this::mobileInfo);
        mHttp.createContext("/_system/checkkms.php", this::checkKms);
        mHttp.createContext(TraRestApi.PATH, new TraRestApi());
        mHttp.start();
    }

    /** Web, KMS, relay and mesh on free ports of 127.0.0.1. */
    public static StandInServer start() throws IOException {
        return new StandInServer(0, 0, 0, 0);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(WEB_PORT, KMS_PORT, RELAY_PORT, MESH_PORT);
        server.print("stand-in server: web " + server.webUrl() + ", access code " + DEFAULT_ACCESS_CODE + ", mesh " + server.meshAddress());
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

    /** The mesh's host:port, as the second app's setting PREF_MESH_ADDRESS takes it. */
    public String meshAddress() {
        return HOST + ":" + mMesh.port();
    }

    public HttpServer http() {
        return mHttp;
    }

    public void addAccessCode(int accessCode) {
        mAccessCodes.add(accessCode);
    }

    /** The rights bits (mobileSetting) that the next CONNECTED carries. */
    public void setRights(int rights) {
        mRights = rights;
    }

    /** The next FileTransfer socket that logged in to the relay, or null after millis. */
    public Link awaitTransferLink(long millis) throws InterruptedException {
        return mTransferLinks.poll(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * One supporter console command, as typed: chat TEXT, cut TEXT (clipboard), disconnect, drop
     * (the link breaks with no disconnect message),
     * rights N, url ADDRESS, fav ID, text SUB TEXT (remove 18, stop 19 take a package name),
     * ext SUB [INT...], and for ext with int arguments: ft (1), ps (8), kill PID (9),
     * sysinfo (10), qs TYPE SETTING VALUE (22), capture W H (24), invite (30), agree TYPE (35);
     * ft, ls, cd, mkdir, rmdir, rm, rename, put and get as {@link FileTransferConsole} lists them;
     * remote GROUPKEY (a remote-control request to that group's agent, see {@link Mesh}).
     * Numbers may be decimal or 0x-hex.
     */
    public void console(String line) {
        String[] words = line.trim().split("\\s+");
        String rest = line.trim().substring(words[0].length()).trim();
        try {
            if (words[0].isEmpty()) {
                return;
            } else if (words[0].equals("rights")) {
                setRights(Integer.decode(words[1]));
                print("console: rights 0x" + Integer.toHexString(mRights));
                return;
            } else if (words[0].equals("remote")) {
                mMesh.remote(words[1], HOST, mRelay.getLocalPort(), SERVER_NUM);
                return;
            }
            Link session = mSession;
            if (session == null) {
                print("console: no session");
                return;
            }
            byte[] text = rest.getBytes("UTF-16LE");
            if (words[0].equals("chat") || words[0].equals("cut")) {
                byte[] message = new byte[9 + text.length];
                ByteUtil.putShort(message, 0, (short) (words[0].equals("chat") ? 11 : 12));
                ByteUtil.putInt(message, 5, text.length);
                System.arraycopy(text, 0, message, 9, text.length);
                send(session, message);
            } else if (words[0].equals("disconnect")) {
                send(session, new byte[] { 0, 2 });
                session.close();
            } else if (words[0].equals("drop")) {
                session.close();
            } else if (words[0].equals("url")) {
                send(session, extension(7, text));
            } else if (words[0].equals("text")) {
                send(session, extension(Integer.decode(words[1]), rest.substring(words[1].length()).trim().getBytes("UTF-16LE")));
            } else if (words[0].equals("fav")) {
                byte[] id = new byte[2];
                ByteUtil.putShort(id, 0, Integer.decode(words[1]).shortValue());
                send(session, extension(11, id));
            } else if (mFiles.console(words)) {
                return;
            } else if (words[0].equals("ext") || EXTENSIONS.containsKey(words[0])) {
                int first = words[0].equals("ext") ? 2 : 1;
                if (first == 1 && words.length != 1 + EXTENSIONS.get(words[0])[1]) {
                    print("console: " + words[0] + " takes " + EXTENSIONS.get(words[0])[1] + " number(s)");
                    return;
                }
                int sub = first == 2 ? Integer.decode(words[1]) : EXTENSIONS.get(words[0])[0];
                byte[] ints = new byte[4 * (words.length - first)];
                for (int i = first; i < words.length; i++) {
                    ByteUtil.putInt(ints, 4 * (i - first), Integer.decode(words[i]));
                }
                send(session, extension(sub, ints));
            } else {
                print("console: unknown command " + words[0]);
                return;
            }
            print("console: sent " + line.trim());
        } catch (Exception e) {
            print("console: " + words[0] + " failed: " + e);
        }
    }

    // NativePartTranceiver's mobile extension: command 8, sub-command, agent id (little-endian),
    // payload length, payload
    private static byte[] extension(int sub, byte[] payload) {
        byte[] message = new byte[9 + payload.length];
        ByteUtil.putShort(message, 0, (short) 8);
        message[2] = (byte) sub;
        ByteUtil.putShortLittleEndian(message, 3, AGENT_ID);
        ByteUtil.putInt(message, 5, payload.length);
        System.arraycopy(payload, 0, message, 9, payload.length);
        return message;
    }

    private static void send(Link session, byte[] message) throws IOException {
        byte[] frame = new byte[4 + message.length];
        ByteUtil.putIntLittleEndian(frame, 0, message.length);
        System.arraycopy(message, 0, frame, 4, message.length);
        session.writeFully(frame);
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
        synchronized (mOpen) {
            mOpen.add(mMesh::close);
            mOpen.add(mKms);
            mOpen.add(mRelay);
            for (Closeable open : mOpen) {
                try {
                    open.close();
                } catch (IOException e) {
                    // closing anyway
                }
            }
        }
    }

    private interface Serve {
        void serve(Link link) throws Exception;
    }

    private void accept(ServerSocket server, Serve serve) {
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Link link = new Link(server.accept());
                    synchronized (mOpen) {
                        mOpen.add(link);
                    }
                    daemon(() -> {
                        try {
                            serve.serve(link);
                        } catch (Exception e) {
                            print("link closed: " + e);
                            link.close();
                        }
                    });
                } catch (Exception e) {
                    // closed
                }
            }
        });
    }

    static void daemon(Runnable run) {
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        thread.start();
    }

    // KMSConnection.connectToKMS, record by record (little-endian commands)
    private void serveKms(Link kms) throws Exception {
        kms.createAesKey();
        expect(kms.read(2), 200);
        kms.write(record(2, 201));
        expect(kms.read(233), 221);
        kms.write(record(2, 223));
        byte[] login = expect(kms.read(136), 224);
        print("kms: login from " + ByteUtil.getString(login, 2, 16) + " (" + ByteUtil.getString(login, 18, 48) + ")");
        kms.write(record(2, 225));  // read and not checked by the app
        byte[] serverNum = record(52, 235);
        ByteUtil.putIntLittleEndian(serverNum, 2, SERVER_NUM);
        ByteUtil.putShortLittleEndian(serverNum, 6, (short) 1);  // one relay follows
        kms.write(serverNum);
        kms.write(relayRecord(241));
        expect(kms.read(72), 242);
        kms.write(record(52, 251));
        expect(kms.read(68), 421);
        kms.write(record(72, 431));
        expect(kms.read(68), 432);
        kms.write(relayRecord(443));
        print("kms: relay " + HOST + ":" + mRelay.getLocalPort() + ", server " + SERVER_NUM + ", type 443");
        while (ByteUtil.getShortLittleEndian(kms.read(68), 0) != 802) {
            // CTOS ready (451) and the like; 802 ends
        }
        print("kms: session ended");
        kms.close();
    }

    private byte[] relayRecord(int command) {
        byte[] record = record(72, command);
        ByteUtil.stringCopyToByte(HOST, record, 22);
        ByteUtil.putShortLittleEndian(record, 38, (short) mRelay.getLocalPort());
        return record;
    }

    private static byte[] record(int size, int command) {
        byte[] record = new byte[size];
        ByteUtil.putShortLittleEndian(record, 0, (short) command);
        return record;
    }

    private static byte[] expect(byte[] record, int command) throws IOException {
        if (ByteUtil.getShortLittleEndian(record, 0) != command) {
            throw new IOException("expected " + command + ", got " + ByteUtil.getShortLittleEndian(record, 0));
        }
        return record;
    }

    private void serveRelay(Link link) throws Exception {
        link.createAesKey();
        byte[] login = expect(link.read(52), 0x02BC);
        if (ByteUtil.getIntLittleEndian(login, 2) != SERVER_NUM) {
            print("relay: unknown server " + ByteUtil.getIntLittleEndian(login, 2));
            link.close();
            return;
        }
        link.createAesKey();
        synchronized (this) {
            if (mSession != null) {
                mTransferLinks.add(link);
                print("relay: file-transfer link");
                return;
            }
            mSession = link;
        }
        try {
            byte[] connected = new byte[4];
            ByteUtil.putShortLittleEndian(connected, 2, (short) mRights);
            send(link, connected);
            print("relay: phone connected, rights 0x" + Integer.toHexString(mRights));
            while (true) {
                int length = ByteUtil.getIntLittleEndian(link.readFully(4), 0);
                byte[] message = new byte[length];
                for (int off = 0; off < length; off += Link.MAX_BLOCK) {
                    int piece = Math.min(Link.MAX_BLOCK, length - off);
                    System.arraycopy(link.readFully(piece), 0, message, off, piece);
                }
                print("phone: " + describe(Arrays.copyOfRange(message, 4, length)));
            }
        } catch (IOException e) {
            print("relay: session ended");
        } finally {
            synchronized (this) {
                if (mSession == link) {  // not the phone's link that already took its place
                    mSession = null;
                }
            }
            link.close();
        }
    }

    // NativePartPacket: mobile extension (0xC8, command, 0, 0, length, payload), chat (0x0F, type,
    // 0, 0, length, text) and cut text (0x03); texts are UTF-16LE
    private static String describe(byte[] packet) {
        int type = packet[0] & 0xFF;
        if (type == 0x0F) {
            return "chat " + (packet.length == 8 ? "control " + ByteUtil.getInt(packet, 4) : text(packet, 8));
        } else if (type == 0x03) {
            return "cut text " + text(packet, 8);
        } else if (type != 0xC8) {
            return "packet " + readable(packet, 0);
        }
        int command = packet[1];
        switch (command) {
            case 0:
                return "mobile init " + text(packet, 8);
            case 7: case 10: case 14: case 16: case 17:  // a flag (last part / success), then text
                return "ext " + command + " flag " + packet[8] + " " + text(packet, 9);
            case 18:  // quick setting value (menu, last, text) or result (0, result, menu)
                return packet.length == 17 && ByteUtil.getInt(packet, 8) == 0
                        ? "ext 18 quick setting " + ByteUtil.getInt(packet, 13) + " result " + packet[12]
                        : "ext 18 quick setting " + ByteUtil.getInt(packet, 8) + " " + text(packet, 13);
            case 26:
                return "ext 26 system message " + ByteUtil.getInt(packet, 8) + " " + text(packet, 12);
            default:
                return "ext " + command + " " + readable(packet, 8);
        }
    }

    private static String text(byte[] packet, int offset) {
        String text = new String(packet, offset, packet.length - offset, StandardCharsets.UTF_16LE);
        return text.indexOf('\0') < 0 ? text : text.substring(0, text.indexOf('\0'));
    }

    // text when it reads as UTF-16LE text, else the ints (up to 4) or the first bytes in hex
    private static String readable(byte[] packet, int offset) {
        int length = packet.length - offset;
        String text = text(packet, offset);
        if (length % 2 == 0 && !text.isEmpty() && text.chars().allMatch(c -> c >= 0x20 || c == '\n' || c == '\t')) {
            return text;
        } else if (length > 0 && length <= 16 && length % 4 == 0) {
            StringBuilder ints = new StringBuilder();
            for (int i = offset; i < packet.length; i += 4) {
                ints.append(i == offset ? "" : " ").append(ByteUtil.getInt(packet, i));
            }
            return ints.toString();
        }
        StringBuilder hex = new StringBuilder(length + " bytes:");
        for (int i = offset; i < Math.min(packet.length, offset + 32); i++) {
            hex.append(String.format(" %02x", packet[i]));
        }
        return hex.toString();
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
                + "\"ServerIP\":\"" + HOST + "\",\"ServerPort\":" + mKms.getLocalPort() + ",\"versioncode\":1,\"mainForceUpdate\":0}]}");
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
