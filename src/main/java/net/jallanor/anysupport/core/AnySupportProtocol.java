/*
 * Holds the numeric codes exchanged over the connection: short message types for the NMS connect,
 * start and login handshake, byte sub-codes for the mobile-extension channel, and int values for
 * dialogs, quick settings, input, chat, file transfer and drawing commands. Every member is a
 * static final compile-time constant, so javac copies the value into each class that reads it, and
 * changing a number means recompiling every user. Nested classes group related codes, and values
 * repeat across groups (client code 0 is EXE_SYSTEMEVENT, server code 0 is MOBILE_INIT), so a
 * number only has meaning together with its group. The class holds no state and needs no call
 * order.
 */
package net.jallanor.anysupport.core;

public class AnySupportProtocol {

	/**
	 * The TCP channel codes fall in 441 to 448, and each _NFTD variant is its plain counterpart
	 * plus 4: CTOS 441 becomes CTOS_NFTD 445, STOC 442 becomes 446 and CSTONMS 443 becomes 447.
	 */
	public static final short NMS_CS_TCP_CTOS = 441; // C->S
																				// viewer->server
																				// (CNT_TYPE_*)
	public static final short NMS_CS_TCP_CTOS_NFTD = 445; // C->S
																						// viewer->server
	public static final short NMS_CS_TCP_STOC = 442; // S->C
																				// server->viewer
																				// (server->agent)
	public static final short NMS_CS_TCP_STOC_NFTD = 446; // S->C
																						// server->viewer
																						// (server->agent)
	public static final short NMS_CS_TCP_SELF = 444; // C/S -> C/S
																				// viewer<->server
	public static final short NMS_CS_TCP_CSTONMS = 443; // C->relay,
																					// S->relay
	public static final short NMS_CS_TCP_CSTONMS_NFTD = 447; // C->relay,
																						// S->relay (NFTD)
	public static final short NMS_CS_TCP_CTOS_STANDALONE = 448; // C->S
																							// viewer->server

	public static final short NMS_CS_TCP_PORT_INFO = 432;
	public static final short NMS_CS_TCP_VIEWER_CONNECT = 431;

	/**
	 * Each start request is answered by the code one above it: 200 by 201 and 300 by 301, and the
	 * mobile pair 860 and 861 below follows the same pattern.
	 */
	public static final short NMS_CS_START = 200;
	public static final short NMS_CS_START_OK = 201;
	public static final short NMS_C_START = 300;
	public static final short NMS_C_START_OK = 301;

	/**
	 * The LOGIN request 221 has ERROR at 222 and OK at 223, but LOGIN_ERROR_NOT_FOUND 272 and
	 * LOGIN_AUTH_EXPIRED 270 lie outside the 220s, so a range check on 221 to 229 would miss them.
	 */
	public static final short NMS_CS_LISTEN_READY = 227;
	public static final short NMS_CS_LOGIN = 221;
	public static final short NMS_CS_LOGIN_ERROR = 222;
	public static final short NMS_CS_LOGIN_ERROR_NOT_FOUND = 272;
	public static final short NMS_CS_LOGIN_OK = 223;
	public static final short NMS_CS_INCOMING_TEST = 225;
	public static final short NMS_CS_INCOMING_TEST_SKIP = 226;
	public static final short NMS_CS_INCOMING_SUCCESS = 228;
	public static final short NMS_CS_ENVIRONMENTCHECK_FAIL = 252;
	public static final short NMS_CS_INCOMING_FAIL = 229;
	public static final short NMS_CS_AUTO_LOGIN = 230;
	/**
	 * Where an NMS_CS_WEB_ code has a plain NMS_CS_ twin with the same suffix, it is exactly 600
	 * higher: INCOMING_TEST 225 and 825, LISTEN_READY 227 and 827, N2N_LIST 241 and 841, OK 251
	 * and 851.
	 */
	public static final short NMS_CS_WEB_INCOMING_TEST = 825;
	public static final short NMS_CS_WEB_INCOMING_TEST_SKIP = 826;
	public static final short NMS_CS_WEB_INCOMING_SUCCESS = 828;
	public static final short NMS_CS_WEB_INCOMING_FAIL = 829;

	public static final short NMS_CS_TCP_KEEP_CONNECTION = 421;
	/**
	 * Shares 447 with NMS_CS_TCP_CSTONMS_NFTD, so either name puts the same value on the wire, and
	 * the two cannot both be case labels in one switch.
	 */
	public static final short NMS_CS_TCP_SCTONMS_NFTD = 447;
	public static final short NMS_CS_TCP_OK = 451;
	public static final short NMS_CS_TCP_KILLALL = 463;
	public static final short KMS_CS_TCP_VIEWER_CONNECT_NAT = 470;
	public static final short NMS_CS_TCP_SESSION_DELETED = 472;
	
	public static final short NMS_CS_TCP_LOGOUT = 462;
	
	public static final short NMS_CS_LOGIN_AUTH_EXPIRED = 270;
	
	public static final short NMS_CS_WEB_LISTEN_READY = 827;
	
	/**
	 * NMS_LMM_COMMAND_WEB is one above NMS_LMM_COMMAND, not 600 above as with the NMS_CS_WEB_
	 * codes.
	 */
	public static final short NMS_LMM_COMMAND = 914;
	public static final short NMS_LMM_COMMAND_WEB = 915;
	public static final short NMS_CS_N2N_LIST = 241;
	public static final short NMS_CS_N2N_SELECT = 242;
	public static final short NMS_CS_WEB_N2N_LIST = 841;
	public static final short NMS_CS_WEB_N2N_SELECT = 842;
	public static final short NMS_CS_SERVER_IP_NAME = 224;
	public static final short NMS_LS_NO_MEANING = 790;
	public static final short NMS_CS_SERVER_LIST = 233;
	public static final short NMS_CS_SERVER_SELECT = 234;
	public static final short NMS_CS_SERVER_NUM = 235;
	public static final short NMS_CS_WEB_SERVER_IP_NAME = 824;
	public static final short NMS_CS_SERVER_OK = 232;
	public static final short NMS_CS_WEB_SERVER_NUM = 835;
	public static final short NMS_CS_WEB_CONNINFO = 832;
	public static final short NMS_CS_SERVER_FULL = 231;
	/**
	 * Ping check uses three consecutive codes, 611 to 613.
	 */
	public static final short P2P_CS_PINGCHECK = 611;
	public static final short P2P_CS_PINGCHECK_ACK = 612;
	public static final short P2P_CS_PINGCHECK_ACK2 = 613;

	public static final short NMS_CS_WEB_END = 802;
	public static final short NMS_CS_WEB_OK = 851;
	public static final short NMS_CS_OK = 251;
	
	public static final short OS_Android = 100;
	
	/**
	 * Same number as ftCommand.P2P_NFTD_SERVERNUM, whose 0x02bc is 2*256 + 11*16 + 12 = 700; this
	 * one is a short and that one an int.
	 */
	public static final short P2P_NFTD_SERVERNUM = 700;
	
	public static final short NMS_CS_MOBILE_START = 860;
	public static final short NMS_CS_MOBILE_START_OK = 861;
	
	/**
	 * The mobile authenticate replies follow the request 862 in order: 863, 864 and 865, while
	 * SESSION_RESTORE skips to 867.
	 */
	public static final short  NMS_CS_MOBILE_AUTHENTICATE = 862;	/* 모바일에서 인증 요청 (최초) */
	public static final short  NMS_CS_MOBILE_AUTHENTICATE_OK = 863; /* 모바일 인증 성공 */
	public static final short  NMS_CS_MOBILE_AUTHENTICATE_ERROR = 864;/* 모바일 인증 실패 */
	public static final short  NMS_CS_MOBILE_AUTHENTICATE_PERMISSION_ERROR = 865;/* 인증은 성공, 모바일 권한 거부된 경우 (P2P 연결 끊고 경고창) */
	public static final short  NMS_CS_MOBILE_SESSION_RESTORE = 867;/* 모바일 인증 완료 후에 Bukcet만들어졌을때, MOBILE_AUTHENTICATE_OK 넘어옴 이후 MOBILE_INIT전달 */
	
	/**
	 * Success is 0 and every failure is negative, so a result < 0 covers any error.
	 */
	public static final int LSCREENCAPTURE_SUCCESS = 0; /* Screen capture process is processed successfully. End-user should make sure that video capture is working properly */
	public static final int LSCREENCAPTURE_ERROR_SYSTEM_UNSUPPORTED = -1; /* system version is not supporting */
	public static final int LSCREENCAPTURE_ERROR_PERMISSION_DENIED = -2; /* Screen capture process is processed but end-user denied the permission request dialog */
	
	/**
	 * Add-on modes form one int sequence from 0 to 2.
	 */
	public static final int ADDONMODE_SAMSUNGAPI = 0;
	public static final int ADDONMODE_KOINOAPI = 1;
	public static final int ADDONMODE_INJECTEVENT_ONLY = 2;	/* injection event */

	/**
	 * The only static nested class here; its IDs run 0 to 18 without gaps, and setting_invalid -1
	 * lies outside that range, so any valid ID can index an array of 19 entries.
	 */
	public static class favoritesSettingID {
		public static final int setting = 0;
		public static final int setting_bluetooth = 1;
		public static final int setting_networks = 2;
		public static final int setting_display = 3;
		public static final int setting_powerusagesummary = 4;
		public static final int setting_sync = 5;
		public static final int setting_security = 6;
		public static final int setting_backup = 7;
		public static final int setting_accessibility = 8;
		public static final int setting_deviceinfo = 9;
		public static final int setting_wifi = 10;
		public static final int setting_datausagesummary = 11;
		public static final int setting_sound = 12;
		public static final int setting_starage = 13;
		public static final int setting_application = 14;
		public static final int setting_location = 15;
		public static final int setting_inputmethod = 16;
		public static final int setting_date = 17;
		public static final int setting_developement = 18;

		public static final int setting_invalid = -1;
	}

	// Mobile Extension
	public static final int FR_DRAW_DISABLE = 16;
	/**
	 * The FR_ values 4, 8 and 16 are distinct single bits, so they can be OR-ed into one mask and
	 * tested with &: FR_FILE_CHECK | FR_APP_CHECK is 12, and 12 & FR_DRAW_DISABLE is 0.
	 */
	public static final int FR_FILE_CHECK = 4;
	public static final int FR_APP_CHECK = 8;
	
	/**
	 * These commands use 10000 and 20000, far above the 0 to 12 dialog IDs and the 0 to 27
	 * ftCommand codes.
	 */
	public static final int FILE_COMMAND_FOLDER_TRANSFER_RECEIVE = 10000;
	public static final int FILE_COMMAND_FOLDER_TRANSFER_SEND = 20000;
	
	/**
	 * Dialog IDs run 0 to 12 without gaps, one per dialog kind.
	 */
	public static final int DIALOG_SCREEN_FREEZE_ENABLE = 0;
	public static final int DIALOG_SCREEN_CAPTURE_REQUEST = 1;
	public static final int DIALOG_SCREEN_CAPTURE_LOLLIPOP_REQUEST = 2;
	public static final int DIALOG_SEND_FILE = 3;
	public static final int DIALOG_SEND_DIRECTORY = 4;
	public static final int DIALOG_RECEIVE_FILE = 5;
	public static final int DIALOG_RECEIVE_DIRECTORY = 6;
	public static final int DIALOG_CREATE_DIRECTORY = 7;
	public static final int DIALOG_DELETE_FILE = 8;
	public static final int DIALOG_DELETE_DIRECTORY = 9;
	public static final int DIALOG_RENAME_FILE = 10;
	public static final int DIALOG_INVITE_AGENT = 11;
	public static final int DIALOG_CUS_AGREE = 12;
	
	/**
	 * This non-static inner class holds only compile-time constants; before Java 16 an inner class
	 * may declare a static field only if it is such a constant, so a non-constant static field
	 * here would not compile at older language levels. ACK codes 1 and 2 and NOTI codes 3 and 4
	 * share one numbering, so the value alone shows which kind of response it is.
	 */
	public class CusResponseTypeDefs {		
		public static final int ACK_ACCEPT = 1;  // User Agree
		public static final int ACK_REJECT = 2;  // User Reject
		
		public static final int NOTI_DISABLE = 3; // noti disable
		public static final int NOTI_ENABLE = 4;  // noti enable
	}
	
	/**
	 * ASK_SCREEN_RECODING is the only agreement type, and it starts at 1.
	 */
	public class CusAgreeType {		
		public static final int ASK_SCREEN_RECODING = 1; 		
	}
	
	/**
	 * Byte sub-codes declared out of numeric order: every value from 0 to 35 except 5 appears
	 * exactly once, so a new code must be checked against the whole class, not only its
	 * neighbours.
	 */
	public class mobileExtensionClientMsgDefs {
		public static final byte TOOLS_FILE_TRANSFER = 1;
		/**
		 * M2M_SEND_FILE 12 and M2M_SEND_FILE_ACK 13 carry the same values in
		 * mobileExtensionServerMsgDefs, so these two codes mean the same in both classes.
		 */
		public static final byte M2M_SEND_FILE = 12;
		public static final byte M2M_SEND_FILE_ACK = 13;		
		public static final byte TOOLS_FAVORITE_SETTING = 11;
		public static final byte EXE_SYSTEMEVENT = 0;
		public static final byte DRAW_LASERPOINTER = 4;
		public static final byte TOOLS_URL_PUSH = 7;
		public static final byte TOOLS_PROCESS_KILL = 9;
		public static final byte TOOLS_GET_PROCESS_INFO = 8;
		public static final byte TOOLS_SPEAKER_PHONE_ONOFF = 6;
		public static final byte VIEW_SCREEN_ROTATE_ONOFF = 2;
		public static final byte VIEW_SCREEN_FREEZE_OFF_REQUEST = 3;
		
		public static final byte SCREEN_CAPTURE_REQUEST = 24;	
		public static final byte LOLLIPOP_SCREEN_CAPTURE_REQUEST = 32;
		
		public static final byte TOOLS_GET_SYSTEM_INFO = 10;
		public static final byte SCREEN_CONTROL = 21;
				
		public static final byte QUICK_SETTING_REQUEST = 22;
		public static final byte LOG_LIST_REQUEST = 20;
		
		public static final byte APPLICATION_LIST_REQUEST = 17;
		public static final byte APPLICATION_ITEM_REMOVE = 18;
		public static final byte APPLICATION_ITEM_STOP = 19;		
		
		public static final byte CUTTEXT_PASTE_EVENT = 16;
		public static final byte GESTURE = 14;
		public static final byte CAMERA = 15;		
		
		public static final byte MULTI_TOUCH = 26;
		public static final byte SCREEN_VIEWER_RESIZE = 25;
		public static final byte INPUT_KEYCODE = 28;
		public static final byte INPUT_TEXT_PASTE = 29;
		public static final byte INPUT_METHOD = 27;
		public static final byte AGENT_MESSAGE = 23;
		
		public static final byte INVITE_AGENT = 30;	
		
		public static final byte SYSTEM_MESSAGE = 31;		
		public static final byte VIEWER_SIZE_CHANGED = 33;
		public static final byte SCREEN_ROTATE_BY_AGENT = 34;

		public static final byte CLIENT_REQUEST_CUS_AGREE = 35;
	}
	
	/**
	 * Every value from 0 to 30 except 2 and 11 appears exactly once here, again declared out of
	 * numeric order.
	 */
	public class mobileExtensionServerMsgDefs {	
		public static final byte FILE_TRANSFER_REQUEST_RESULT = 3;
		public static final byte TOOLS_FAVORITE_SETTING_RESULT = 25;
		public static final byte MOBILE_INIT = 0;
		public static final byte SCREEN_FREEZE_ONOFF = 1;
		public static final byte TOOLS_PROCESS_KILL_RESULT = 10;
		public static final byte SHORT_MESSAGE = 4;
		public static final byte SCREEN_ORIENTATION_CHANGED = 5;
		public static final byte SPEAKER_PHONE_CHAGED = 6;
		public static final byte SCREEN_POWER_OFF = 9;
		public static final byte PROCESS_INFO = 7;
		public static final byte SYSTEM_INFO = 8;
		public static final byte APPLICATION_LIST_REQUEST_RESULT = 14;
		public static final byte APPLICATION_ITEM_REMOVE_RESULT = 15;
		public static final byte APPLICATION_ITEM_STOP_RESULT = 16;
		public static final byte QUICK_SETTING_RESULT = 18;
		public static final byte LOG_LIST_REQUEST_RESULT = 17;
		public static final byte SCREEN_CAPTURE_RESULT = 20;
		public static final byte SCREEN_CAPTURE = 21;
		public static final byte INPUT_METHOD_RESULT = 22;
		public static final byte INPUT_KEYBOARD_STATUS_RESULT = 23;
		public static final byte INVITE_AGENT_RESULT = 24;
		
		public static final byte MEMORY_INFO = 19;

		public static final byte LOLLIPOP_SCREEN_CAPTURE_RESULT = 27;
		
		public static final byte PROCESS_INFO_IMAGE = 28;
		public static final byte APPLICATION_LIST_REQUEST_RESULT_IMAGE = 29;
		
		public static final byte M2M_SEND_FILE = 12;
		public static final byte M2M_SEND_FILE_ACK = 13;	
		public static final byte SERVER_RESPONSE_CUS_AGREE = 30;
		public static final byte SYSTEM_MESSAGE = 26;
	}
	
	/**
	 * Menu item codes are the category times 100 plus an index, so integer division by 100 gives
	 * the category for every item: MENU_HDCP_LIST 1217 / 100 = 12 = QUICK_MENU_DEVELOPMENT, and
	 * MENU_AIRPLEAN_MODE 401 / 100 = 4 = QUICK_MENU_NETWORK.
	 */
	public class QuickSettingDefs {
		public static final int QUICK_MENU_WIFI = 1;
		public static final int QUICK_MENU_BLUETOOTH = 2;
		public static final int QUICK_MENU_DATA = 3;
		public static final int QUICK_MENU_NETWORK = 4;
		public static final int QUICK_MENU_SOUND = 5;
		public static final int QUICK_MENU_DISPLAY = 6;
		public static final int QUICK_MENU_LOCATION = 7;
		public static final int QUICK_MENU_SECURITY = 8;
		public static final int QUICK_MENU_LANGUAGE = 9;
		public static final int QUICK_MENU_DATE = 10;
		public static final int QUICK_MENU_ACCESSIBILITY = 11;
		public static final int QUICK_MENU_DEVELOPMENT = 12;
		
		public static final int END_VALUE = 1;

		public static final int MENU_WIFI_STATUS = 101;
		public static final int MENU_NETWORK_NOTI = 102;
		
		public static final int MENU_BLUETOOTH_STATUS = 201;
		public static final int MENU_SEARCH_TIME = 202;
		
		public static final int MENU_MOBILE_DATA = 301;
		
		public static final int MENU_USB_TETHER = 402;
		public static final int MENU_WIFI_HOTSPOT = 403;
		public static final int MENU_BLUETOOTH_TETHER = 404;
		public static final int MENU_NFC = 405;
		public static final int MENU_BEAM = 406;
		public static final int MENU_ROAMING = 407;
		public static final int MENU_MOBILE_USE = 408;
		/**
		 * Declared last in its group but numbered 401, the first network item.
		 */
		public static final int MENU_AIRPLEAN_MODE = 401;

		public static final int MENU_RINGTONE_LIST = 501;
		public static final int MENU_ALARM_LIST = 502;
		public static final int MENU_DTMF_SOUND = 503;
		public static final int MENU_TOUCH_SOUND = 504;
		public static final int MENU_KEYGUARD_SOUND = 505;
		public static final int MENU_TOUCH_VIBRATE = 506;
		
		public static final int MENU_DISPLAY_BRIGTNESS = 601;
		public static final int MENU_DISPLAY_ROTATE = 602;
		public static final int MENU_DISPLAY_TURNOFF = 603;
		public static final int MENU_TYPE_FACE = 604;
		
		public static final int MENU_GOOGLE_LOCATION = 701;
		public static final int MENU_GPS_SENSOR = 702;
		public static final int MENU_LOCATION_SEARCH = 703;
		
		public static final int MENU_SHOW_PASSWORD = 801;
		public static final int MENU_UNKNOWN_SOURCE = 802;
		
		public static final int MENU_LANGUAGE_LIST = 901;
		public static final int MENU_SPELLING_CHECK = 902;

		public static final int MENU_DATETIME_AUTO = 1001;
		public static final int MENU_HOUR_TYPE = 1002;
		public static final int MENU_DATE_TYPE = 1003;
		
		public static final int MENU_TALK_BACK = 1101;
		
		public static final int MENU_STAY_DISPLAY = 1201;
		public static final int MENU_STRICT_MODE = 1202;
		public static final int MENU_SHOW_POINTER = 1203;
		public static final int MENU_TOUCH_EXPLORATION = 1204;
		public static final int MENU_USAGE_CPU = 1205;
		public static final int MENU_DEVELOP_OPTION = 1206;
		public static final int MENU_USB_DEBUG = 1207;
		public static final int MENU_MOCK_LOCATION = 1208;
		public static final int MENU_FORCE_GPU = 1209;
		public static final int MENU_FINISH_ACTIVITY = 1210;
		public static final int MENU_SHOW_LAYOUT = 1211;
		public static final int MENU_UPDATE_GPU = 1212;
		public static final int MENU_PROFILE_GPU = 1213;
		public static final int MENU_WINDOW_ANIMATION = 1214;
		public static final int MENU_TRANSFER_ANIMATION = 1215;
		public static final int MENU_BACKGROUND_PROCESS = 1216;
		public static final int MENU_HDCP_LIST = 1217;
	}

	/**
	 * EXPANSION and REDUCTION take 1 and 2, and LEFT and RIGHT take 3 and 4, in one sequence.
	 */
	public class ScreenControlType {
		public static final int SCREEN_CONTROL_EXPANSION = 1;
		public static final int SCREEN_CONTROL_REDUCTION = 2;
		
		public static final int SCREEN_CONTROL_LEFT = 3;
		public static final int SCREEN_CONTROL_RIGHT = 4;
	}

	public class ScreenRotateByAgentTypeDefs {
		public static final int ROTATE_RIGHT = 1;
		public static final int ROTATE_LEFT = 2;

		public static final int ROTATE_ABSOLUTE = 3;
		public static final int ROTATE_REFRESH = 4;
	}

	/**
	 * Chat codes are negative, -1 to -3, so a value < 0 check separates them from non-negative
	 * numbers.
	 */
	public class textChatDefs {
		public static final int CHAT_OPEN = -1;
		public static final int CHAT_CLOSE = -2;
		public static final int CHAT_FINISHED = -3;
	}
	
	
	/**
	 * Orientations are numbered 1 to 4, not from 0, so 0 is not a valid value in this class.
	 */
	public class orientationDefs {
		public static final int ORIENTATION_PORTRAIT = 1;
		public static final int ORIENTATION_LANDSCAPE = 2;
		public static final int ORIENTATION_PORTRAIT_REVERSE = 3;
		public static final int ORIENTATION_LANDSCAPE_REVERSE = 4;
	}
	
	/**
	 * Touch events use 0 to 3 and key events 10 to 14, so a value < 10 marks a touch event and a
	 * value >= 10 marks a key event, as with EVENT_KEY_PASTE 14.
	 */
	public class inputEvents {
		public static final int EVENT_TOUCH_TOUCH = 0;
		public static final int EVENT_TOUCH_MULTI = 1;
		public static final int EVENT_TOUCH_SWIPE = 2;
		public static final int EVENT_TOUCH_SIZE = 3;
		
		public static final int EVENT_KEY_TEXT = 10;
		public static final int EVENT_KEY_DOWNUP = 11;
		public static final int EVENT_KEY_LONG = 12;
		public static final int EVENT_KEY_CAPITAL = 13;
		public static final int EVENT_KEY_PASTE = 14;
	}
	
	
	/**
	 * NETWORK_NULL is the int 3 like the other codes, not a Java null.
	 */
	public class networkTypes {
		public static final int NETWORK_WIFI = 1;
		public static final int NETWORK_DATA = 2;
		public static final int NETWORK_NULL = 3;
	}
	
	/**
	 * Gesture and system-event codes are short, unlike the int codes around them, and both start
	 * at 1.
	 */
	public class GestureDefs {
		
		public static final short GESTURE_STATUSBAR_DOWN = 1;
		public static final short GESTURE_STATUSBAR_UP = 2; 
						
	}
	
	/**
	 * SYSTEMEVENT_HOME_LONG 6 is a separate code from SYSTEMEVENT_HOME 1, not a flag added to it.
	 */
	public class SystemEventDefs {
		public static final short SYSTEMEVENT_HOME = 1;
		public static final short SYSTEMEVENT_BACK = 2; 
		public static final short SYSTEMEVENT_MENU = 3; 
		public static final short SYSTEMEVENT_VOLUME_UP = 4;
		public static final short SYSTEMEVENT_VOLUME_DOWN = 5; 
		public static final short SYSTEMEVENT_HOME_LONG = 6; 
		public static final short SYSTEMEVENT_WAKEUP = 7; 
	}

	/**
	 * Codes run 1 to 23 without gaps, with system_message_end the highest.
	 */
	public class SystemMessageDefs {
		public static final int system_message_get_systemInfo = 1;
		public static final int system_message_start_app = 2;
		public static final int system_message_agent = 3;
		public static final int system_message_get_log = 4;
		public static final int system_message_get_process = 5;
		public static final int system_message_get_application = 6;
		public static final int system_message_file_down = 7;
		public static final int system_message_file_up = 8;
		public static final int system_message_remove_app = 9;
		public static final int system_message_remove_folder = 10;
		public static final int system_message_remove_file = 11;
		public static final int system_message_create_folder = 12;
		public static final int system_message_add_folder1 = 13;
		public static final int system_message_change_name1 = 14;
		public static final int system_message_quicksetting = 15;
		public static final int system_message_request_screencapture = 16;
		public static final int system_message_draw_stop = 17;
		public static final int system_message_draw_start = 18;
		public static final int system_message_save_screen = 19;
		public static final int system_message_record_start = 20;
		public static final int system_message_record_stop = 21;
		public static final int system_message_terminate_app = 22;
		public static final int system_message_end = 23;
	}

	public class nfpServerMsgDefs {
		public static final byte nfpServerCutText = 3;
		public static final byte nfpTextChat = 15;
		/**
		 * A Java byte holding this code equals -56 when compared directly, while (b & 0xFF) gives
		 * 256 - 56 = 200, so comparing a masked value with MOBILE_EXTENSION never matches.
		 */
		public static final byte MOBILE_EXTENSION = (byte) -56;
	}
	
	/**
	 * Commands run 1 to 3 in start, move, end order.
	 */
	public class laserpointerCommand {
		public static final int LaserPointer_Start = 1;
		public static final int LaserPointer_Move = 2;
		public static final int LaserPointer_End = 3;
	}

	/**
	 * Values run 0 to 12 without gaps.
	 */
	public class wbCommand {
		public static final int WB_MODE_VIEWERONLY = 0;
		public static final int WB_MODE_BOTH = 1;
		public static final int WB_MODE_END = 2;
		public static final int WB_MODE_FREELINE = 3;
		public static final int WB_MODE_FREELINE_DONE = 4;
		public static final int WB_MODE_LINE = 5;
		public static final int WB_MODE_LINE_REVERSE = 6;
		public static final int WB_MODE_CIRCLE = 7;
		public static final int WB_MODE_RECT = 8;
		public static final int WB_MODE_ERASER = 9;
		public static final int WB_MODE_ERASER_ALL = 10;
		public static final int WB_MODE_WIDTH = 11;
		public static final int WB_MODE_COLOR = 12;
	}

	/**
	 * Command codes start at nFTD_OK 0 and run to nFTD_FileTransferComplete 27, apart from the
	 * P2P_NFTD_SERVERNUM value written in hex.
	 */
	public class ftCommand {
		public static final int P2P_NFTD_SERVERNUM = 0x02bc;
		public static final int nFTD_OK = 0;
		public static final int nFTD_ERROR = 1;
		public static final int nFTD_END = 2;
		public static final int nFTD_CreateDirectory = 3;
		public static final int nFTD_Rename = 4;
		public static final int nFTD_DeleteDirectory = 5;
		public static final int nFTD_DeleteFile = 6;
		public static final int nFTD_ChangeDirectory = 7;
		public static final int nFTD_TotalSpace = 8;
		public static final int nFTD_RemainSpace = 9;
		public static final int nFTD_CurrentPath = 10;
		public static final int nFTD_FileList = 11;
		public static final int nFTD_DriveList = 12;
		public static final int nFTD_FileSize = 13;
		public static final int nFTD_OpenDataConnection = 14;
		public static final int nFTD_CloseDataConnection = 15;
		public static final int nFTD_FileTransfer = 16;
		public static final int nFTD_FileTransferReq = 17;
		public static final int nFTD_FileExist = 18;
		public static final int nFTD_FileContinue = 19;
		public static final int nFTD_FileOverWrite = 20;
		public static final int nFTD_FileIgnore = 21;
		public static final int nFTD_EmptyDiskSpace = 22;
		public static final int nFTD_FileList2 = 23;
		public static final int nFTD_FileTransferResponse = 24;
		public static final int nFTD_FileTransferReqAck = 25;
		public static final int nFTD_heartbeat = 26;
		public static final int nFTD_FileTransferComplete = 27;
		/**
		 * nFTD_CANCEL and nFTD_ALL_CANCEL reuse 23 and 26, the values of nFTD_FileList2 and
		 * nFTD_heartbeat, so both names in each pair put the same number on the wire, and no
		 * switch can list both names of a pair as cases.
		 */
		public static final int nFTD_CANCEL = 23;
		public static final int nFTD_ALL_CANCEL = 26;
	}
	
}
