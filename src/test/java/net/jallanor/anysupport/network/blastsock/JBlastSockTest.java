package net.jallanor.anysupport.network.blastsock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import net.jallanor.anysupport.network.kms.JniRSA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JBlastSockTest {

    @Test
    public void keyExchangeGivesBothEndsTheSameAesKey() throws Exception {
        JniRSA rsa = new JniRSA();
        rsa.initRSAKey();
        assertEquals(320, rsa.getPubkey().length());
        assertTrue(rsa.getPubkey().startsWith("30819D"));
        String cipher = rsa.RSAEncrypt(rsa.getPubkey() + " ", "0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF");
        assertEquals(256, cipher.length());
        assertEquals("0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF", rsa.RSADecrypt(rsa.getPrikey(), cipher + "\0"));

        int port = freePort();
        CompletableFuture<JBlastSock> creator = CompletableFuture.supplyAsync(() -> {
            try {
                JBlastSock sock = new JBlastSock(port);
                assertTrue(sock.CryptInit(JBlastSock.CRYPTO_COMMAND.BLASTSOCK_CRYPT_CREATEAESKEY));
                return sock;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        JBlastSock receiver = null;
        for (int i = 0; receiver == null; i++) {
            try {
                receiver = new JBlastSock("127.0.0.1", port);
            } catch (Exception notYetListening) {
                if (i == 50) {
                    throw notYetListening;
                }
                Thread.sleep(100);
            }
        }
        assertTrue(receiver.CryptInit(JBlastSock.CRYPTO_COMMAND.BLASTSOCK_CRYPT_RECVAESKEY));
        JBlastSock sender = creator.get();

        receiver.writeFully("to the creator".getBytes());
        byte[] got = new byte[14];
        sender.readFully(got);
        assertArrayEquals("to the creator".getBytes(), got);
        sender.writeFully("to the receiver".getBytes());
        got = new byte[15];
        receiver.readFully(got);
        assertArrayEquals("to the receiver".getBytes(), got);
        receiver.close();
        sender.close();
    }

    @Test
    public void aPublicKeyInPlaceOfTheAesKeyIsRefused() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            CompletableFuture.runAsync(() -> {
                try (Socket peer = server.accept()) {
                    byte[] rsaPub = new byte[321];
                    new DataInputStream(peer.getInputStream()).readFully(rsaPub);
                    peer.getOutputStream().write(rsaPub, 0, 257);
                    peer.getInputStream().read();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            JBlastSock receiver = new JBlastSock("127.0.0.1", server.getLocalPort());
            assertFalse(receiver.CryptInit(JBlastSock.CRYPTO_COMMAND.BLASTSOCK_CRYPT_RECVAESKEY));
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }
}
