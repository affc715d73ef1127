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
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final NativeAnySupport nativeAnySupport = new NativeAnySupport(context);

    @Before
    public void listen() {
        NativePartTranceiver tranceiver = new NativePartTranceiver();
        tranceiver.SetNativePartSessionEventListener(record(NativePartSessionEventListener.class));
        tranceiver.SetNativePartTextChatEventListener(record(NativePartTextChatEventListener.class));
        NativeAnySupport.setNativePartEventListener(tranceiver);
    }

    @Test
    public void sessionCarriesTheSupporterAndThePhone() throws Exception {
        try (StandInServer server = StandInServer.start()) {
            properties.setServerUrl(context, server.webUrl());
            properties.getMobileInfo(context);
            properties.getKmsAddr(context, StandInServer.DEFAULT_ACCESS_CODE);
            KMSConnection kms = new KMSConnection(context);
            kms.connectToKMS(StandInServer.DEFAULT_ACCESS_CODE, false);
            server.setRights(0x0C);

            assertTrue(nativeAnySupport.start(parameter(properties.mAp2pPort, properties.mConnectionType)));
            awaitEvent("onConnected[12]");
            assertTrue(nativeAnySupport.isRunning());

            server.console("chat hello");
            awaitEvent("onTextChat[0, hello]");
            NativePartPacket packet = new NativePartPacket(NativePartPacket.TOALLAGENTID);
            packet.setChatPacket("hi there", (byte) 0);
            nativeAnySupport.sendDataToNativePart(packet);
            server.awaitOutput("phone: chat hi there", 5000);

            server.console("disconnect");
            awaitEvent("onDisconnected");
            assertFalse(nativeAnySupport.isRunning());
            kms.stop();
        }
    }

    @Test
    public void unreachableRelayIsAConnectFailure() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        assertTrue(nativeAnySupport.start(parameter(port, 443)));
        awaitEvent("onConnectFail");
        assertFalse(nativeAnySupport.isConnecting());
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
        return listener.cast(Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[] { listener },
                (proxy, method, args) -> {
                    events.add(method.getName() + (args == null ? "" : List.of(args)));
                    return null;
                }));
    }

    private void awaitEvent(String event) throws InterruptedException {
        for (int i = 0; i < 100 && !events.contains(event); i++) {
            Thread.sleep(50);
        }
        assertEquals(event, events.contains(event) ? event : events.toString());
    }
}
