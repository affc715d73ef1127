package net.jallanor.anysupport.Native;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.core.AnySupportProtocol;
import net.jallanor.anysupport.network.ByteUtil;
import net.jallanor.anysupport.network.NativePartEventListener;
import net.jallanor.anysupport.network.blastsock.JBlastSock;
import net.jallanor.anysupport.util.AnySupportLog;

/**
 * The native part: the session's link to the relay, written in Java. Its state is process-wide,
 * because each caller makes its own instance to ask about the session.
 *
 * The link is a JBlastSock to the relay that the KMS named. Type 443 logs in as FileTransfer's
 * sockets do (key exchange, 0x02BC and the server number in 52 bytes, key exchange again); type
 * 441 waits on the P2P port for the supporter and exchanges keys once.
 *
 * Framing, both ways, through JBlastSock.writeFully/readFully: a little-endian int length, then
 * the message. To the relay the message is a little-endian int agent id and the NativePartPacket
 * bytes; from the relay it is what NativePartTranceiver decodes (command short first). Writes go
 * in blocks of at most 4096 bytes and reads ask for at most 4096, because JBlastSock queues
 * decrypted blocks in 8192 bytes.
 */
public class NativeAnySupport {
    private static final String TAG = "NativeAnySupport";
    private static final int MAX_BLOCK = 4096;

    private static volatile NativePartEventListener sListener;
    private static volatile Session sSession;

    public NativeAnySupport(Context context) {
    }

    public static void setNativePartEventListener(NativePartEventListener listener) {
        sListener = listener;
    }

    /**
     * Returns at once and connects in a thread; the listener then gets CONNECTFAIL, the relay's
     * messages, and ABNORMAL_DISCONNECTED if the link drops. False while a session is under way.
     */
    public boolean start(NativeThreadParameter param) {
        Session session = new Session(param);
        synchronized (NativeAnySupport.class) {
            if (sSession != null) {
                return false;
            }
            sSession = session;
        }
        session.start();
        return true;
    }

    /** Closes the link; no event follows. */
    public void stop() {
        Session session = sSession;
        sSession = null;
        if (session != null) {
            session.close();
        }
    }

    public boolean isRunning() {
        Session session = sSession;
        return session != null && session.mUp;
    }

    public boolean isConnecting() {
        Session session = sSession;
        return session != null && !session.mUp;
    }

    public void sendDataToNativePart(NativePartPacket nativePartPacket) {
        Session session = sSession;
        byte[] packet = nativePartPacket.getPacket();
        if (session == null || !session.mUp || packet == null) {
            return;
        }
        byte[] frame = new byte[8 + packet.length];
        ByteUtil.putIntLittleEndian(frame, 0, 4 + packet.length);
        ByteUtil.putIntLittleEndian(frame, 4, nativePartPacket.getAgentID());
        System.arraycopy(packet, 0, frame, 8, packet.length);
        try {
            synchronized (session) {
                for (int off = 0; off < frame.length; off += MAX_BLOCK) {
                    session.mSocket.writeFully(Arrays.copyOfRange(frame, off, Math.min(frame.length, off + MAX_BLOCK)));
                }
            }
        } catch (IOException e) {
            AnySupportLog.v(TAG, String.format("[Native] send <error : %s>", e.toString()));
        }
    }

    private static class Session extends Thread {
        private final NativeThreadParameter mParam;
        private volatile JBlastSock mSocket;
        private volatile boolean mUp;

        Session(NativeThreadParameter param) {
            mParam = param;
        }

        @Override
        public void run() {
            try {
                if (!connect()) {
                    end(NativePartProtocol.CONNECTFAIL);
                    return;
                }
            } catch (Exception e) {
                AnySupportLog.v(TAG, String.format("[Native] connect <error : %s>", e.toString()));
                end(NativePartProtocol.CONNECTFAIL);
                return;
            }
            mUp = true;
            try {
                while (true) {
                    byte[] message = new byte[ByteUtil.getIntLittleEndian(read(4), 0)];
                    for (int off = 0; off < message.length; off += MAX_BLOCK) {
                        byte[] piece = read(Math.min(MAX_BLOCK, message.length - off));
                        System.arraycopy(piece, 0, message, off, piece.length);
                    }
                    if (ByteUtil.getShort(message, 0) == NativePartProtocol.DISCONNECTED) {
                        end(NativePartProtocol.DISCONNECTED);
                        return;
                    }
                    deliver(message);
                }
            } catch (IOException e) {
                AnySupportLog.v(TAG, String.format("[Native] link dropped <error : %s>", e.toString()));
                end(NativePartProtocol.ABNORMAL_DISCONNECTED);
            }
        }

        private boolean connect() throws Exception {
            if (mParam.mConnectionType == AnySupportProtocol.NMS_CS_TCP_CTOS) {
                mSocket = new JBlastSock(AnySupportProperties.getInstance().mP2PPort);
            } else {
                mSocket = new JBlastSock(mParam.mAp2pIP, mParam.mAp2pPort);
            }
            if (mParam.mConnectionType == AnySupportProtocol.NMS_CS_TCP_CSTONMS) {
                if (!mSocket.CryptInit(JBlastSock.CRYPTO_COMMAND.BLASTSOCK_CRYPT_RECVAESKEY)) {
                    return false;
                }
                byte[] login = new byte[52];
                ByteUtil.putShortLittleEndian(login, 0, (short) 0x02BC);
                ByteUtil.putIntLittleEndian(login, 2, mParam.mServerNum);
                mSocket.write(login);
            }
            return mSocket.CryptInit(JBlastSock.CRYPTO_COMMAND.BLASTSOCK_CRYPT_RECVAESKEY);
        }

        private byte[] read(int length) throws IOException {
            byte[] data = new byte[length];
            mSocket.readFully(data);
            return data;
        }

        private void deliver(byte[] message) {
            NativePartEventListener listener = sListener;
            if (sSession == this && listener != null) {
                listener.onNativePartEventReceived(message);
            }
        }

        // the session is over: the last event, unless stop() came first
        private void end(short command) {
            synchronized (NativeAnySupport.class) {
                if (sSession != this) {
                    close();
                    return;
                }
                sSession = null;
            }
            close();
            byte[] message = new byte[2];
            ByteUtil.putShort(message, 0, command);
            NativePartEventListener listener = sListener;
            if (listener != null) {
                listener.onNativePartEventReceived(message);
            }
        }

        void close() {
            JBlastSock socket = mSocket;
            if (socket != null) {
                socket.close();
            }
        }
    }
}
