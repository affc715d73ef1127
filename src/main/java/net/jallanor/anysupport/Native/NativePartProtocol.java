/*
 * Holds the numeric codes shared with the native routine: short message-type codes, byte key-event
 * kinds, int screen-capture modes and two buffer sizes. The message types are not declared in
 * value order, so a new code must be checked against every existing one to stay unique.
 */
package net.jallanor.anysupport.Native;

/**
 *	Protocol for NativePart Routine
 *
 */
public class NativePartProtocol {
    //Enum Property... Message Type
    public final static short CONNECTED			= 0x0000;
    public final static short CONNECTFAIL		= 0x0001;
    public final static short DISCONNECTED		= 0x0002;
    public final static short PING				= 0x0003;
    public final static short PONG				= 0x0004;
    public final static short KILL				= 0x0005;
    public final static short TOUCH_EVENT		= 0x0006;
    public final static short KEY_EVENT			= 0x0007;
    public final static short MOBILEEXTENSION	= 0x0008;
    public final static short WHITEBOARD 		= 0x0009;
    public final static short ROTATE	 		= 0x000A;
    public final static short CUTTEXT		 		= 0x000C;
    public final static short TEXTCHAT		 		= 0x000B;
    public final static short ABNORMAL_DISCONNECTED	= 0x000D;
    public final static short TERMINATE_BY_CLIENT 	= 0x000E;
    public final static short SESSIONINVITE_CONNECTED 	= 0x000F;
    public final static short SESSIONINVITE_FAIL 	= 0X0010;
    public final static short SEGMENT_FAIL = 0X0011;
    public final static short RECONNECTFAIL = 0X0013;
    public final static short CTOS_READY = 0x0014;
    public final static short SET_REVERSE_SCALE = 0x0012;
    //Protocol END




    public final static byte KEYEVENT_ASCII    	= 0x00;
    /**
     * Kind values for key events, distinguishing plain ASCII, capital ASCII and raw key codes.
     */
    public final static byte KEYEVENT_ASCII_CAPITAL = 0x01;
    public final static byte KEYEVENT_KEYCODE    	= 0x02;


    public final static int SCREEN_CAPTURE_NOT_PERMITTED   = 0x00;	//스크린 캡쳐 방식
    public final static int SCREEN_CAPTURE_ADDON            = 0x01;
    public final static int SCREEN_CAPTURE_LOLLIPOP         = 0x02;

    /**
     * Sizes in bytes: 30,000,000 for sending against 1024 for receiving.
     */
    public final static int SEND_BUFFER_SIZE = 30000000;
    public final static int RECV_BUFFER_SIZE = 1024;

}
