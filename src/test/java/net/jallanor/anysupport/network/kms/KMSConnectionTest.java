/*
 * Walks the KMS part of a connection against a StandInServer: the properties fetch the mobile
 * info, check the app version and look up the KMS address for the default access code, then
 * KMSConnection connects with that code. A successful connect must leave the relay address, server
 * number, connection type and connected code in AnySupportProperties, matching the relay line the
 * server prints; stop() then ends the session on the server.
 */
package net.jallanor.anysupport.network.kms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import net.jallanor.anysupport.core.AnySupportProperties;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KMSConnectionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The singleton as it is; unlike SessionTest, this class does not reset it.
     */
    private final AnySupportProperties properties = AnySupportProperties.getInstance();
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        properties.setServerUrl(context, server.webUrl());
    }

    @After
    public void closeServer() {
        server.close();
    }

    @Test
    public void accessCodeLeadsThroughTheKmsToTheRelay() throws Exception {
        assertTrue(properties.getMobileInfo(context));
        assertTrue(properties.checkMainAppVersion(context));
        assertTrue(properties.getKmsAddr(context, StandInServer.DEFAULT_ACCESS_CODE));

        KMSConnection kms = new KMSConnection(context);
        assertEquals(KMSConnection.ConnectionOK, kms.connectToKMS(StandInServer.DEFAULT_ACCESS_CODE, false));
        String relay = server.awaitOutput("kms: relay", 5000);
        // The server's relay line has to name the port and server number the phone stored; the
        // line itself is the assertion message if not.
        assertTrue(relay, relay.contains("127.0.0.1:" + properties.mAp2pPort + ", server " + properties.mServerNum));
        assertEquals("127.0.0.1", properties.mAp2pIP);
        assertEquals(StandInServer.SERVER_NUM, properties.mServerNum);
        assertEquals(443, properties.mConnectionType);
        assertEquals(StandInServer.DEFAULT_ACCESS_CODE, properties.mConnectedShortKey);

        kms.stop();
        server.awaitOutput("kms: session ended", 5000);
    }
}
