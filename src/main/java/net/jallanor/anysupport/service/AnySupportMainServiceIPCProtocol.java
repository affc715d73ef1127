/*
 * Holds only static int constants for the Messenger link to the main service: message codes named
 * as requests, responses and notifications, plus two connection result codes.
 */
package net.jallanor.anysupport.service;

public class AnySupportMainServiceIPCProtocol {

	/**
	 * Private and empty, so the class is never instantiated and its constants are reached only
	 * through the class name.
	 */
	private AnySupportMainServiceIPCProtocol() {
	}

    public static final int MSG_REGISTER_CLIENT = 1;

    public static final int MSG_UNREGISTER_CLIENT = 2;

    public static final int MSG_REQ_PREPARE_SCREEN_CAPTURE = 3;

    public static final int MSG_RES_PREPARE_SCREEN_CAPTURE = 4;

    public static final int MSG_KMS_CONNECT = 4;

    public static final int MSG_CANCEL_CONNECT = 5;

    public static final int MSG_PAUSE = 7;

    public static final int MSG_AGENT_CHAT = 8;

    public static final int MSG_AP2P_CONNECT = 9;

    /**
     * Result values, 0 for a successful connection and 1 for a failed one.
     */
    public static final int ConnectionOK = 0;
    public static final int ConnectionFail = 1;

    public static final int MSG_KMS_CONNECT_RESULT = 1;

    public static final int MSG_AP2P_CONNECT_RESULT = 2;

    public static final int MSG_INVITE_AGENT = 10;

    public static final int MSG_CTOS_READY = 9;

    public static final int MSG_CLIENT_CHAT = 7;

    public static final int MSG_DISCONNECTED_BY_AGENT = 6;

    public static final int MSG_SCREEN_SHARING_RESUME_BY_AGENT = 6;

    public static final int MSG_ADDON_INSTALLED = 3;

    public static final int MSG_REMOTE_SESSION_DISCONNECTED = 5;

    public static final int MSG_DISCONNECTED = 8;

    public static final int MSG_DUMMY_CONNECTION = 11;

    public static final int MSG_SESSION_RESTORING = 12;

    public static final int MSG_REQ_ACTIVATE_ELM = 30;
    public static final int MSG_RES_ACTIVATE_ELM = 31;
    public static final int MSG_CANCEL_AUTORUN_WAITING = 21;
}
