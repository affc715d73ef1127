/*
 * Drives the client side of a login and session-setup handshake with a KMS server over a
 * JBlastSock, then keeps listening on that socket for session events. runKMSConnectThread runs
 * connectToKMS on a new thread. That method connects, initialises encryption and exchanges a fixed
 * sequence of little-endian command packets. It stores the relay address, connection type and
 * server number in the shared AnySupportProperties singleton and starts a KeepConnectionThread
 * that loops on KeepConnection. Results and events go to the KMSConnectionListener, which must be
 * set before connecting. mIsConnected decides whether stop first tells the server it is leaving.
 */
package net.jallanor.anysupport.network.kms;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.core.AnySupportProtocol;
import net.jallanor.anysupport.network.ByteUtil;
import net.jallanor.anysupport.network.blastsock.JBlastSock;
import net.jallanor.anysupport.util.AnySupportLog;

public class KMSConnection {
    private static final String TAG = "KMSConnection";

    /**
     * Result codes handed to onKmsConnectResult; connectToKMS itself returns only ConnectionOK,
     * InitializationFail, ConnectionFail and ServerFull.
     */
    public static final int ConnectionOK = 0;
    public static final int InitializationFail = 1;
    public static final int AuthenticationFail = 2;
    public static final int ConnectionFail = 3;
    public static final int AuthenticationPermissionFail = 4;
    public static final int ServerFull = 5;

    private KMSConnectionListener mListener;
    private KmsConnectionThread mKmsConnectionThread;
    private KeepConnectionThread mKeepConnectionThread;
    private Context mContext;

    private JBlastSock mKmsSocket;
    private AnySupportProperties mAnySupportProperties;

    /**
     * mIsConnected becomes true only after the whole handshake succeeds and is cleared by stop.
     * mIsConnectCancel is never reset once set, so every later connect result on this instance is
     * also kept from the listener.
     */
    private AtomicBoolean mIsConnected, mIsConnectCancel;

    public KMSConnection(Context _context){
        mContext = _context;
        mAnySupportProperties = AnySupportProperties.getInstance();

        mIsConnected = new AtomicBoolean(false);
        mIsConnectCancel = new AtomicBoolean(false);
    }

    public void setListener(KMSConnectionListener _listener){
        mListener = _listener;
    }

    public boolean getConnected(){
        return mIsConnected.get();
    }

    /**
     * Does not interrupt a running handshake; it only stops KmsConnectionThread from reporting the
     * result.
     */
    public void setConnectCancel(){
        mIsConnectCancel.set(true);
    }

    /**
     *  KMS접속 스레드를 작성하고 실행한다.
     */
    public void runKMSConnectThread(int shortkey, boolean isSessionRestore) {
        // Each call starts a new thread and overwrites the reference to the previous one. Because
        // connectToKMS is synchronized, overlapping calls run their handshakes one after another.
        mKmsConnectionThread = new KmsConnectionThread();
        mKmsConnectionThread.shortkey = shortkey;
        mKmsConnectionThread.isSessionRestore = isSessionRestore;

        mKmsConnectionThread.start();
    }

    /**
     *  @fn		 connectToKMS
     *  @brief	 connect to KMS and negotiate for initialize
     *  @return   connection result (ConnectionOK, InitializationFail, ConnectionFail, ServerFull)
     */
    public synchronized int connectToKMS(int shortkey, boolean isSessionRestore) {
        // Buffer sizes are the fixed wire sizes of each message; bytes that are not written stay
        // zero.
        byte sendpacket_packet_msg_login[] = new byte[233];
        byte sendpacket_msg_login_ip[] = new byte[136];
        byte recvpacket_packet_msg_server_num[] = new byte[52];
        byte sendpacket_packet_msg_server_info[] = new byte[72];
        byte sendpacket_msg_keep_connection[] = new byte[68];
        byte msg_server_info[] = new byte[72];
        byte msg_listen_ready[] = new byte[68];
        byte msg_server_info1[] = new byte[72];

        short command;
        int packet_index;

        // KMS 서버에 접속한다.

        AnySupportLog.v(TAG, String.format("[KMS] try connecting to server <IP : %s><Port : %d>", mAnySupportProperties.mKmsIP, mAnySupportProperties.mKmsPort));
        // TryKmsConnect assigns mKmsSocket only when the socket opens; on failure nothing else has
        // changed yet when InitializationFail is returned.
        if (!TryKmsConnect(mAnySupportProperties.mKmsIP, mAnySupportProperties.mKmsPort)) {
            AnySupportLog.v(TAG, String.format("[KMS] failed to connecting to server <IP : %s><Port : %d>", mAnySupportProperties.mKmsIP, mAnySupportProperties.mKmsPort));
            return InitializationFail;
        }
        AnySupportLog.v(TAG, String.format("[KMS] succeed to connecting to server <IP : %s><Port : %d>", mAnySupportProperties.mKmsIP, mAnySupportProperties.mKmsPort));

        try {
            String strPriIp = "";
            String n2nServerIp = "";
            short ostype;
            String strComName = "";
            String agentScreenTitlekey="";

            // 로그인
            mKmsSocket.SetTimeout(60*1000);
            // The timeout set just before stays in force for every handshake read until it is
            // changed before the wait for a viewer. CryptInit must succeed before any command is
            // sent; if it fails, stop closes the socket.
            if (!mKmsSocket.CryptInit(JBlastSock.CRYPTO_COMMAND.BLASTSOCK_CRYPT_RECVAESKEY)) {
                AnySupportLog.v(TAG, "[KMS] crypt Fail");
                stop();
                return InitializationFail;
            }
            AnySupportLog.v(TAG, "[KMS] crypt init ok");

            command = AnySupportProtocol.NMS_CS_START;
            mKmsSocket.writeShort(command);
            AnySupportLog.v(TAG, String.format("[HOST -> KMS][NMS_CS_START] send (%d) ok",
                    command));

            command = mKmsSocket.readUnsignedShort();
            // Each step sends one command and expects one exact reply code; any other code ends
            // the handshake with ConnectionFail.
            if (AnySupportProtocol.NMS_CS_START_OK != command) {
                AnySupportLog.v(TAG, String.format("[KMS -> HOST][NMS_CS_START] invalid (%d) error", command));
                return ConnectionFail;
            }
            AnySupportLog.v(TAG, String.format("[KMS -> HOST][NMS_CS_START] recv (%d) ok",
                    command));

            // 로그인
            packet_index = 0;
            // Login layout: a 2-byte command, then fields of 128, 48, 31 and 24 bytes at offsets
            // 2, 130, 178 and 209, which adds up to 233 bytes, the size of the buffer.
            command = AnySupportProtocol.NMS_CS_LOGIN;
            ByteUtil.putShortLittleEndian(sendpacket_packet_msg_login, packet_index, command);
            packet_index += 2;
            ByteUtil.stringCopyToByte("support@vendor.example", sendpacket_packet_msg_login, packet_index);
            packet_index += 128;
            ByteUtil.stringCopyToByte("KMS_PASSWORD_PLACEHOLDER", sendpacket_packet_msg_login, packet_index);
            packet_index += 48;
            ByteUtil.stringCopyToByte("token", sendpacket_packet_msg_login, packet_index);
            packet_index += 31;
            ByteUtil.stringCopyToByte("version", sendpacket_packet_msg_login, packet_index);
            packet_index += 24;
            mKmsSocket.write(sendpacket_packet_msg_login);
            AnySupportLog.v(TAG, String.format("[HOST -> KMS][NMS_CS_LOGIN] send (%d) ok",
                    command));

            command = mKmsSocket.readUnsignedShort();
            if (AnySupportProtocol.NMS_CS_LOGIN_OK != command) {
                AnySupportLog.v(TAG, String.format("[KMS -> HOST][NMS_CS_LOGIN_OK] invalid (%d) error", command));
                return ConnectionFail;
            }
            AnySupportLog.v(TAG, String.format("[KMS -> HOST][NMS_CS_LOGIN_OK] recv (%d) ok",
                    command));

            // 2.로그인 IP와 logDataID값 기록
            packet_index = 0;
            // Address packet of 136 bytes: command at 0, private IP at 2, device model at 18, OS
            // type at 66, then 20- and 48-byte fields at 68 and 88, since 88 + 48 = 136.
            command = AnySupportProtocol.NMS_CS_SERVER_IP_NAME;
            ostype = (short) 4;
            strPriIp = mKmsSocket.getPriIP();
            strComName = Build.MODEL;
            ByteUtil.putShortLittleEndian(sendpacket_msg_login_ip, packet_index, command);
            packet_index += 2;
            ByteUtil.stringCopyToByte(strPriIp, sendpacket_msg_login_ip, packet_index);

            packet_index += 2 * 8;
            ByteUtil.stringCopyToByte(strComName, sendpacket_msg_login_ip, packet_index);
            packet_index += 48;
            ByteUtil.putShortLittleEndian(sendpacket_msg_login_ip, packet_index, ostype);
            packet_index += 2;
            ByteUtil.stringCopyToByte("mac_addr", sendpacket_msg_login_ip, packet_index);
            packet_index += 20;
            ByteUtil.stringCopyToByte("device_id", sendpacket_msg_login_ip, packet_index);
            packet_index += 48;
            mKmsSocket.write(sendpacket_msg_login_ip);
            AnySupportLog.v(TAG, String.format("[HOST -> KMS] send (%d) ok [ip : %s][comName : %s][ostype : %d]",
                    command, strPriIp, strComName, ostype));

            command = mKmsSocket.readUnsignedShort();

            // 3.콜백, 세션, 서버 선택
            // 콜백패킷받기
            recvpacket_packet_msg_server_num = new byte[52];
            recvpacket_packet_msg_server_num = mKmsSocket.read(recvpacket_packet_msg_server_num);
            int cmdIndex = 0;
            // Server-number reply of 52 bytes: command at 0, int server number at 2, relay count
            // as a short at 6, and a 44-byte title key at 8.
            command = ByteUtil.getShortLittleEndian(recvpacket_packet_msg_server_num, cmdIndex);
            cmdIndex += 2;
            int m_nServerNum = ByteUtil.getIntLittleEndian(recvpacket_packet_msg_server_num, cmdIndex);
            cmdIndex += 4;
            // The relay count is a signed short, so a zero or negative value skips the relay loop
            // below.
            int n2nserver_num = ByteUtil.getShortLittleEndian(recvpacket_packet_msg_server_num, cmdIndex);
            cmdIndex += 2;
            agentScreenTitlekey =ByteUtil.getString(recvpacket_packet_msg_server_num, cmdIndex, 44);
            cmdIndex += 44;
            // On SERVER_FULL the client still answers NMS_CS_SERVER_OK before returning
            // ServerFull.
            if (command == AnySupportProtocol.NMS_CS_SERVER_FULL) {
                AnySupportLog.v(TAG, String.format("[KMS -> HOST] recv NMS_CS_SERVER_FULL error"));
                command = AnySupportProtocol.NMS_CS_SERVER_OK;
                mKmsSocket.writeShort(command);
                return ServerFull;
            } else if (AnySupportProtocol.NMS_CS_SERVER_NUM == command) {
                AnySupportLog.v(TAG, String.format("[KMS -> HOST][NMS_CS_SERVER_NUM] recv (%d) ok<servernum : %d><ap2pnum : %d><titlekey : %s>",
                        command, m_nServerNum, n2nserver_num, agentScreenTitlekey));
            } else {
                AnySupportLog.v(TAG, String.format("[KMS -> HOST][NMS_CS_LOGIN_OK] invalid (%d) error", command));
                return ConnectionFail;
            }

            // 4.N2N중계서버정보받기
            ArrayList<String> list = new ArrayList<String>();
            byte[] recvpacket_msg_sever_info = new byte[72];
            // Reads one 72-byte record per announced relay; the IP is the 16-byte string at offset
            // 22. Each record overwrites the previous one, so after the loop n2nServerIp and the
            // buffer hold the last relay, which becomes the chosen one.
            for (int i = 0; i < n2nserver_num; i++) {
                recvpacket_msg_sever_info = mKmsSocket.read(recvpacket_msg_sever_info);
                command = ByteUtil.getShortLittleEndian(recvpacket_msg_sever_info, 0);
                if (AnySupportProtocol.NMS_CS_N2N_LIST == command) {
                    int index = 22;
                    n2nServerIp = ByteUtil.getString(recvpacket_msg_sever_info, index, 16);
                    index += 16;
                    ByteUtil.getShortLittleEndian(recvpacket_packet_msg_server_num, index);
                    index += 2;
                    list.add(n2nServerIp);
                    AnySupportLog.v(TAG, String.format("[KMS -> HOST] recv (%d) ok [N2NAddr : %s]",
                            command, n2nServerIp));
                } else {
                    AnySupportLog.v(TAG, String.format("[KMS -> HOST] invalid (%d) error", command));
                    return ConnectionFail;
                }
            }
            // The port is the 16-bit value at offset 38, masked to unsigned, so a raw short of -1
            // becomes 65535.
            mAnySupportProperties.mAp2pIP = ByteUtil.getString(recvpacket_msg_sever_info, 22, 16);
            mAnySupportProperties.mAp2pPort = ByteUtil.getShortLittleEndian(recvpacket_msg_sever_info, 38) & 0xFFFF;
            // 5.선택된N2N선택하여통보.
            command = AnySupportProtocol.NMS_CS_N2N_SELECT;
            // Reports the chosen relay by writing its IP at offset 22, the same offset it was read
            // from.
            sendpacket_packet_msg_server_info = new byte[72];
            ByteUtil.putShortLittleEndian(sendpacket_packet_msg_server_info, 0, command);
            ByteUtil.stringCopyToByte(n2nServerIp, sendpacket_packet_msg_server_info, 22);
            mKmsSocket.write(sendpacket_packet_msg_server_info);
            AnySupportLog.v(TAG, String.format("[HOST -> KMS] send NMS_CS_N2N_SELECT(%d) ok [N2NAddr : %s]",
                    command, n2nServerIp));

            byte[] recvpacket_msg_server_num = new byte[52];
            recvpacket_msg_server_num = mKmsSocket.read(recvpacket_msg_server_num);

            command = ByteUtil.getShortLittleEndian(recvpacket_msg_server_num, 0);

            // The 52-byte reply to the selection must start with NMS_CS_OK.
            if (AnySupportProtocol.NMS_CS_OK == command) {
                AnySupportLog.v(TAG, String.format("[KMS -> HOST] recv (%d) ok",
                        command));
            } else {
                AnySupportLog.v(TAG, String.format("[KMS -> HOST] invalid (%d) error", command));
                return ConnectionFail;
            }

            // Keep-connection registration of 68 bytes: command, server number at 2, 26 untouched
            // bytes, private IP at 32 and device model at 48, which brings the packet to its full
            // size.
            command = AnySupportProtocol.NMS_CS_TCP_KEEP_CONNECTION;
            sendpacket_msg_keep_connection = new byte[68];
            packet_index = 0;
            ByteUtil.putShortLittleEndian(sendpacket_msg_keep_connection, packet_index, command);
            packet_index += 2;
            ByteUtil.putIntLittleEndian(sendpacket_msg_keep_connection, packet_index, m_nServerNum);
            packet_index += 4;
            packet_index += 10;
            packet_index += 16;
            ByteUtil.stringCopyToByte(strPriIp, sendpacket_msg_keep_connection, packet_index);
            packet_index += 16;
            ByteUtil.stringCopyToByte(strComName, sendpacket_msg_keep_connection, packet_index);
            packet_index += 20;
            mKmsSocket.write(sendpacket_msg_keep_connection);
            AnySupportLog.v(TAG, String.format("[HOST -> KMS] send (%d) ok", command));

            // The timeout is set to 0 before this read, which waits for the server to announce a
            // viewer connection, either the plain or the NAT variant.
            mKmsSocket.SetTimeout(0);
            msg_server_info = new byte[72];
            msg_server_info = mKmsSocket.read(msg_server_info);
            command = ByteUtil.getShortLittleEndian(msg_server_info, 0);

            if (AnySupportProtocol.NMS_CS_TCP_VIEWER_CONNECT == command || AnySupportProtocol.KMS_CS_TCP_VIEWER_CONNECT_NAT == command) {
                AnySupportLog.v(TAG, String.format("[KMS -> HOST] recv (%d) ok", command));
            } else {
                AnySupportLog.v(TAG, String.format("[KMS -> HOST] invalid (%d) error", command));
                return ConnectionFail;
            }

            // Port-info packet with portcheck -1 and zero ports; KeepConnection builds the same
            // packet when a later NAT connect request arrives.
            short portcheck = -1;
            int m_nPortListen1 = 0;
            int m_nPortListen2 = 0;
            command = AnySupportProtocol.NMS_CS_TCP_PORT_INFO;

            msg_listen_ready = new byte[68];

            ByteUtil.putShortLittleEndian(msg_listen_ready, 0, command);
            ByteUtil.putShortLittleEndian(msg_listen_ready, 2, portcheck);
            ByteUtil.putIntLittleEndian(msg_listen_ready, 4, m_nPortListen1);
            ByteUtil.putIntLittleEndian(msg_listen_ready, 4, m_nPortListen2);
            mKmsSocket.write(msg_listen_ready);
            AnySupportLog.v(TAG, String.format("[HOST -> KMS] send (%d) ok", command));

            msg_server_info1 = new byte[72];
            msg_server_info1 = mKmsSocket.read(msg_server_info1);
            command = ByteUtil.getShortLittleEndian(msg_server_info1, 0);

            ByteUtil.getString(msg_server_info1, 22, 16);

            // The reply code itself becomes mConnectionType, so only these three values can be
            // stored there.
            if (AnySupportProtocol.NMS_CS_TCP_CSTONMS == command || AnySupportProtocol.NMS_CS_TCP_CTOS == command || AnySupportProtocol.NMS_CS_TCP_STOC == command) {
                mAnySupportProperties.mConnectionType = command;
                AnySupportLog.v(TAG, String.format("[KMS -> HOST] mConnectionType(%d)", mAnySupportProperties.mConnectionType));
            } else {
                AnySupportLog.v(TAG, String.format("invalid (%d) error", command));
                return ConnectionFail;
            }

            // The relay address from this final reply replaces the one taken from the relay list.
            mAnySupportProperties.mAp2pIP = ByteUtil.getString(msg_server_info1, 22, 16);
            mAnySupportProperties.mAp2pPort = ByteUtil.getShortLittleEndian(msg_server_info1, 38) & 0xFFFF;
            AnySupportLog.v(TAG, String.format("m_ap2pServerIP (%s) :  m_ap2pServerPort(%d) ok", mAnySupportProperties.mAp2pIP, mAnySupportProperties.mAp2pPort));
            AnySupportLog.v(TAG, String.format("[KMS -> HOST] recv (%d) ok", command));

            // todo : 환경값설정하기...
            mKeepConnectionThread = new KeepConnectionThread();
            // The listening thread starts only after the full handshake, so its reads do not
            // interleave with handshake reads on mKmsSocket.
            mKeepConnectionThread.start();
            mAnySupportProperties.mServerNum = m_nServerNum;
            mIsConnected.set(true);
        } catch (Exception e) {
            // Any I/O or parsing exception during the handshake closes the socket through stop and
            // reports ConnectionFail.
            AnySupportLog.v(TAG, e.toString());
            stop();
            return ConnectionFail;
        }

        // todo : 환경값설정하기...
        mAnySupportProperties.mAgentName = "관리자";
        // Reached only on success. The agent name is a fixed value and the phone is empty, and
        // both are also persisted with saveInformation under AGENT_NAME and AGENT_PHONE.
        mAnySupportProperties.mAgentPhone = "";
        mAnySupportProperties.mConnectedShortKey = shortkey;

        mAnySupportProperties.saveInformation(mContext, "AGENT_NAME", "관리자");
        mAnySupportProperties.saveInformation(mContext, "AGENT_PHONE", "");

        return ConnectionOK;
    }

    /**
     * The socket is opened inside the JBlastSock constructor; any exception there yields false and
     * leaves mKmsSocket as it was.
     */
    public synchronized boolean TryKmsConnect(String host, int port) {
        try {
            mKmsSocket = new JBlastSock(host, port);
            AnySupportLog.v(TAG, String.format("socket connection success (%s:%d)", host, port));
            return true;
        } catch (Exception e) {
            AnySupportLog.v(TAG, String.format("socket connection failed (%s:%d)", host, port));
            return false;
        }
    }

    // KMS 서버와의 접속해제
    public void stop() {
        // When not logged in, the socket is closed directly. When logged in, the end-of-connection
        // message is sent from a helper thread that is waited for at most 3 seconds, so a blocked
        // write cannot hold the caller longer; the socket is then closed here as well.
        if(!mIsConnected.get()) {
            //KMS에 로그인된 상태가 아닐때
            mKmsSocket.close();
        }else{
            //온라인상태일때
            Thread endthread = new Thread(new Runnable() {
                @Override
                public void run() {
                    sendEndConnection();
                }
            });
            try {
                endthread.start();
                endthread.join(3*1000);	//3초기다린다.
            } catch (InterruptedException e) {
                AnySupportLog.v(TAG, String.format("[Main] disconnect KMS <error : %s>", e.toString()));
            }
            mKmsSocket.close();
        }

        // The listening thread is interrupted and joined for up to 3 seconds; it checks its
        // interrupt flag only after each KeepConnection call returns.
        if(mKeepConnectionThread != null) {
            if (mKeepConnectionThread.isAlive()) {
                mKeepConnectionThread.interrupt();
                try {
                    mKeepConnectionThread.join(3 * 1000);
                } catch (InterruptedException e) {
                    AnySupportLog.v(TAG, String.format("[Main] disconnect KMS <error : %s>", e.toString()));
                }
            }
        }

        // Clearing both leaves the instance ready for a fresh connectToKMS, which opens a new
        // socket.
        mKmsSocket = null;
        mIsConnected.set(false);
    }

    /**
     * Handles one server message per call by reading a 72-byte packet. A deleted session is
     * reported directly. A NAT viewer-connect request is answered with a port-info packet, and an
     * invitation is reported if the reply is one of the three connection types. Other commands are
     * read and ignored, and read errors propagate and end the listening thread.
     */
    public void KeepConnection() throws IOException {
        short command;

        byte msg_server_info[] = new byte[72];
        byte msg_listen_ready[] = new byte[68];
        byte msg_server_info1[] = new byte[72];
        byte msg_server_info2[] = new byte[72];

        AnySupportLog.v(TAG, "[Main] recv1 KeepConnection");
        msg_server_info = mKmsSocket.read(msg_server_info);
        AnySupportLog.v(TAG, "[Main] recv2 KeepConnection");
        command = ByteUtil.getShortLittleEndian(msg_server_info, 0);

        if (AnySupportProtocol.NMS_CS_TCP_SESSION_DELETED == command) {
            mListener.onSessionDeleted();
        } else if (AnySupportProtocol.KMS_CS_TCP_VIEWER_CONNECT_NAT == command) {
            // 접속 요청을 받으면 리슨 준비 패킷을 보내고 응답을 기다린다.
            short portcheck = -1;
            int m_nPortListen1 = 0;
            int m_nPortListen2 = 0;
            command = AnySupportProtocol.NMS_CS_TCP_PORT_INFO;
            msg_listen_ready = new byte[68];
            ByteUtil.putShortLittleEndian(msg_listen_ready, 0, command);
            ByteUtil.putShortLittleEndian(msg_listen_ready, 2, portcheck);
            ByteUtil.putIntLittleEndian(msg_listen_ready, 4, m_nPortListen1);
            ByteUtil.putIntLittleEndian(msg_listen_ready, 4, m_nPortListen2);

            try {
                // A failed write is only logged; the read that follows decides whether the thread
                // goes on.
                mKmsSocket.write(msg_listen_ready);
            } catch (Exception e) {
                AnySupportLog.v(TAG, e.toString());
            }
            AnySupportLog.v(TAG, String.format("[HOST -> KMS] send (%d) ok", command));

            msg_server_info1 = new byte[72];
            msg_server_info2 = mKmsSocket.read(msg_server_info1);
            msg_server_info1 = msg_server_info2;
            command = ByteUtil.getShortLittleEndian(msg_server_info1, 0);

            // Replies other than these three codes are dropped without notifying the listener.
            if (AnySupportProtocol.NMS_CS_TCP_CSTONMS == command || AnySupportProtocol.NMS_CS_TCP_CTOS == command || AnySupportProtocol.NMS_CS_TCP_STOC == command) {
                mListener.onSessionInvited();
            }
        }
    }

    // KMS에 접속 종료를 통보하고 소켓을 닫는다.
    public void sendEndConnection() {
        // Sends a 68-byte packet holding only the command code 802 followed by zeros, then closes
        // the socket whether or not the write worked.
        short command = (short) 802;
        byte msg_keep_connection[] = new byte[68];
        ByteUtil.putShortLittleEndian(msg_keep_connection, 0, command);

        try {
            mKmsSocket.write(msg_keep_connection);
        } catch (Exception e) {
            AnySupportLog.v(TAG, e.toString());
        }

        mKmsSocket.close();
    }

    // 연결 준비 완료를 KMS에 통보한다.
    public void sendCTOSReady() {
        AnySupportLog.v(TAG, String.format("[HOST -> KMS] sendCTOSReady"));

        // Sends a 68-byte NMS_CS_TCP_OK packet on the shared socket; only a failed write closes
        // the socket.
        short command = AnySupportProtocol.NMS_CS_TCP_OK;
        byte msg_keep_connection[] = new byte[68];
        ByteUtil.putShortLittleEndian(msg_keep_connection, 0, command);

        try {
            mKmsSocket.write(msg_keep_connection);
        } catch (Exception e) {
            AnySupportLog.v(TAG, String.format("[HOST -> KMS] sendCTOSReady failed (%s) ok", e.toString()));
            mKmsSocket.close();
        }
    }

    /**
     * runKMSConnectThread sets these fields before start, so the new thread sees them. The result
     * reaches the listener unless setConnectCancel was called before the handshake finished.
     */
    class KmsConnectionThread extends Thread {
        public int shortkey;
        public boolean isSessionRestore;

        public void run() {
            int result = connectToKMS(shortkey, isSessionRestore);
            if(!mIsConnectCancel.get()) {
                mListener.onKmsConnectResult(result);
            }
        }
    }

    /**
     * Loops on KeepConnection until it throws or the thread is interrupted. Either way the socket
     * is closed and onSessionDisconnected is called, with any listener exception ignored, so
     * ending the thread through stop also reports a disconnect.
     */
    class KeepConnectionThread extends Thread {

        public void run() {
            AnySupportLog.v(TAG, String.format("[Main] start KeepConnectionThread"));

            try {
                while (true) {
                    KeepConnection();

                    if (interrupted()) {
                        throw new InterruptedException();
                    }
                }
            } catch (Exception e) {
                mKmsSocket.close();
                //KMS접속이 끊기여 알린다.
                try{
                    mListener.onSessionDisconnected();
                }catch(Exception ex){

                }

                AnySupportLog.v(TAG, String.format("[Main] KMS Keep ConnectionThread <error : %s>", e.toString()));
            }
            AnySupportLog.v(TAG, String.format("[Main] end KeepConnectionThread"));
        }
    }
}
