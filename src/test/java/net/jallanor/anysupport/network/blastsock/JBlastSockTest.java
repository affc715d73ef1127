/*
 * Exercises JBlastSock over loopback sockets: its RSA-based exchange of an AES key, the sending of
 * whole or partial buffers, the receive queue and the timeout on accept. One end is the creator,
 * built listening on a port or from an accepted socket, and calls CryptInit with CREATEAESKEY; the
 * other connects and calls CryptInit with RECVAESKEY. The two calls must run at the same time, so
 * the creator always runs on a CompletableFuture thread. pair() builds such a connected couple,
 * with or without the key exchange, for most tests.
 */
package net.jallanor.anysupport.network.blastsock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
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
        // The public key is a hex string of 320 characters, 160 bytes.
        assertEquals(320, rsa.getPubkey().length());
        assertTrue(rsa.getPubkey().startsWith("30819D"));
        // A round trip through RSAEncrypt and RSADecrypt with one key pair must give back the
        // 64-character input; the ciphertext is 256 hex characters, 128 bytes.
        String cipher = rsa.RSAEncrypt(rsa.getPubkey() + " ", "0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF");
        assertEquals(256, cipher.length());
        assertEquals("0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF", rsa.RSADecrypt(rsa.getPrikey(), cipher + "\0"));

        int port = freePort();
        // The creator's constructor waits for a peer to connect, so it runs on another thread
        // while this one connects.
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
        // The listener may not be up yet: connecting is retried every 100 ms, and the 51st
        // failure, at i == 50, is rethrown.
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
        // get() returns once the creator's side of the key exchange has finished too.
        JBlastSock sender = creator.get();

        // Data is checked in both directions, which only decrypts right if both ends hold the same
        // key; 14 and 15 are the lengths of the two texts.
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
                    // The peer reads 321 bytes from the receiver and answers with the first 257 of
                    // those same bytes where the receiver expects its key.
                    byte[] rsaPub = new byte[321];
                    new DataInputStream(peer.getInputStream()).readFully(rsaPub);
                    peer.getOutputStream().write(rsaPub, 0, 257);
                    // Blocks on a read so the socket stays open while the receiver checks the
                    // reply.
                    peer.getInputStream().read();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            JBlastSock receiver = new JBlastSock("127.0.0.1", server.getLocalPort());
            // CryptInit reports the refusal as false, not as an exception.
            assertFalse(receiver.CryptInit(JBlastSock.CRYPTO_COMMAND.BLASTSOCK_CRYPT_RECVAESKEY));
        }
    }

    /** The creating end is built from an accepted socket. */
    @Test
    public void partOfABufferIsSentAsThatPart() throws Exception {
        byte[] buffer = "..slice..".getBytes();
        // The same check runs with and without encryption.
        for (boolean crypt : new boolean[] { true, false }) {
            JBlastSock[] ends = pair(crypt);
            // Only bytes 2 to 6 of the buffer, "slice", are sent, and the reader asks for exactly
            // 5.
            ends[0].writeFully(buffer, 2, 5);
            byte[] got = new byte[5];
            ends[1].readFully(got);
            assertArrayEquals("slice".getBytes(), got);
            ends[1].writeFully("reply".getBytes());
            ends[0].readFully(got);
            assertArrayEquals("reply".getBytes(), got);
        }
    }

    @Test
    public void queueTakesAFullBlockAndForgetsWhatIsCleared() throws Exception {
        JBlastSock[] ends = pair(true);
        // 8192 bytes is the full block the queue has to take in one piece.
        byte[] full = new byte[8192];
        Arrays.fill(full, (byte) 'f');
        ends[0].writeFully(full);
        byte[] got = new byte[8192];
        ends[1].readFully(got);
        assertArrayEquals(full, got);

        // Two writes of 20 and 10 bytes: reading 10 takes part of the first, checkBuffer drops the
        // 10 still queued, and the next read gets the whole second write.
        ends[0].writeFully("0123456789abcdefghij".getBytes());
        ends[0].writeFully("klmnopqrst".getBytes());
        got = new byte[10];
        ends[1].readFully(got);
        ends[1].checkBuffer();
        ends[1].readFully(got);
        assertArrayEquals("klmnopqrst".getBytes(), got);
    }

    @Test
    public void blockTooBigForTheQueueFailsTheRead() throws Exception {
        JBlastSock[] ends = pair(true);
        // A 10000-byte block, larger than the 8192 the previous test fills, makes the following
        // read throw IOException.
        ends[0].writeFully(new byte[10000]);
        ends[0].writeFully("klmnopqrst".getBytes());
        assertThrows(IOException.class, () -> ends[1].readFully(new byte[10]));
    }

    @Test
    public void concurrentWritesKeepTheirLengths() throws Exception {
        JBlastSock[] ends = pair(true);
        // Writer 0 sends 1-byte 'a' messages and writer 1 sends 7-byte 'b' messages, 300 each, 300
        // * 8 = 2400 bytes in all through the one shared end.
        CompletableFuture<?>[] writers = new CompletableFuture<?>[2];
        for (int w = 0; w < 2; w++) {
            byte[] message = new byte[1 + 6 * w];
            Arrays.fill(message, (byte) ('a' + w));
            writers[w] = CompletableFuture.runAsync(() -> {
                for (int i = 0; i < 300; i++) {
                    try {
                        ends[0].writeFully(message);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
        // A 5-second read timeout bounds the wait for all 2400 bytes.
        ends[1].SetTimeout(5000);
        byte[] got = new byte[300 * 8];
        ends[1].readFully(got);
        CompletableFuture.allOf(writers).get();
        int aCount = 0;
        for (byte b : got) {
            aCount += b == 'a' ? 1 : 0;
        }
        // Counting the 'a' bytes checks that each of writer 0's 300 bytes arrived among the 2400.
        assertEquals(300, aCount);
    }

    @Test
    public void acceptThatTimesOutFreesThePort() throws Exception {
        int port = freePort();
        // With no peer, a 100 ms accept timeout throws SocketTimeoutException; binding the same
        // port right after works only if the listener was closed.
        assertThrows(SocketTimeoutException.class, () -> new JBlastSock(port, 100));
        new ServerSocket(port).close();
    }

    /** A connected creator (built from the accepted socket) and receiver, with or without the AES key exchange. */
    private static JBlastSock[] pair(boolean crypt) throws Exception {
        // The listening socket closes when pair() returns; the accepted and connected sockets stay
        // open in the two ends.
        try (ServerSocket server = new ServerSocket(0)) {
            CompletableFuture<JBlastSock> creator = CompletableFuture.supplyAsync(() -> {
                try {
                    JBlastSock sock = new JBlastSock(server.accept());
                    // When crypt is false the || skips the key exchange and the assertion holds.
                    assertTrue(!crypt || sock.CryptInit(JBlastSock.CRYPTO_COMMAND.BLASTSOCK_CRYPT_CREATEAESKEY));
                    return sock;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            JBlastSock receiver = new JBlastSock("127.0.0.1", server.getLocalPort());
            assertTrue(!crypt || receiver.CryptInit(JBlastSock.CRYPTO_COMMAND.BLASTSOCK_CRYPT_RECVAESKEY));
            return new JBlastSock[] { creator.get(), receiver };
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }
}
