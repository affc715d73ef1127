/*
 * Runs NativeAnySupport against a local StandInServer and checks which listener callbacks reach
 * the NativePartTranceiver. Before each test, every listener on the tranceiver is a dynamic proxy
 * that appends the callback's name and arguments to one shared events list. The tests then wait on
 * that list or compare it. The session test goes through the KMS handshake, start, chat in both
 * directions and a console disconnect. The second test points the relay at a port nobody listens
 * on. The third feeds raw messages straight into the tranceiver.
 */
package net.jallanor.anysupport.Native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.network.ByteUtil;
import net.jallanor.anysupport.network.NativePartAddOptionEventListener;
import net.jallanor.anysupport.network.NativePartSessionEventListener;
import net.jallanor.anysupport.network.NativePartTextChatEventListener;
import net.jallanor.anysupport.network.NativePartTranceiver;
import net.jallanor.anysupport.network.kms.KMSConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NativeAnySupportTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AnySupportProperties properties = AnySupportProperties.getInstance();
    /**
     * A copy-on-write list, because proxy callbacks can arrive on the native part's threads while
     * the test thread polls contains in awaitEvent.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final NativeAnySupport nativeAnySupport = new NativeAnySupport(context);
    private final NativePartTranceiver tranceiver = new NativePartTranceiver();

    @Before
    public void listen() {
        // All three listeners share the same events list, so one list records session, chat and
        // add-option callbacks in the order they fire.
        tranceiver.SetNativePartSessionEventListener(record(NativePartSessionEventListener.class));
        tranceiver.SetNativePartTextChatEventListener(record(NativePartTextChatEventListener.class));
        tranceiver.SetNativePartAddOptionEventListener(record(NativePartAddOptionEventListener.class));
        // The setter is called on the class, so the tranceiver is set statically rather than on
        // this instance; it is wired only after its listeners are in place.
        NativeAnySupport.setNativePartEventListener(tranceiver);
    }

    @Test
    public void sessionCarriesTheSupporterAndThePhone() throws Exception {
        try (StandInServer server = StandInServer.start()) {
            // The KMS address, the KMS connection and the start parameters all run after the
            // server URL is set, and start takes properties.mAp2pPort and mConnectionType as they
            // stand after these calls.
            properties.setServerUrl(context, server.webUrl());
            properties.getMobileInfo(context);
            properties.getKmsAddr(context, StandInServer.DEFAULT_ACCESS_CODE);
            KMSConnection kms = new KMSConnection(context);
            kms.connectToKMS(StandInServer.DEFAULT_ACCESS_CODE, false);
            // Rights 0x0C are 12 in decimal, which is why the connect event below reads
            // onConnected[12].
            server.setRights(0x0C);

            assertTrue(nativeAnySupport.start(parameter(properties.mAp2pPort, properties.mConnectionType)));
            // Event strings are the method name followed by List.toString of its arguments, so a
            // single int argument 12 gives "onConnected[12]".
            awaitEvent("onConnected[12]");
            assertTrue(nativeAnySupport.isRunning());

            server.console("chat hello");
            awaitEvent("onTextChat[0, hello]");
            // The packet is addressed to every agent; the server prints what it receives prefixed
            // with "phone: ", which awaitOutput matches within 5 seconds.
            NativePartPacket packet = new NativePartPacket(NativePartPacket.TOALLAGENTID);
            packet.setChatPacket("hi there", (byte) 0);
            nativeAnySupport.sendDataToNativePart(packet);
            server.awaitOutput("phone: chat hi there", 5000);

            server.console("disconnect");
            awaitEvent("onDisconnected");
            // isRunning is false once onDisconnected has been seen, so the disconnect ends the
            // running state.
            assertFalse(nativeAnySupport.isRunning());
            kms.stop();
        }
    }

    @Test
    public void unreachableRelayIsAConnectFailure() throws Exception {
        int port;
        // Binding to port 0 gets a free port, and closing the socket straight away leaves nothing
        // listening there, so the connect attempt is refused.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        assertTrue(nativeAnySupport.start(parameter(port, 443)));
        // start still returns true; the failure shows up only later, as the onConnectFail
        // callback.
        awaitEvent("onConnectFail");
        assertFalse(nativeAnySupport.isConnecting());
    }

    /** Chat (11), cut text (12) and a URL push (extension 7) that hold only their NUL terminator. */
    @Test
    public void textsOfOnlyATerminatorArriveEmpty() {
        for (int command : new int[] { 11, 12, 8 }) {
            // Every byte the loop does not set stays zero, so each text consists of only its NUL
            // terminator.
            byte[] message = new byte[11];
            ByteUtil.putShort(message, 0, (short) command);
            // Only command 8 gets byte 2 set, to 7, the extension number from the Javadoc; chat
            // and cut text leave it at zero.
            message[2] = (byte) (command == 8 ? 7 : 0);
            message[3] = (byte) (command == 8 ? 1 : 0);  // the URL push's agent id, little-endian
            ByteUtil.putInt(message, 5, 2);
            tranceiver.onNativePartEventReceived(message);
        }
        // The list is compared right away without waiting, so this relies on
        // onNativePartEventReceived calling the listeners on the calling thread, in the order of
        // the loop.
        assertEquals(List.of("onTextChat[0, ]", "onCutText[]", "onUrlPush[1, ]"), events);
    }

    private NativeThreadParameter parameter(int port, int connectionType) {
        NativeThreadParameter parameter = new NativeThreadParameter();
        parameter.mAp2pIP = "127.0.0.1";
        parameter.mAp2pPort = port;
        parameter.mServerNum = StandInServer.SERVER_NUM;
        parameter.mConnectionType = connectionType;
        return parameter;
    }

    private <T> T record(Class<T> listener) {
        // The proxy returns null for every call, which only suits listener methods that return
        // void or an object; a primitive return would throw on unboxing.
        return listener.cast(Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[] { listener },
                (proxy, method, args) -> {
                    // A callback with no arguments gets null args and so is recorded as its bare
                    // name, e.g. "onDisconnected".
                    events.add(method.getName() + (args == null ? "" : List.of(args)));
                    return null;
                }));
    }

    private void awaitEvent(String event) throws InterruptedException {
        // Polls up to 100 times at 50 ms, so it waits at most about 5 seconds.
        for (int i = 0; i < 100 && !events.contains(event); i++) {
            Thread.sleep(50);
        }
        // On a timeout, the actual value becomes the whole events list, so the failure message
        // shows what did arrive.
        assertEquals(event, events.contains(event) ? event : events.toString());
    }
}
