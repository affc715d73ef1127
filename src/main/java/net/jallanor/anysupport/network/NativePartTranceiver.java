/*
 * Turns byte packets from the native part into calls on six listener interfaces.
 * onNativePartEventReceived reads a 2-byte command at offset 0 and decodes the fields that follow
 * for that command. Mobile-extension packets go to onMobileExtensionMessage, which reads its own
 * header and then branches on a sub-command. The AnySupportProperties singleton holds shared
 * state: coordinates are scaled by its mScreenCaptureScale and mReverseScale, and a
 * SET_REVERSE_SCALE packet overwrites mReverseScale for every later packet. Each listener must be
 * registered before packets of its kind arrive.
 */
package net.jallanor.anysupport.network;

import java.io.UnsupportedEncodingException;

import net.jallanor.anysupport.Native.NativePartProtocol;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.core.AnySupportProtocol;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.util.AnySupportLog;

/**
 * Keeps no per-packet state. Each call decodes one whole buffer, with its own local read offset.
 */
public class NativePartTranceiver implements NativePartEventListener {

    private static final String TAG = "PARK";

    /**
     * Shared singleton. Its scale fields are read by the touch, whiteboard, laser and multi-touch
     * branches, and written by SET_REVERSE_SCALE.
     */
    private AnySupportProperties mAnySupportProperties = AnySupportProperties.getInstance();

    /**
     * Each listener field stays null until its setter runs. A packet for an unset listener then
     * throws NullPointerException from the dispatch call, except in the TOOLS_GET_SYSTEM_INFO
     * branch, which catches it.
     */
    NativePartSessionEventListener mNativePartSessionEventListener;
    NativePartControlEventListener mNativePartControlEventListener;
    NativePartDrawEventListener mNativePartDrawEventListener;
    NativePartTextChatEventListener mNativePartTextChatEventListener;
    NativePartAddOptionEventListener mNativePartAddOptionEventListener;
    NativePartFileTransferListener mNativePartFileTransferListener;

    /**
     * Like the other setters, this replaces any earlier listener; passing null unregisters it.
     * Only one listener per category is kept.
     */
    public void SetNativePartSessionEventListener(NativePartSessionEventListener nativePartSessionEventListener) {
        mNativePartSessionEventListener = nativePartSessionEventListener;
    }

    public void SetNativePartControlEventListener(NativePartControlEventListener nativePartControlEventListener) {
        mNativePartControlEventListener = nativePartControlEventListener;
    }

    public void SetNativePartDrawEventListener(NativePartDrawEventListener nativePartDrawEventListener) {
        mNativePartDrawEventListener = nativePartDrawEventListener;
    }

    public void SetNativePartTextChatEventListener(NativePartTextChatEventListener nativePartTextChatEventListener) {
        mNativePartTextChatEventListener = nativePartTextChatEventListener;
    }

    public void SetNativePartAddOptionEventListener(NativePartAddOptionEventListener nativePartAddOptionEventListener) {
        mNativePartAddOptionEventListener = nativePartAddOptionEventListener;
    }

    public void SetNativePartFileTransferListener(NativePartFileTransferListener nativePartFileTransferListener) {
        mNativePartFileTransferListener = nativePartFileTransferListener;
    }

    /**
     * Bytes 0-1 hold the command and every payload starts at byte 2. Fixed-width fields are read
     * without a length check, so a packet shorter than its command needs fails inside ByteUtil or
     * on the array access. Only the variable-length text fields are bounds-checked.
     */
    @Override
    public void onNativePartEventReceived(byte[] netbuff) {
        int index = 0;

        // Command
        short command = ByteUtil.getShort(netbuff, index);
        // From here on, index points at the first payload byte, offset 2.
        index += 2;
        switch (command) {
            case NativePartProtocol.CONNECTED: {
                // The mobile setting is the only payload here: a short read at offsets 2-3 with
                // the little-endian reader.
                short mobileSetting = ByteUtil.getShortLittleEndian(netbuff, index);

                mNativePartSessionEventListener.onConnected(mobileSetting);
                break;
            }
            case NativePartProtocol.CONNECTFAIL:
                mNativePartSessionEventListener.onConnectFail();
                break;
            case NativePartProtocol.DISCONNECTED:
                mNativePartSessionEventListener.onDisconnected();
                break;
            case NativePartProtocol.TOUCH_EVENT: {
                // Layout is a flag byte at 2, x at 3-4 and y at 5-6. Only a flag value of exactly
                // 1 counts as touched; 0, 2 or any other value are all treated as released.
                byte isTouched = netbuff[index];
                index++;
                short touchX = ByteUtil.getShortLittleEndian(netbuff, index);
                index += 2;
                short touchY = ByteUtil.getShortLittleEndian(netbuff, index);

                mNativePartControlEventListener.onTouchEvent((isTouched == 1), touchX, touchY);
                // The control listener gets the raw coordinates, while the draw listener gets them
                // multiplied by mScreenCaptureScale and cast back to short, which drops the
                // fraction. With scale 0.5, x = 101 gives 50.
                mNativePartDrawEventListener.onTouchEvent((isTouched == 1), (short) (touchX * mAnySupportProperties.mScreenCaptureScale), (short) (touchY * mAnySupportProperties.mScreenCaptureScale));
                break;
            }
            case NativePartProtocol.KEY_EVENT: {
                byte keyEventType = netbuff[index];
                index++;

                // Four bytes at offsets 3-6, read with the little-endian reader. All three key
                // types share this value.
                int rawKey = ByteUtil.getIntLittleEndian(netbuff, index);
                // A keyEventType matching none of the three constants falls out of the switch and
                // is dropped without a log.
                switch (keyEventType) {
                    case NativePartProtocol.KEYEVENT_ASCII:
                        String keyText = "";
                        // Casting to char keeps the low 16 bits of rawKey, so 0x41 becomes the
                        // one-character string "A".
                        keyText += (char) rawKey;
                        mNativePartControlEventListener.onKeyEvent(keyText);

                        break;
                    case NativePartProtocol.KEYEVENT_ASCII_CAPITAL:
                        mNativePartControlEventListener.onKeyEventCapital(rawKey);

                        break;
                    case NativePartProtocol.KEYEVENT_KEYCODE:
                        mNativePartControlEventListener.onKeyDownUpEvent(rawKey);

                        break;
                }

                break;
            }
            case NativePartProtocol.MOBILEEXTENSION:
                // The whole buffer is passed on; the helper restarts at its own fixed offsets and
                // does not use the index parsed here.
                onMobileExtensionMessage(netbuff);
                break;
            case NativePartProtocol.WHITEBOARD: {
                // Layout is type at 2, x1 3-4, y1 5-6, x2 7-8, y2 9-10, thickness 11-12 and color
                // 13-16. These use getShort/getInt, not the LittleEndian readers used by touch
                // events.
                byte wbType = netbuff[index];
                index++;
                short wbX1 = ByteUtil.getShort(netbuff, index);
                index += 2;
                short wbY1 = ByteUtil.getShort(netbuff, index);
                index += 2;
                short wbX2 = ByteUtil.getShort(netbuff, index);
                index += 2;
                short wbY2 = ByteUtil.getShort(netbuff, index);
                index += 2;
                short wbTickness = ByteUtil.getShort(netbuff, index);
                index += 2;
                int wbColor = ByteUtil.getInt(netbuff, index);

                // Only the four coordinates are rescaled, by mReverseScale times
                // mScreenCaptureScale; thickness and color pass through unchanged. With reverse
                // scale 2.0 and capture scale 0.5, x1 = 200 stays 200; with 1.5 and 0.5 it becomes
                // 150.
                wbX1 = (short) (wbX1 * (mAnySupportProperties.mReverseScale * mAnySupportProperties.mScreenCaptureScale));
                wbY1 = (short) (wbY1 * (mAnySupportProperties.mReverseScale * mAnySupportProperties.mScreenCaptureScale));
                wbX2 = (short) (wbX2 * (mAnySupportProperties.mReverseScale * mAnySupportProperties.mScreenCaptureScale));
                wbY2 = (short) (wbY2 * (mAnySupportProperties.mReverseScale * mAnySupportProperties.mScreenCaptureScale));

                mNativePartDrawEventListener.onWhiteBoard(wbType, wbX1, wbY1, wbX2, wbY2, wbTickness, wbColor);
                break;
            }
            case NativePartProtocol.TEXTCHAT: {
                byte msgType = netbuff[index];
                index++;
                // Text chat layout is type byte at 2, padding 3-4, byte length 5-8 and UTF-16LE
                // text from offset 9.
                index += 2; // 2-byte padding
                int textChatLen = ByteUtil.getInt(netbuff, index);
                index += 4;

                // A zero, negative or too-long length drops the message silently, with no callback
                // and no log.
                if (textChatLen > 0 && isWithinBuffer(netbuff, index, textChatLen)) {
                    byte[] textchatmsg = new byte[textChatLen];
                    System.arraycopy(netbuff, index, textchatmsg, 0, textChatLen);

                    try {
                        String msg = new String(textchatmsg, "UTF-16LE");

                        // Only the text before the first NUL character is kept, so bytes for "Hi"
                        // followed by a 00 00 terminator give "Hi". Text without a NUL is kept
                        // whole.
                        String chatMsg = msg.split("\0", 2)[0];

                        mNativePartTextChatEventListener.onTextChat(msgType, chatMsg);
                    } catch (UnsupportedEncodingException e) {
                        AnySupportLog.v(TAG, String.format("[Native->Main] Text Chat <error : %s>", e.toString()));
                    }
                }
                break;
            }
            // Same layout as TEXTCHAT, except that byte 2 is read and then ignored; only the
            // decoded text reaches the listener.
            case NativePartProtocol.CUTTEXT: {
                byte clientCutText = netbuff[index];
                index++;
                index += 2; // 2-byte padding
                int cutTextLen = ByteUtil.getInt(netbuff, index);
                index += 4;

                if (cutTextLen > 0 && isWithinBuffer(netbuff, index, cutTextLen)) {
                    byte[] cuttextmsg = new byte[cutTextLen];

                    System.arraycopy(netbuff, index, cuttextmsg, 0, cutTextLen);

                    String utfStr;
                    try {
                        utfStr = new String(cuttextmsg, "UTF-16LE");
                        String strCutText = utfStr.split("\0", 2)[0];

                        mNativePartAddOptionEventListener.onCutText(strCutText);
                    } catch (UnsupportedEncodingException e) {
                        AnySupportLog.v(TAG, String.format("[Native->Main] Cuttext <error : %s>", e.toString()));
                    }
                }
                break;
            }
            case NativePartProtocol.ABNORMAL_DISCONNECTED:
                // Depending on a CustomResource variant check, an abnormal disconnect is reported
                // either as an ordinary disconnect or through its own callback.
                if (CustomResource.isBluebirdVer()) {
                    mNativePartSessionEventListener.onDisconnected();
                } else {
                    mNativePartSessionEventListener.onAbnormalDisconnected();
                }

                break;
            case NativePartProtocol.SESSIONINVITE_CONNECTED: {
                // The agent id is a little-endian short at offsets 2-3.
                short agentID = ByteUtil.getShortLittleEndian(netbuff, index);

                mNativePartSessionEventListener.onSessionInviteConnected(agentID);
                break;
            }
            case NativePartProtocol.SESSIONINVITE_FAIL: {

                // The fail packet carries no agent id, so -1 is passed in its place.
                mNativePartSessionEventListener.onSessionInviteConnectFail((short) -1);

                break;
            }
            case NativePartProtocol.SEGMENT_FAIL: {
                mNativePartSessionEventListener.onSegmentFail();
                break;
            }
            case NativePartProtocol.SET_REVERSE_SCALE: {
                double newScale;

                // Eight bytes at offsets 2-9 as a little-endian double. The value is stored
                // without any range check, so zero or negative values reach every later coordinate
                // calculation.
                newScale = ByteUtil.getDoubleLittleEndian(netbuff, index);

                // Only coordinates decoded after this packet use the new value; earlier
                // whiteboard, laser and multi-touch events keep the old scale.
                mAnySupportProperties.mReverseScale = newScale;
                break;
            }
            case NativePartProtocol.RECONNECTFAIL:
                mNativePartSessionEventListener.onReconnectFail();
                break;
            case NativePartProtocol.CTOS_READY:
                AnySupportLog.v(TAG, "mNativePartSessionEventListener.onCTOSReady()");
                mNativePartSessionEventListener.onCTOSReady();
                break;
            // Unknown commands are logged with the packet length and otherwise ignored.
            default:
                AnySupportLog.v(TAG,
                        String.format("[Native->Main] Unknown Event <command : %d><length : %d> ", command,
                                netbuff.length));

                break;
        }
    }

    /**
     * Checks that the range [offset, offset + length) lies inside buff. It compares length with
     * buff.length - offset instead of adding, so a huge length cannot overflow int and pass. With
     * a 20-byte buffer and offset 9, length 11 passes, while length 12 or Integer.MAX_VALUE fails.
     */
    private static boolean isWithinBuffer(byte[] buff, int offset, int length) {
        return length >= 0 && offset >= 0 && offset <= buff.length && length <= buff.length - offset;
    }

    private void onMobileExtensionMessage(byte[] netbuff) {
        // The mobile-extension header sits after the 2-byte command: sub-command byte at 2, agent
        // id at 3-4 and payload length at 5-8. Every payload starts at offset 9.
        int index = 2;

        byte MobileExtensionCommand = netbuff[index];
        index++;

        short AgentID = ByteUtil.getShortLittleEndian(netbuff, index);
        index += 2;

        // len is checked only by the string-carrying sub-commands. The fixed-field cases read at
        // offset 9 without comparing against it.
        int len = ByteUtil.getInt(netbuff, index);

        index += 4;

        AnySupportLog.v(TAG,
                String.format("[Native->Main] Mobile Extension Event <MobileExtensionCommand : %d><Packet Length : %d><Agent Id : %d>",
                        MobileExtensionCommand,
                        len,
                        AgentID));

        // There is no default branch, so an unknown sub-command is only logged by the line above
        // and then ignored.
        switch (MobileExtensionCommand) {
            case AnySupportProtocol.mobileExtensionClientMsgDefs.EXE_SYSTEMEVENT: {
                short systemKeyCommand = ByteUtil.getShort(netbuff, index);

                mNativePartControlEventListener.onSystemKeyEvent(systemKeyCommand);
                break;
            }
            case AnySupportProtocol.mobileExtensionClientMsgDefs.TOOLS_FILE_TRANSFER:
                mNativePartFileTransferListener.onFileTransferStart(AgentID);
                break;
            case AnySupportProtocol.mobileExtensionClientMsgDefs.VIEW_SCREEN_ROTATE_ONOFF: {
                // The flag is read from offset 9 by ByteUtil.getBoolean. Speaker-phone packets use
                // the same single-field layout.
                boolean enabled = ByteUtil.getBoolean(netbuff, index);

                mNativePartAddOptionEventListener.onAutoScreenRotateEnable(AgentID, enabled);
                break;
            }
            case AnySupportProtocol.mobileExtensionClientMsgDefs.VIEW_SCREEN_FREEZE_OFF_REQUEST:
                mNativePartAddOptionEventListener.onScreenFreezeEnable(AgentID);
                break;
            case AnySupportProtocol.mobileExtensionClientMsgDefs.DRAW_LASERPOINTER: {
                // Layout is state byte at 9, x at 10-11 and y at 12-13. The coordinates are
                // rescaled the same way as whiteboard points.
                byte laserState = netbuff[index];
                index += 1;
                short laserX = ByteUtil.getShort(netbuff, index);
                index += 2;
                short laserY = ByteUtil.getShort(netbuff, index);

                // With reverse scale 1.5 and capture scale 0.5, x = 400 becomes 300. The cast to
                // short drops any fraction.
                laserX = (short) (laserX * (mAnySupportProperties.mReverseScale * mAnySupportProperties.mScreenCaptureScale));
                laserY = (short) (laserY * (mAnySupportProperties.mReverseScale * mAnySupportProperties.mScreenCaptureScale));

                mNativePartDrawEventListener.onLaserPointer(laserState, laserX, laserY);
                break;
            }
            case AnySupportProtocol.mobileExtensionClientMsgDefs.TOOLS_SPEAKER_PHONE_ONOFF: {
                boolean enabled = ByteUtil.getBoolean(netbuff, index);

                mNativePartAddOptionEventListener.onSpeakerPhoneEnable(AgentID, enabled);
                break;
            }
            case AnySupportProtocol.mobileExtensionClientMsgDefs.TOOLS_URL_PUSH: {
                // The payload is a UTF-16LE string of len bytes cut at its first NUL, and it is
                // decoded only when len fits in the buffer. Unlike TEXTCHAT, a zero len passes the
                // check and delivers an empty string.
                if (!isWithinBuffer(netbuff, index, len)) {
                    break;
                }
                byte[] urlData = new byte[len];
                System.arraycopy(netbuff, index, urlData, 0, len);

                try {
                    String msg = new String(urlData, "UTF-16LE");
                    String url = msg.split("\0", 2)[0];

                    mNativePartAddOptionEventListener.onUrlPush(AgentID, url);
                } catch (UnsupportedEncodingException e) {
                    AnySupportLog.v(TAG, String.format("[Native->Main] Url Push Error <error : %s>", e.toString()));
                }
                break;
            }
            case AnySupportProtocol.mobileExtensionClientMsgDefs.TOOLS_GET_PROCESS_INFO:
                mNativePartAddOptionEventListener.onGetProcessInfo(AgentID);
                break;
            case AnySupportProtocol.mobileExtensionClientMsgDefs.TOOLS_PROCESS_KILL: {
                // The process id is a 4-byte int at offset 9.
                int pId = ByteUtil.getInt(netbuff, index);

                mNativePartAddOptionEventListener.onGetProcessKill(AgentID, pId);
                break;
            }
            case AnySupportProtocol.mobileExtensionClientMsgDefs.TOOLS_GET_SYSTEM_INFO: {
                // This is the only callback wrapped in a catch-all, so any exception from
                // onGetSystemInfo, including an unset listener, is logged instead of thrown to the
                // caller.
                try {
                    mNativePartAddOptionEventListener.onGetSystemInfo(AgentID);
                } catch (Exception e) {
                    AnySupportLog.v(TAG, String.format("[Native->Main] Get System Info Error <error : %s>", e.toString()));
                }

                break;
            }
            case AnySupportProtocol.mobileExtensionClientMsgDefs.TOOLS_FAVORITE_SETTING: {
                // The setting id is a short at offsets 9-10.
                short settingID = ByteUtil.getShort(netbuff, index);
                index += 2;

                mNativePartAddOptionEventListener.onFavoriteSetting(AgentID, settingID);
                break;
            }
            case AnySupportProtocol.mobileExtensionClientMsgDefs.GESTURE: {
                int gestureID = ByteUtil.getInt(netbuff, index);

                mNativePartAddOptionEventListener.onGesture(AgentID, gestureID);
                break;
            }
            case AnySupportProtocol.mobileExtensionClientMsgDefs.CAMERA:
                mNativePartAddOptionEventListener.onCameraShow(AgentID);
                break;
            case AnySupportProtocol.mobileExtensionClientMsgDefs.CUTTEXT_PASTE_EVENT:
                mNativePartControlEventListener.onCuttextPasteEvent(AgentID);
                break;
            case AnySupportProtocol.mobileExtensionClientMsgDefs.APPLICATION_LIST_REQUEST: {
                int type = ByteUtil.getInt(netbuff, index);

                mNativePartAddOptionEventListener.onGetApplicationList(AgentID, type);
                break;
            }
            case AnySupportProtocol.mobileExtensionClientMsgDefs.APPLICATION_ITEM_REMOVE: {
                if (!isWithinBuffer(netbuff, index, len)) {
                    break;
                }
                byte[] packageData = new byte[len];
                System.arraycopy(netbuff, index, packageData, 0, len);

                try {
                    String msg = new String(packageData, "UTF-16LE");
                    String packageName = msg.split("\0", 2)[0];

                    mNativePartAddOptionEventListener.onRemoveApplication(AgentID, packageName);
                } catch (UnsupportedEncodingException e) {
                    AnySupportLog.v(TAG, String.format("[Native->Main] Remove Application Error <error : %s>", e.toString()));
                }

                break;
            }
            case AnySupportProtocol.mobileExtensionClientMsgDefs.APPLICATION_ITEM_STOP: {
                if (!isWithinBuffer(netbuff, index, len)) {
                    break;
                }
                byte[] packageData = new byte[len];
                System.arraycopy(netbuff, index, packageData, 0, len);

                try {
                    String msg = new String(packageData, "UTF-16LE");
                    String packageName = msg.split("\0", 2)[0];

                    mNativePartAddOptionEventListener.onStopApplication(AgentID, packageName);
                } catch (UnsupportedEncodingException e) {
                    AnySupportLog.v(TAG, String.format("[Native->Main] Stop Application Error <error : %s>", e.toString()));
                }

                break;
            }
            case AnySupportProtocol.mobileExtensionClientMsgDefs.LOG_LIST_REQUEST: {
                AnySupportLog.v(TAG, "LOG_LIST_REQUEST");

                // Layout is type at 9-12, option at 13-16 and line count at 17-20.
                int type = ByteUtil.getInt(netbuff, index);
                index += 4;

                int line = 0;
                int option = ByteUtil.getInt(netbuff, index);
                index += 4;

                // Only option 0 triggers a callback; any other option is dropped after the log
                // line above, and its line field is not read.
                if (option == 0) {
                    line = ByteUtil.getInt(netbuff, index);

                    mNativePartAddOptionEventListener.onGetLogList(AgentID, type, line);
                }

                break;
            }
            case AnySupportProtocol.mobileExtensionClientMsgDefs.SCREEN_CONTROL: {
                int keycode = ByteUtil.getInt(netbuff, index);

                mNativePartControlEventListener.onScreenControl(keycode);
                break;
            }
            case AnySupportProtocol.mobileExtensionClientMsgDefs.QUICK_SETTING_REQUEST: {
                // Three consecutive ints at offsets 9, 13 and 17: request type, setting type and
                // value.
                int type = ByteUtil.getInt(netbuff, index);
                index += 4;

                int settingType = ByteUtil.getInt(netbuff, index);
                index += 4;

                int settingValue = ByteUtil.getInt(netbuff, index);

                mNativePartAddOptionEventListener.onQuickSettingInfo(AgentID, type, settingType, settingValue);
                break;
            }
            case AnySupportProtocol.mobileExtensionClientMsgDefs.AGENT_MESSAGE: {
                // Agent messages go to the text-chat listener, not the add-option listener used by
                // the other string sub-commands.
                if (!isWithinBuffer(netbuff, index, len)) {
                    break;
                }
                byte[] messageData = new byte[len];

                System.arraycopy(netbuff, index, messageData, 0, len);

                try {
                    String msg = new String(messageData, "UTF-16LE");

                    String strMessage = msg.split("\0", 2)[0];

                    mNativePartTextChatEventListener.onAgentMessage(strMessage);
                } catch (UnsupportedEncodingException e) {
                    AnySupportLog.v(TAG, String.format("[Native->Main] Stop Application Error <error : %s>", e.toString()));
                }

                break;
            }
            case AnySupportProtocol.mobileExtensionClientMsgDefs.SCREEN_CAPTURE_REQUEST: {
                // Width is read at offset 9 and height at 13. Both are passed through without
                // scaling, as in the resize and viewer-size cases.
                int width = ByteUtil.getInt(netbuff, index);
                index += 4;

                int height = ByteUtil.getInt(netbuff, index);

                mNativePartAddOptionEventListener.onScreenCaptureRequest(AgentID, width, height);
                break;
            }
            case AnySupportProtocol.mobileExtensionClientMsgDefs.SCREEN_VIEWER_RESIZE: {
                int width = ByteUtil.getInt(netbuff, index);
                index += 4;

                int height = ByteUtil.getInt(netbuff, index);

                mNativePartAddOptionEventListener.onScreenViewerResize(AgentID, width, height);
                break;
            }
            case AnySupportProtocol.mobileExtensionClientMsgDefs.MULTI_TOUCH: {
                // Six ints at offsets 9, 13, 17, 21, 25 and 29: action, point count, then x and y
                // for two points. Both points are always read and scaled, whatever pointCount
                // says.
                int action = ByteUtil.getInt(netbuff, index);
                index += 4;
                int pointCount = ByteUtil.getInt(netbuff, index);
                index += 4;
                int mTouchX_1 = ByteUtil.getInt(netbuff, index);
                index += 4;
                int mTouchY_1 = ByteUtil.getInt(netbuff, index);
                index += 4;
                int mTouchX_2 = ByteUtil.getInt(netbuff, index);
                index += 4;
                int mTouchY_2 = ByteUtil.getInt(netbuff, index);

                // Each coordinate is multiplied by mReverseScale times mScreenCaptureScale and
                // truncated to int. With 2.0 and 0.5, x = 640 stays 640; with 1.0 and 0.5 it
                // becomes 320.
                mTouchX_1 = (int) (mTouchX_1 * (mAnySupportProperties.mReverseScale * mAnySupportProperties.mScreenCaptureScale));
                mTouchY_1 = (int) (mTouchY_1 * (mAnySupportProperties.mReverseScale * mAnySupportProperties.mScreenCaptureScale));
                mTouchX_2 = (int) (mTouchX_2 * (mAnySupportProperties.mReverseScale * mAnySupportProperties.mScreenCaptureScale));
                mTouchY_2 = (int) (mTouchY_2 * (mAnySupportProperties.mReverseScale * mAnySupportProperties.mScreenCaptureScale));

                mNativePartControlEventListener.onMultiTouch(action, pointCount, mTouchX_1, mTouchY_1, mTouchX_2, mTouchY_2);
                break;
            }
            case AnySupportProtocol.mobileExtensionClientMsgDefs.INPUT_TEXT_PASTE: {
                if (!isWithinBuffer(netbuff, index, len)) {
                    break;
                }
                byte[] packageData = new byte[len];
                System.arraycopy(netbuff, index, packageData, 0, len);

                try {
                    String msg = new String(packageData, "UTF-16LE");
                    String inputText = msg.split("\0", 2)[0];

                    mNativePartControlEventListener.onInputTextPasteEvent(inputText);
                } catch (UnsupportedEncodingException e) {
                    AnySupportLog.v(TAG, String.format("[Native->Main] Text Paste Error <error : %s>", e.toString()));
                }
                break;
            }
            case AnySupportProtocol.mobileExtensionClientMsgDefs.INVITE_AGENT: {
                mNativePartAddOptionEventListener.onInviteAgent(AgentID);
                break;
            }
            case AnySupportProtocol.mobileExtensionClientMsgDefs.SYSTEM_MESSAGE: {
                // One int at offset 9, passed to the text-chat listener as a state code.
                int systemMsgState = ByteUtil.getInt(netbuff, index);

                mNativePartTextChatEventListener.onSystemMessage(systemMsgState);
                break;
            }
            case AnySupportProtocol.mobileExtensionClientMsgDefs.LOLLIPOP_SCREEN_CAPTURE_REQUEST: {
                mNativePartAddOptionEventListener.onLollipopScreenCaptureRequest(AgentID);
                break;
            }
            case AnySupportProtocol.mobileExtensionClientMsgDefs.VIEWER_SIZE_CHANGED: {
                int width = ByteUtil.getInt(netbuff, index);
                index += 4;

                int height = ByteUtil.getInt(netbuff, index);

                mNativePartSessionEventListener.onViewerSizeChanged(width, height);
                break;
            }
            case AnySupportProtocol.mobileExtensionClientMsgDefs.SCREEN_ROTATE_BY_AGENT: {
                // Rotate type is read at offset 9 and angle at 13. Both go to the session listener
                // together with the agent id.
                int rotateType = ByteUtil.getInt(netbuff, index);
                index += 4;

                int angle = ByteUtil.getInt(netbuff, index);

                mNativePartSessionEventListener.onScreenRotateByAgent(AgentID, rotateType, angle);
                break;
            }
            case AnySupportProtocol.mobileExtensionClientMsgDefs.CLIENT_REQUEST_CUS_AGREE: {
                // The request type is an int at offset 9. Its meaning is left to the listener.
                int agreeRequestType = ByteUtil.getInt(netbuff, index);
                mNativePartAddOptionEventListener.onClientRequestCusAgree(AgentID, agreeRequestType);
                break;
            }
        }

    }

}
