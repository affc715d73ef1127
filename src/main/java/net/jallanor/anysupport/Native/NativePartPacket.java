/*
 * Builds outgoing binary messages into one byte array that getPacket then hands out. Every
 * packet-building set method allocates a fresh array sized exactly for its message and replaces
 * the previous one, so only the most recent result is readable. Two framings appear: an 8-byte
 * mobile extension header made by getMobileExtensinHeader followed by a payload, and an 8-byte
 * chat-style header written inline. Strings are encoded as UTF-16LE. Any exception is printed
 * rather than thrown, so callers get no failure signal.
 */
package net.jallanor.anysupport.Native;

import net.jallanor.anysupport.core.AnySupportProtocol;
import net.jallanor.anysupport.network.ByteUtil;

public class NativePartPacket {
    /**
     * Public sentinel agent ID; the class stores it like any other ID and never inspects it.
     */
    public final static int TOALLAGENTID = -1;

    /**
     * Null until the first set method succeeds; each one assigns a new array here, so earlier
     * packets are never modified in place.
     */
    protected byte[] sendPacket = null;

    /**
     * Kept alongside the packet but never written into its bytes by this class; callers read it
     * back through getAgentID.
     */
    private int mAgentId;

    /**
     * Length of the header built by getMobileExtensinHeader: marker byte, command byte, two zero
     * bytes and a four-byte payload size.
     */
    private static final int MOBILE_EXTENSION_HEADER_SIZE = 0x00000008;//Header Size
    /**
     * Length of the inline header used by the chat and cut-text packets: type byte, sub-type byte,
     * two zero bytes and a four-byte length.
     */
    private static final int CHAT_HEADER_SIZE = 0x00000008;//Header Size

    public NativePartPacket(int agentId) {
        mAgentId = agentId;
    }

    public void setAgentID(int id) {
        mAgentId = id;
    }

    public int getAgentID() {
        return mAgentId;
    }

    /**
     * Returns the internal array itself, not a copy, so a caller's edits show through until the
     * next set method replaces it.
     */
    public byte[] getPacket() {
        return sendPacket;
    }

    /**
     * Packet is the chat-style header with type 0x03 followed by the text; for example "hi"
     * encodes to 4 bytes, giving a 12-byte array with length field 4.
     */
    public void setCutTextPacket(String msg) {
        try {
            byte[] msgByte = msg.getBytes("UTF-16LE");

            int i = 0;

            sendPacket = new byte[msgByte.length + CHAT_HEADER_SIZE];
            sendPacket[i++] = 0x03;
            // Bytes 1 to 3 are skipped rather than written; they stay zero because Java zero-fills
            // new arrays.
            i += 3;

            // The length is the encoded byte count, not the character count, so one UTF-16
            // character counts as 2 or 4 bytes.
            ByteUtil.putInt(sendPacket, i, msgByte.length);
            i += 4;

            System.arraycopy(msgByte, 0, sendPacket, i, msgByte.length);
        } catch (Exception e) {
            // A null msg throws before allocation, leaving sendPacket holding the previous packet,
            // and no error reaches the caller.
            e.printStackTrace();
        }
    }

    /**
     * Payload is one flag byte (1 when isLastData) then the text. For "ab": 4 text bytes, header
     * size field 5, total 13 bytes, flag at offset 8, text at offsets 9 to 12.
     */
    public void setProcessInfoPacket(String msg, boolean isLastData) {
        try {
            int i = 0;
            byte[] addonDataBuff;
            byte[] msgByte = msg.getBytes("UTF-16LE");

            sendPacket = new byte[msgByte.length + 1 + MOBILE_EXTENSION_HEADER_SIZE];
            // The size passed to the header counts only the payload after the 8 header bytes, here
            // the flag plus the text.
            addonDataBuff = getMobileExtensinHeader(AnySupportProtocol.mobileExtensionServerMsgDefs.PROCESS_INFO, msgByte.length + 1);
            System.arraycopy(addonDataBuff, 0, sendPacket, i, MOBILE_EXTENSION_HEADER_SIZE);
            i += MOBILE_EXTENSION_HEADER_SIZE;

            ByteUtil.putByte(sendPacket, i++, (byte) (isLastData ? 0x01 : 0x00));

            // An empty msg skips the copy and yields a 9-byte packet carrying only the header and
            // the flag.
            if (msgByte.length > 0) {
                System.arraycopy(msgByte, 0, sendPacket, i, msgByte.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flag-plus-text layout as setProcessInfoPacket, differing only in the command byte.
     */
    public void setApplicationInfoPacket(String msg, boolean isLastData) {
        try {
            int i = 0;
            byte[] addonDataBuff;
            byte[] msgByte = msg.getBytes("UTF-16LE");

            sendPacket = new byte[msgByte.length + 1 + MOBILE_EXTENSION_HEADER_SIZE];
            addonDataBuff = getMobileExtensinHeader(AnySupportProtocol.mobileExtensionServerMsgDefs.APPLICATION_LIST_REQUEST_RESULT, msgByte.length + 1);
            System.arraycopy(addonDataBuff, 0, sendPacket, i, MOBILE_EXTENSION_HEADER_SIZE);
            i += MOBILE_EXTENSION_HEADER_SIZE;

            ByteUtil.putByte(sendPacket, i++, (byte) (isLastData ? 0x01 : 0x00));

            if (msgByte.length > 0) {
                System.arraycopy(msgByte, 0, sendPacket, i, msgByte.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout again, but the flag byte carries isSuccess instead of isLastData.
     */
    public void setApplicationStopResultPacket(String msg, boolean isSuccess) {
        try {
            int i = 0;
            byte[] addonDataBuff;
            byte[] msgByte = msg.getBytes("UTF-16LE");

            sendPacket = new byte[msgByte.length + 1 + MOBILE_EXTENSION_HEADER_SIZE];
            addonDataBuff = getMobileExtensinHeader(AnySupportProtocol.mobileExtensionServerMsgDefs.APPLICATION_ITEM_STOP_RESULT, msgByte.length + 1);
            System.arraycopy(addonDataBuff, 0, sendPacket, i, MOBILE_EXTENSION_HEADER_SIZE);
            i += MOBILE_EXTENSION_HEADER_SIZE;

            ByteUtil.putByte(sendPacket, i++, (byte) (isSuccess ? 0x01 : 0x00));

            if (msgByte.length > 0) {
                System.arraycopy(msgByte, 0, sendPacket, i, msgByte.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flag-plus-text layout as in setProcessInfoPacket, with the log-list result command byte.
     */
    public void setLoglistPacket(String msg, boolean isLastData) {
        try {
            int i = 0;
            byte[] addonDataBuff;
            byte[] msgByte = msg.getBytes("UTF-16LE");

            sendPacket = new byte[msgByte.length + 1 + MOBILE_EXTENSION_HEADER_SIZE];
            addonDataBuff = getMobileExtensinHeader(AnySupportProtocol.mobileExtensionServerMsgDefs.LOG_LIST_REQUEST_RESULT, msgByte.length + 1);
            System.arraycopy(addonDataBuff, 0, sendPacket, i, MOBILE_EXTENSION_HEADER_SIZE);
            i += MOBILE_EXTENSION_HEADER_SIZE;

            ByteUtil.putByte(sendPacket, i++, (byte) (isLastData ? 0x01 : 0x00));

            if (msgByte.length > 0) {
                System.arraycopy(msgByte, 0, sendPacket, i, msgByte.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the value with no text, delegating to setMobileExtensionPacket under the system
     * message command.
     */
    public void setSystemMessagePacket(int enviromnet) {
        setMobileExtensionPacket(AnySupportProtocol.mobileExtensionServerMsgDefs.SYSTEM_MESSAGE, enviromnet);
    }

    /**
     * Payload is enviromnet as a four-byte int then the text, with no separate text length; the
     * text length is the header size minus 4.
     */
    public void setSystemMessagePacket(int enviromnet, String message) {
        try {
            int i = 0;
            byte[] addonDataBuff;
            byte[] msgByte = message.getBytes("UTF-16LE");

            sendPacket = new byte[msgByte.length + 4 + MOBILE_EXTENSION_HEADER_SIZE];
            addonDataBuff = getMobileExtensinHeader(AnySupportProtocol.mobileExtensionServerMsgDefs.SYSTEM_MESSAGE, msgByte.length + 4);
            System.arraycopy(addonDataBuff, 0, sendPacket, i, MOBILE_EXTENSION_HEADER_SIZE);
            i += MOBILE_EXTENSION_HEADER_SIZE;

            ByteUtil.putInt(sendPacket, i, enviromnet);
            i += 4;

            System.arraycopy(msgByte, 0, sendPacket, i, msgByte.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flag-plus-text layout with isSuccess in the flag byte, under the process-kill result
     * command.
     */
    public void setProcessKillResultPacket(String msg, boolean isSuccess) {
        try {
            int i = 0;
            byte[] addonDataBuff;
            byte[] msgByte = msg.getBytes("UTF-16LE");

            sendPacket = new byte[msgByte.length + 1 + MOBILE_EXTENSION_HEADER_SIZE];
            addonDataBuff = getMobileExtensinHeader(AnySupportProtocol.mobileExtensionServerMsgDefs.TOOLS_PROCESS_KILL_RESULT, msgByte.length + 1);
            System.arraycopy(addonDataBuff, 0, sendPacket, i, MOBILE_EXTENSION_HEADER_SIZE);
            i += MOBILE_EXTENSION_HEADER_SIZE;

            ByteUtil.putByte(sendPacket, i++, (byte) (isSuccess ? 0x01 : 0x00));

            if (msgByte.length > 0) {
                System.arraycopy(msgByte, 0, sendPacket, i, msgByte.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed 16-byte packet: header with size 8, then menuType at offset 8 and reslt at offset 12.
     */
    public void setToolFavoriteResultPacket(int menuType, int reslt) {
        try {
            int i = 0;
            byte[] addonDataBuff;

            sendPacket = new byte[2 * 4 + MOBILE_EXTENSION_HEADER_SIZE];
            addonDataBuff = getMobileExtensinHeader(AnySupportProtocol.mobileExtensionServerMsgDefs.TOOLS_FAVORITE_SETTING_RESULT, 8);
            System.arraycopy(addonDataBuff, 0, sendPacket, i, MOBILE_EXTENSION_HEADER_SIZE);
            i += MOBILE_EXTENSION_HEADER_SIZE;

            ByteUtil.putInt(sendPacket, i, menuType);
            i += 4;
            ByteUtil.putInt(sendPacket, i, reslt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Header-only 8-byte packet: type 0x0F, three zero bytes, and chatControl placed where the
     * text length would go, so no body follows.
     */
    public void setChatPacket(int chatControl) {
        try {
            int i = 0;

            sendPacket = new byte[CHAT_HEADER_SIZE];
            sendPacket[i++] = 0x0F;
            sendPacket[i++] = 0x00;
            sendPacket[i++] = 0x00;
            sendPacket[i++] = 0x00;

            ByteUtil.putInt(sendPacket, i, chatControl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chat-style header with type 0x0F and chatType in byte 1, then the text; an empty msg leaves
     * just the 8-byte header with length 0.
     */
    public void setChatPacket(String msg, byte chatType) {
        try {
            int i = 0;
            byte[] msgByte = msg.getBytes("UTF-16LE");

            sendPacket = new byte[msgByte.length + CHAT_HEADER_SIZE];
            sendPacket[i++] = 0x0F;
            sendPacket[i++] = chatType;
            sendPacket[i++] = 0x00;
            sendPacket[i++] = 0x00;

            ByteUtil.putInt(sendPacket, i, msgByte.length);
            i += 4;

            if (msgByte.length > 0) {
                System.arraycopy(msgByte, 0, sendPacket, i, msgByte.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Payload is menuType, one lastPacket byte, then valueData, so the size field is 5 plus its
     * length; a null valueData throws and is printed.
     */
    public void setQuickSettingValuePacket(int menuType, byte[] valueData, int lastPacket) {
        try {
            int i = 0;
            byte[] addonDataBuff;
            sendPacket = new byte[4 + 1 + valueData.length + MOBILE_EXTENSION_HEADER_SIZE];
            addonDataBuff = getMobileExtensinHeader(AnySupportProtocol.mobileExtensionServerMsgDefs.QUICK_SETTING_RESULT, 5 + valueData.length);
            System.arraycopy(addonDataBuff, 0, sendPacket, i, MOBILE_EXTENSION_HEADER_SIZE);
            i += MOBILE_EXTENSION_HEADER_SIZE;
            ByteUtil.putInt(sendPacket, i, menuType);
            i += 4;
            // The cast keeps only the low 8 bits, so 1 becomes 0x01 but 256 would become 0.
            ByteUtil.putByte(sendPacket, i++, (byte) lastPacket);
            System.arraycopy(valueData, 0, sendPacket, i, valueData.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed 17-byte packet under the same command as setQuickSettingValuePacket but laid out
     * differently: a zero int at offset 8, the result byte at 12, menuType at 13.
     */
    public void setQuickSettingResultPacket(int menuType, boolean result, int lastPacket) {
        try {
            int i = 0;
            byte[] addonDataBuff;
            sendPacket = new byte[MOBILE_EXTENSION_HEADER_SIZE + 9];
            addonDataBuff = getMobileExtensinHeader(AnySupportProtocol.mobileExtensionServerMsgDefs.QUICK_SETTING_RESULT, 9);
            System.arraycopy(addonDataBuff, 0, sendPacket, i, MOBILE_EXTENSION_HEADER_SIZE);
            i += MOBILE_EXTENSION_HEADER_SIZE;
            ByteUtil.putInt(sendPacket, i, 0);
            i += 4;
            ByteUtil.putByte(sendPacket, i++, (byte) (result ? 0x01 : 0x00));
            ByteUtil.putInt(sendPacket, i, menuType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Payload is a two-byte value 1 followed by the file name, so the size field is the name's
     * byte length plus 2.
     */
    public void setM2MSendFilePacket(String sendFileName) {
        try {
            int i = 0;
            byte[] addonDataBuff;
            byte[] msgByte = sendFileName.getBytes("UTF-16LE");

            sendPacket = new byte[msgByte.length + 2 + MOBILE_EXTENSION_HEADER_SIZE];
            addonDataBuff = getMobileExtensinHeader((byte) 10, msgByte.length + 2);
            System.arraycopy(addonDataBuff, 0, sendPacket, i, MOBILE_EXTENSION_HEADER_SIZE);
            i += MOBILE_EXTENSION_HEADER_SIZE;

            ByteUtil.putShort(sendPacket, i, (short) 0x0001);
            i += 2;

            if (msgByte.length > 0) {
                System.arraycopy(msgByte, 0, sendPacket, i, msgByte.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //Mobile Extension Protocol...
    public void setMobileExtensionPacket(byte commandNum, String msg) {
        try {
            int i = 0;
            byte[] addonDataBuff;
            byte[] msgByte = msg.getBytes("UTF-16LE");

            // No prefix comes before the text, so the header's size field alone tells where the
            // text ends.
            sendPacket = new byte[msgByte.length + MOBILE_EXTENSION_HEADER_SIZE];
            addonDataBuff = getMobileExtensinHeader(commandNum, msgByte.length);
            System.arraycopy(addonDataBuff, 0, sendPacket, i, MOBILE_EXTENSION_HEADER_SIZE);
            i += MOBILE_EXTENSION_HEADER_SIZE;

            if (msgByte.length > 0) {
                System.arraycopy(msgByte, 0, sendPacket, i, msgByte.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies data behind the header, so later changes to the caller's array do not affect the
     * packet.
     */
    public void setMobileExtensionPacket(byte commandNum, byte[] data) {
        try {
            int i = 0;
            byte[] addonDataBuff;

            sendPacket = new byte[data.length + MOBILE_EXTENSION_HEADER_SIZE];
            addonDataBuff = getMobileExtensinHeader(commandNum, data.length);
            System.arraycopy(addonDataBuff, 0, sendPacket, i, MOBILE_EXTENSION_HEADER_SIZE);
            i += MOBILE_EXTENSION_HEADER_SIZE;

            if (data.length > 0) {
                System.arraycopy(data, 0, sendPacket, i, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the following fixed-width overloads differ only in payload size: 1 byte for byte
     * and boolean, 2 for short, 4 for int, 8 for two ints.
     */
    public void setMobileExtensionPacket(byte commandNum, byte data) {
        try {
            byte[] addonDataBuff;
            int i = 0;

            sendPacket = new byte[1 + MOBILE_EXTENSION_HEADER_SIZE];
            addonDataBuff = getMobileExtensinHeader(commandNum, 1);
            System.arraycopy(addonDataBuff, 0, sendPacket, i, MOBILE_EXTENSION_HEADER_SIZE);
            i += MOBILE_EXTENSION_HEADER_SIZE;

            ByteUtil.putByte(sendPacket, i, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMobileExtensionPacket(byte commandNum, boolean data) {
        try {
            byte[] addonDataBuff;
            int i = 0;

            sendPacket = new byte[1 + MOBILE_EXTENSION_HEADER_SIZE];
            addonDataBuff = getMobileExtensinHeader(commandNum, 1);
            System.arraycopy(addonDataBuff, 0, sendPacket, i, MOBILE_EXTENSION_HEADER_SIZE);
            i += MOBILE_EXTENSION_HEADER_SIZE;

            ByteUtil.putByte(sendPacket, i, (byte) (data ? 0x01 : 0x00));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMobileExtensionPacket(byte commandNum, short data) {
        try {
            byte[] addonDataBuff;
            int i = 0;

            sendPacket = new byte[2 + MOBILE_EXTENSION_HEADER_SIZE];
            addonDataBuff = getMobileExtensinHeader(commandNum, 2);
            System.arraycopy(addonDataBuff, 0, sendPacket, i, MOBILE_EXTENSION_HEADER_SIZE);
            i += MOBILE_EXTENSION_HEADER_SIZE;

            ByteUtil.putShort(sendPacket, i, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMobileExtensionPacket(byte commandNum, int data) {
        try {
            byte[] addonDataBuff;
            int i = 0;

            sendPacket = new byte[4 + MOBILE_EXTENSION_HEADER_SIZE];
            addonDataBuff = getMobileExtensinHeader(commandNum, 4);
            System.arraycopy(addonDataBuff, 0, sendPacket, i, MOBILE_EXTENSION_HEADER_SIZE);
            i += MOBILE_EXTENSION_HEADER_SIZE;

            ByteUtil.putInt(sendPacket, i, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * data1 goes at offset 8 and data2 at offset 12, giving a 16-byte packet.
     */
    public void setMobileExtensionPacket(byte commandNum, int data1, int data2) {
        try {
            byte[] addonDataBuff;
            int i = 0;

            sendPacket = new byte[8 + MOBILE_EXTENSION_HEADER_SIZE];
            addonDataBuff = getMobileExtensinHeader(commandNum, 8);
            System.arraycopy(addonDataBuff, 0, sendPacket, i, MOBILE_EXTENSION_HEADER_SIZE);
            i += MOBILE_EXTENSION_HEADER_SIZE;

            ByteUtil.putInt(sendPacket, i, data1);
            i += 4;

            ByteUtil.putInt(sendPacket, i, data2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the 8-byte header that prefixes each mobile extension packet. The size argument must
     * be the payload length only; for a 13-byte process-info packet it is 5.
     */
    private byte[] getMobileExtensinHeader(byte command, int size) {
        byte[] addonDataBuff = new byte[MOBILE_EXTENSION_HEADER_SIZE];
        int i = 0;

        // Mobile extension marker byte
        ByteUtil.putByte(addonDataBuff, i, (byte) 0xC8);
        i++;

        ByteUtil.putByte(addonDataBuff, i, command);
        i++;

        // Bytes 2 and 3 are always zero, so the payload size starts at offset 4.
        ByteUtil.putShort(addonDataBuff, i, (short) 0);
        i += 2;

        ByteUtil.putInt(addonDataBuff, i, size);
        i += 4;

        return addonDataBuff;
    }


}
