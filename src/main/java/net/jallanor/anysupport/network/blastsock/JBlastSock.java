/*
 * Carries a single TCP connection, accepted on a local port or opened to a host, and can switch
 * its traffic to AES encryption after an RSA key exchange run by CryptInit. Until isCrypto turns
 * true, every read and write passes bytes straight through. Once it is true, the writeFully
 * variants, writeEventFully, writeKeyFully and write(buffer, len) send a 4-byte little-endian
 * length followed by ciphertext, and readFully parses those frames, decrypts them into m_byteBuf
 * and hands out exactly the requested byte count; the other helpers except readUnCrypt encrypt or
 * decrypt each value alone, with no length. CryptInit must run after construction and before
 * encrypted traffic, with one peer creating the key and the other receiving it.
 */
package net.jallanor.anysupport.network.blastsock;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.util.AnySupportLog;

public class JBlastSock {
    private static String TAG = "BlastSock";
    /**
     * lengthHeader, sliceLengthHeader and eventLengthHeader each belong to one write method and
     * are filled only while holding the os lock, so concurrent callers of the same method cannot
     * mix up a header.
     */
    byte[] lengthHeader = new byte[4];
    byte[] sliceLengthHeader = new byte[4];
    byte[] eventLengthHeader = new byte[4];
    byte[] bufIntTmp3 = new byte[4];
    /**
     * Receive scratch for readFully; it is reallocated to exactly each frame's size because the
     * whole array is passed to AesDecrypt.
     */
    byte[] byteArray = new byte[1024 * 8];
    byte[] msgInt = new byte[4];
    /**
     * Sets both the input buffer size and m_byteBuf's capacity, so in readFully a decrypted frame
     * only fits while the bytes already queued plus the frame stay within 8192; otherwise EnQueue
     * throws IOException. checkBuffer later replaces m_byteBuf's storage with a larger one.
     */
    private static final int MAX_SOCKET_SIZE = 8192;
    // largest block a JallanorByteBuffer can ever hold (its MAX_BUFFER_SIZE)
    private static final int MAX_RECV_SIZE = 54576;
    boolean FLAG_DISCONNECT = false;
    boolean FLAG_DISCONNECT2 = false;
    private ServerSocket serverSock;
    private Socket sock;
    private DataInputStream is;
    private OutputStream os;
    private JallanorByteBuffer m_byteBuf;
    private String PriIP;
    private JallanorCrypto crypto;
    /**
     * Chooses between the framed, encrypted path and the plain path for every read and write; it
     * starts false and becomes true only after a successful key exchange, and both peers must
     * switch together.
     */
    private boolean isCrypto;

    public enum CRYPTO_COMMAND {
        BLASTSOCK_CRYPT_CREATEAESKEY, BLASTSOCK_CRYPT_RECVAESKEY, BLASTSOCK_CRYPT, BLASTSOCK_NO_CRYPT
    }

    /**
     * A null socket returns at once with every stream, crypto and buffer field left null, and
     * isConnected then reports false. Unlike the other constructors, this one does not change
     * TCP_NODELAY.
     */
    public JBlastSock(Socket sock) throws Exception {
        if (sock == null) {
            return;
        }
        crypto = new JallanorCrypto();
        this.sock = sock;
        isCrypto = false;
        is = new DataInputStream(new BufferedInputStream(sock.getInputStream(),
                MAX_SOCKET_SIZE));
        os = sock.getOutputStream();
        m_byteBuf = new JallanorByteBuffer(MAX_SOCKET_SIZE);

    }

    /**
     * Blocks in accept until one client connects; the listening socket is closed in finally, so
     * each instance serves exactly one connection and the port is released even if accept throws.
     */
    public JBlastSock(int nPort) throws Exception {
        crypto = new JallanorCrypto();
        isCrypto = false;

        serverSock = new ServerSocket(nPort);
        serverSock.setReuseAddress(true);
        try {
            sock = serverSock.accept();
        } finally {
            serverSock.close();
            serverSock = null;
        }
        sock.setTcpNoDelay(true);
        is = new DataInputStream(new BufferedInputStream(sock.getInputStream(),
                MAX_SOCKET_SIZE));
        os = sock.getOutputStream();
        m_byteBuf = new JallanorByteBuffer(MAX_SOCKET_SIZE);
    }

    public JBlastSock(int nPort, int timeout) throws Exception {
        crypto = new JallanorCrypto();
        isCrypto = false;

        serverSock = new ServerSocket(nPort);
        serverSock.setReuseAddress(true);
        // The timeout, in milliseconds, applies only to accept; when no client arrives in time,
        // SocketTimeoutException leaves the constructor.
        serverSock.setSoTimeout(timeout);
        try {
            sock = serverSock.accept();
        } finally {
            serverSock.close();
            serverSock = null;
        }
        sock.setTcpNoDelay(true);
        is = new DataInputStream(new BufferedInputStream(sock.getInputStream(),
                MAX_SOCKET_SIZE));
        os = sock.getOutputStream();
        m_byteBuf = new JallanorByteBuffer(MAX_SOCKET_SIZE);
    }

    public JBlastSock(String strIp, int nPort) throws Exception {
        crypto = new JallanorCrypto();
        isCrypto = false;

        sock = new Socket();
        // Connects with a 3000 ms limit; unlike the timeout overload, this one also enables TCP
        // keep-alive.
        sock.connect(new InetSocketAddress(strIp, nPort), 3000);

        sock.setTcpNoDelay(true);
        is = new DataInputStream(new BufferedInputStream(sock.getInputStream(),
                MAX_SOCKET_SIZE));
        os = sock.getOutputStream();
        PriIP = sock.getLocalAddress().getHostAddress();
        m_byteBuf = new JallanorByteBuffer(MAX_SOCKET_SIZE);
        PriIP = sock.getLocalAddress().getHostAddress();
        sock.setKeepAlive(true);
    }

    public JBlastSock(String strIp, int nPort, int timeout) throws Exception {
        crypto = new JallanorCrypto();
        isCrypto = false;
        sock = new Socket();
        sock.connect(new InetSocketAddress(strIp, nPort), timeout);
        sock.setTcpNoDelay(true);
        is = new DataInputStream(new BufferedInputStream(sock.getInputStream(),
                MAX_SOCKET_SIZE));
        os = sock.getOutputStream();
        PriIP = sock.getLocalAddress().getHostAddress();
        m_byteBuf = new JallanorByteBuffer(MAX_SOCKET_SIZE);
        PriIP = sock.getLocalAddress().getHostAddress();
    }

    // crypto Protocol
    public boolean CryptInit(JBlastSock.CRYPTO_COMMAND COMMAND) {
        // When the global mUseCrypt setting is off, encryption stays off and true is returned
        // whatever the command, so both peers need the same setting. Otherwise CREATEAESKEY and
        // RECVAESKEY run the two halves of the key exchange, CRYPT leaves isCrypto as it is, and
        // NO_CRYPT turns it off. Any exception, including the NullPointerException a null command
        // raises in the switch, closes the socket and returns false.
        boolean bReturn = false;
        AnySupportProperties anySupportProperties = AnySupportProperties.getInstance();
        AnySupportLog.v(TAG, "CryptInit mUseCrypt" + anySupportProperties.mUseCrypt);
        if( anySupportProperties.mUseCrypt == false )
        {
            isCrypto = false;
            return true;
        }

        try {

            switch (COMMAND) {
                case BLASTSOCK_CRYPT_CREATEAESKEY:
                    bReturn = CryptCreateAESKey();
                    break;
                case BLASTSOCK_CRYPT_RECVAESKEY:
                    bReturn = CryptRecvAESKey();
                    break;
                case BLASTSOCK_CRYPT:
                    bReturn = true;
                    break;
                case BLASTSOCK_NO_CRYPT:
                    isCrypto = false;
                    bReturn = true;
                    break;
                default:
                    close();
                    return false;

            }

        } catch (Exception e) {
            AnySupportLog.v(TAG, "CryptInit Exception : " + e.toString());
            close();
        }

        return bReturn;
    }

    /**
     * Key-creating side: reads the peer's RSA public key, RSA-encrypts this side's AES key with
     * it, sends the result and then switches to encryption with that same AES key.
     */
    private boolean CryptCreateAESKey() throws Exception {
        String strRsaPub;
        String secret_aesKey;

        // fixed-size key exchange: peer's RSA public key, then the RSA-encrypted AES key
        byte[] rsa_pub = new byte[321];

        // Exactly 321 bytes are read, which matches what CryptRecvAESKey sends when its public key
        // text is 320 characters plus the trailing space it appends.
        is.readFully(rsa_pub);
        strRsaPub = new String(rsa_pub);

        secret_aesKey = crypto.RsaEncrypt(strRsaPub, crypto.getAesKey());

        // The reply is a fixed 257-byte block: the RSA output is copied to the front, the rest
        // stays zero and the last byte is forced to 0. Output longer than 257 bytes makes
        // arraycopy throw, which CryptInit turns into close and false.
        byte[] byte_aesKey = new byte[257];
        System.arraycopy(secret_aesKey.getBytes(), 0, byte_aesKey, 0,
                secret_aesKey.getBytes().length);
        byte_aesKey[256] = 0;

        os.write(byte_aesKey);
        os.flush();

        crypto.setAesKey(crypto.getAesKey());

        isCrypto = true;
        return true;
    }

    /**
     * Key-receiving side: sends its RSA public key, waits for the 257-byte block from
     * CryptCreateAESKey, and RSA-decrypts it with its private key to get the shared AES key.
     */
    private boolean CryptRecvAESKey() throws Exception {
        byte[] rsa_pub;

        String aesKey = "";
        byte[] byte_aesKey = new byte[257];

        // An RSA key pair is generated only if the current public key text is shorter than 320
        // characters.
        if( crypto.GetRSAPublicKey().length() < 320 )
        {
            crypto.RSA_Init();
        }

        String rsaPubKey = crypto.GetRSAPublicKey() + " ";
        rsa_pub = rsaPubKey.getBytes();

        AnySupportLog.e(TAG,
                "RSADecryptString rsaPubKey : " + rsaPubKey);
        AnySupportLog.e(TAG,
                "RSADecryptString rsa_pub.length : " + rsa_pub.length);

        os.write(rsa_pub);
        os.flush();

        is.readFully(byte_aesKey);
        aesKey = new String(byte_aesKey);

        if (aesKey.startsWith("30819D")) {
            AnySupportLog.e(TAG, "Wrong Aes Key received : " + aesKey);
            close();
            return false;
        } else {
            aesKey = crypto.RsaDecrypt(crypto.GetRSAPrivateKey(), aesKey);

            crypto.setAesKey(aesKey);

            isCrypto = true;

        }
        return true;
    }

    /**
     * Never throws; shutdown and close errors are only logged. finally closes and clears sock even
     * when a shutdown call fails, and a second call only logs because both sockets are already
     * null.
     */
    public void close() {
        AnySupportLog.i(TAG, "##### close START #####");

        try {
            if (serverSock != null) {
                serverSock.close();
                serverSock = null;
            }

            if( sock != null)
            {
                try {
                    sock.shutdownInput();
                    sock.shutdownOutput();
                } finally {
                    sock.close();
                    sock = null;
                }
            }
        } catch (Exception e) {
            AnySupportLog.v(TAG, "close Exception : " + e.toString());
        }
        AnySupportLog.i(TAG, "##### close END #####");
    }

    /**
     * Encrypted mode sends the ciphertext with no length header, so it pairs with read(data) on a
     * peer that already knows the size, not with readFully.
     */
    public synchronized void write(byte[] buffer) throws IOException {

        if (isCrypto) {

            synchronized (os) {
                os.write(crypto.AesEncrypt(buffer));
                os.flush();
            }

        } else {
            os.write(buffer);
            os.flush();
        }

    }

    /**
     * len only fills the header; the body is always the whole buffer, and the plain path ignores
     * len. Header bytes are little-endian: len 300 (0x12C) goes out as 0x2C, 0x01, 0x00, 0x00, the
     * order readFully decodes.
     */
    public synchronized void write(byte[] buffer, int len) throws IOException {

        if (isCrypto) {

            byte[] bufNum = new byte[4];

            bufNum[3] = (byte) ((len >> 24) & 0xff);
            bufNum[2] = (byte) ((len >> 16) & 0xff);
            bufNum[1] = (byte) ((len >> 8) & 0xff);
            bufNum[0] = (byte) (len & 0xff);

            synchronized (os) {
                os.write(bufNum);
                os.flush();

                os.write(crypto.AesEncrypt(buffer));
                os.flush();
            }

        } else {
            os.write(buffer);
            os.flush();
        }
    }

    /**
     * Sends one frame that readFully on the peer can parse. It is not synchronized on this object;
     * the os lock alone keeps the shared lengthHeader and its frame together.
     */
    public void writeFully(byte[] buffer) throws IOException {

        if (isCrypto) {
            int num = buffer.length;

            synchronized (os) {
                lengthHeader[3] = (byte) ((num >> 24) & 0xff);
                lengthHeader[2] = (byte) ((num >> 16) & 0xff);
                lengthHeader[1] = (byte) ((num >> 8) & 0xff);
                lengthHeader[0] = (byte) (num & 0xff);

                os.write(lengthHeader);
                os.flush();
                os.write(crypto.AesEncrypt(buffer));
                os.flush();
            }

        } else {
            os.write(buffer);
            os.flush();
        }

    }

    public void writeFully(byte[] buffer, int offset, int len)
            throws IOException {
        if (isCrypto) {
            synchronized (os) {
                sliceLengthHeader[3] = (byte) ((len >> 24) & 0xff);
                sliceLengthHeader[2] = (byte) ((len >> 16) & 0xff);
                sliceLengthHeader[1] = (byte) ((len >> 8) & 0xff);
                sliceLengthHeader[0] = (byte) (len & 0xff);
                os.write(sliceLengthHeader);
                os.flush();
                // copyOfRange throws when offset is past the end and zero-fills when offset + len
                // runs past it, whereas the plain path's os.write throws IndexOutOfBoundsException
                // in that case.
                byte[] bs = crypto.AesEncrypt(Arrays.copyOfRange(buffer, offset, offset + len));
                os.write(bs);
                os.flush();
            }

        } else {
            os.write(buffer, offset, len);
            os.flush();
        }
    }

    public void writeEventFully(byte[] buffer) throws IOException {
        if (isCrypto) {

            int num = buffer.length;

            synchronized (os) {
                eventLengthHeader[3] = (byte) ((num >> 24) & 0xff);
                eventLengthHeader[2] = (byte) ((num >> 16) & 0xff);
                eventLengthHeader[1] = (byte) ((num >> 8) & 0xff);
                eventLengthHeader[0] = (byte) (num & 0xff);

                os.write(eventLengthHeader);
                os.flush();
                os.write(crypto.AesEncrypt(buffer));
                os.flush();
            }

        } else {
            os.write(buffer);
            os.flush();
        }

    }

    /**
     * Always sends exactly 8 bytes starting at offset, and buflen is not read. The header is fixed
     * at 8, only the first 8 bytes of the encrypted result are written, and encryption happens
     * before taking the os lock.
     */
    public void writeKeyFully(byte[] buffer, int offset, int buflen)
            throws IOException {
        if (isCrypto) {

            byte[] keyLengthHeader = new byte[4];
            int num = 8;
            keyLengthHeader[3] = (byte) ((num >> 24) & 0xff);
            keyLengthHeader[2] = (byte) ((num >> 16) & 0xff);
            keyLengthHeader[1] = (byte) ((num >> 8) & 0xff);
            keyLengthHeader[0] = (byte) (num & 0xff);
            byte[] encryptedKey = crypto.AesEncrypt(Arrays.copyOfRange(buffer, offset, offset + num));
            synchronized (os) {
                os.write(keyLengthHeader);
                os.flush();
                os.write(encryptedKey, 0, num);
                os.flush();
            }

        } else {
            int num = 8;
            os.write(buffer, offset, num);
            os.flush();
        }

    }

    public synchronized void writeByte(byte _msg) {
        byte[] msg = new byte[1];
        try {
            msg[0] = _msg;
            if (isCrypto) {
                synchronized (os) {
                    os.write(crypto.AesEncrypt(msg));
                    os.flush();
                }

            } else {
                os.write(msg);
                os.flush();
            }
        } catch (Exception e) {
            AnySupportLog.e(TAG, "writeShort " + e.toString());
        }

    }

    public synchronized void writeShort(short _msg) {
        byte[] msg = new byte[2];
        // Little-endian: 0x1234 is sent as 0x34, then 0x12.
        byte low = (byte) (_msg & 0xFF);
        try {
            msg[0] = low;
            msg[1] = (byte) ((_msg >> 8) & 0xFF);
            if (isCrypto) {
                synchronized (os) {
                    os.write(crypto.AesEncrypt(msg));
                    os.flush();
                }

            } else {
                os.write(msg);
                os.flush();
            }
        } catch (Exception e) {
            AnySupportLog.e(TAG, "writeShort " + e.toString());
        }

    }

    /**
     * Combines the two bytes with msg[1] as the high byte, so 0x34, 0x12 gives 0x1234. The
     * starting 0xffff is pushed above bit 15 by the two 8-bit shifts and dropped by the short
     * cast, so values from 0x8000 up come back negative.
     */
    public short readUnsignedShort() throws IOException {
        int i;
        byte[] msg = new byte[2];
        short dword = (short) 0xffff;
        if (isCrypto) {
            is.readFully(msg);
            msg = crypto.AesDecrypt(msg);
            for (i = 1; i >= 0; --i) {
                dword = (short) ((dword << 8) + (msg[i] & 0xFF));
            }
            return dword;
        } else {
            is.readFully(msg);
            for (i = 1; i >= 0; --i) {
                dword = (short) ((dword << 8) + (msg[i] & 0xFF));
            }
            return dword;
        }

    }

    /**
     * In encrypted mode the returned array is the one AesDecrypt produced, so the result must be
     * read from the return value.
     */
    public byte[] read(byte[] data) throws IOException {

        if (isCrypto) {
            is.readFully(data);
            data = crypto.AesDecrypt(data);
        } else {
            is.readFully(data);
        }
        return data;
    }

    public byte[] readUnCrypt(byte[] data) throws IOException {
        if (isCrypto) {
            is.readFully(data);
        } else {
            is.readFully(data);
        }
        return data;
    }

    /**
     * Little-endian, with msg[3] most significant: bytes 0x2C, 0x01, 0x00, 0x00 give 300.
     * Encrypted mode decrypts a bare 4-byte value with no length header.
     */
    public int readInt() throws IOException {
        int i, nNum = 0;
        byte[] msg = new byte[4];

        if (isCrypto) {
            is.readFully(msg);
            msg = crypto.AesDecrypt(msg);
            for (i = 3; i >= 0; --i) {
                nNum = (nNum << 8) + (msg[i] & 0xFF);
            }
            return nNum;
        } else {
            is.readFully(msg);
            for (i = 3; i >= 0; --i) {
                nNum = (nNum << 8) + (msg[i] & 0xFF);
            }
            return nNum;
        }

    }

    // 기존 readFully에서 Crypto가 일어날경우....
    // 4byte를 길이로하여 readFully를함..이후 이길이만큼다시 read 하기위함

    public synchronized void readFully(byte[] buffer) throws IOException {
        // Plain mode reads straight into buffer. Encrypted mode keeps reading frames until
        // m_byteBuf holds at least buffer.length bytes, then takes exactly that many, and spare
        // bytes stay queued for the next call. Example: asking for 10 bytes when a 16-byte frame
        // arrives queues 16, returns 10 and leaves 6.
        int i, size = 0;
        byte[] temp;
        if (!isCrypto) {
            is.readFully(buffer);
            AnySupportLog.i(TAG, "is readFully");
            return;
        }

        while (buffer.length > m_byteBuf.getQueuedSize()) {
            size = 0;
            is.readFully(msgInt);
            for (i = 3; i >= 0; --i) {
                size = (size << 8) + (msgInt[i] & 0xFF);
            }
            // A zero or negative length is treated as the peer having disconnected.
            if (size <= 0) {

                throw new IOException("[ERRO] It's Disconnected with HOST");

            }
            if (size > MAX_RECV_SIZE) {
                throw new IOException("[ERRO] Invalid block size : " + size);
            }

            if (byteArray.length != size) {
                byteArray = new byte[size];
            }

            is.readFully(byteArray, 0, size);
            temp = crypto.AesDecrypt(byteArray);
            m_byteBuf.EnQueue(temp, size);
        }
        m_byteBuf.DeQueue(buffer, buffer.length);

        return;

    }

    public void checkBuffer() {
        // Drops any queued decrypted bytes and, through clearBuffer, enlarges m_byteBuf to 54576
        // bytes.
        m_byteBuf.clearBuffer();

    }

    /**
     * Big-endian, most significant byte first, unlike readInt and the frame headers; encrypted
     * mode sends the 4 bytes as a bare ciphertext.
     */
    public synchronized void write(int num) throws IOException {
        byte[] bufNum = new byte[4];

        bufNum[0] = (byte) ((num >> 24) & 0xff);
        bufNum[1] = (byte) ((num >> 16) & 0xff);
        bufNum[2] = (byte) ((num >> 8) & 0xff);
        bufNum[3] = (byte) (num & 0xff);

        if (isCrypto) {
            synchronized (os) {
                os.write(crypto.AesEncrypt(bufNum));
                os.flush();
            }
        } else {
            os.write(bufNum);
            os.flush();
        }

    }

    public synchronized byte readUnsignedByte() throws IOException {
        byte[] msg = new byte[1];
        if (isCrypto) {
            is.readFully(msg);
            AnySupportLog.i(TAG, "msg " + msg[0]);
            msg = crypto.AesDecrypt(msg);
        } else {
            is.readFully(msg);
        }

        return msg[0];
    }

    /**
     * Returns false after close, since close clears sock. Socket.isConnected only says the socket
     * was once connected, so a peer that went away still reads as true.
     */
    public boolean isConnected() {
        if (sock == null) {
            return false;
        } else {
            if (sock.isConnected()) {
                return true;
            } else {
                return false;
            }

        }
    }

    public String getPriIP() {
        return PriIP;
    }

    public String getPeerIP() {
        if (sock == null) {
            return "";
        } else {
            if (!sock.isConnected()) {
                return "";
            }

            return ((InetSocketAddress) sock.getRemoteSocketAddress())
                    .getAddress().toString().replace("/", "");
        }

    }

    public String getMACAddr() {
        String macAddr = "0.0.0.0";

        try {
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(sock
                    .getLocalAddress());
            byte[] mac = networkInterface.getHardwareAddress();

            StringBuilder builder = new StringBuilder();
            if (mac != null) {
                for (int j = 0; j < mac.length; j++) {
                    builder.append(String.format("%02X%s:", mac[j], ""));
                }

                // drop the trailing ':'
                if (builder.length() > 0)
                    builder.deleteCharAt(builder.length() - 1);

                macAddr = builder.toString();
            }
        } catch (SocketException e) {

        }
        return macAddr;
    }

    /**
     * Sets the read timeout in milliseconds; later blocking reads throw SocketTimeoutException
     * when it expires, and 0 means wait forever. Errors, including a null sock, are only logged.
     */
    public synchronized void SetTimeout(int milsec) {
        try {
            sock.setSoTimeout(milsec);
        } catch (Exception e) {
            AnySupportLog.v(TAG, e.toString());
        }
    }

    public void SetKeepAlive() {
        try {
            if (sock.getKeepAlive() == false)
                sock.setKeepAlive(true);
        } catch (Exception e) {
            AnySupportLog.v(TAG, e.toString());
        }
    }

}
