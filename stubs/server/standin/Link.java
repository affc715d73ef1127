// Stand-in (part of StandInServer): the relay's end of one JBlastSock connection.
package standin;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

import net.jallanor.anysupport.network.ByteUtil;
import net.jallanor.anysupport.network.blastsock.JallanorCrypto;

/**
 * Part of the stand-in server (see StandInServer): the server's end of one of the app's
 * JBlastSock connections, on the same wire format, with the project's own JallanorCrypto (no
 * Android logging, so it also runs outside Robolectric). The app always takes the RECVAESKEY
 * side (R.string.crypt is "use"), so this end creates the AES key. Each method names the
 * JBlastSock method whose writes or reads it matches.
 */
public class Link implements Closeable {
    // the app's JBlastSock queues decrypted blocks in 8192 bytes, so blocks stay at half of it
    static final int MAX_BLOCK = 4096;

    private final Socket mSocket;
    private final DataInputStream mIn;
    private final OutputStream mOut;
    private final JallanorCrypto mCrypto;
    private byte[] mQueued = new byte[0];

    Link(Socket socket) throws Exception {
        mSocket = socket;
        mIn = new DataInputStream(socket.getInputStream());
        mOut = socket.getOutputStream();
        mCrypto = new JallanorCrypto();
    }

    /** CryptCreateAESKey, answering the app's CryptRecvAESKey: its 321-byte RSA key in, the AES key out. */
    void createAesKey() throws Exception {
        byte[] rsaPub = new byte[321];
        mIn.readFully(rsaPub);
        byte[] aesKey = new byte[257];
        byte[] secret = mCrypto.RsaEncrypt(new String(rsaPub), mCrypto.getAesKey()).getBytes();
        System.arraycopy(secret, 0, aesKey, 0, secret.length);
        mOut.write(aesKey);
        mOut.flush();
    }

    /** write(byte[]) / read(byte[]): one fixed-size record, encrypted on its own. */
    public synchronized void write(byte[] record) throws IOException {
        mOut.write(mCrypto.AesEncrypt(record));
        mOut.flush();
    }

    public byte[] read(int length) throws IOException {
        byte[] record = new byte[length];
        mIn.readFully(record);
        return mCrypto.AesDecrypt(record);
    }

    /** readFully(byte[]): little-endian block length, then the encrypted block. */
    public synchronized void writeFully(byte[] data) throws IOException {
        for (int off = 0; off < data.length; off += MAX_BLOCK) {
            byte[] block = Arrays.copyOfRange(data, off, Math.min(data.length, off + MAX_BLOCK));
            byte[] length = new byte[4];
            ByteUtil.putIntLittleEndian(length, 0, block.length);
            mOut.write(length);
            mOut.write(mCrypto.AesEncrypt(block));
        }
        mOut.flush();
    }

    /** writeFully(byte[]): as many bytes as asked, from the blocks that arrive. */
    public byte[] readFully(int length) throws IOException {
        while (mQueued.length < length) {
            byte[] size = new byte[4];
            mIn.readFully(size);
            byte[] block = new byte[ByteUtil.getIntLittleEndian(size, 0)];
            mIn.readFully(block);
            byte[] plain = mCrypto.AesDecrypt(block);
            byte[] queued = Arrays.copyOf(mQueued, mQueued.length + plain.length);
            System.arraycopy(plain, 0, queued, mQueued.length, plain.length);
            mQueued = queued;
        }
        byte[] data = Arrays.copyOf(mQueued, length);
        mQueued = Arrays.copyOfRange(mQueued, length, mQueued.length);
        return data;
    }

    @Override
    public void close() {
        try {
            mSocket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
