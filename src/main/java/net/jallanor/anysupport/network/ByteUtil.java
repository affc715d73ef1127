package net.jallanor.anysupport.network;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import net.jallanor.anysupport.filetransfer.AnySupportUtil;

/**
 * Byte-array helpers for the packets. The plain names are big-endian; the LittleEndian names hand
 * on to the little-endian converters of filetransfer.AnySupportUtil.
 */
public class ByteUtil {

    public static void putByte(byte[] b, int off, byte val) {
        b[off] = val;
    }

    public static void putShort(byte[] b, int off, short val) {
        b[off + 0] = (byte) ((val >> 8) & 0xFF);
        b[off + 1] = (byte) (val & 0xFF);
    }

    public static void putInt(byte[] b, int off, int val) {
        b[off + 0] = (byte) ((val >> 24) & 0xFF);
        b[off + 1] = (byte) ((val >> 16) & 0xFF);
        b[off + 2] = (byte) ((val >> 8) & 0xFF);
        b[off + 3] = (byte) (val & 0xFF);
    }

    public static void putShortLittleEndian(byte[] b, int off, short val) {
        AnySupportUtil.convertShortToByte(val, b, off);
    }

    public static void putIntLittleEndian(byte[] b, int off, int val) {
        AnySupportUtil.convertIntToByte(val, b, off);
    }

    public static boolean getBoolean(byte[] b, int off) {
        return AnySupportUtil.getBoolean(b, off);
    }

    public static short getShort(byte[] b, int off) {
        return (short) (((b[off + 0] & 0xFF) << 8) + (b[off + 1] & 0xFF));
    }

    public static int getInt(byte[] b, int off) {
        return ((b[off + 0] & 0xFF) << 24) + ((b[off + 1] & 0xFF) << 16)
                + ((b[off + 2] & 0xFF) << 8) + (b[off + 3] & 0xFF);
    }

    public static short getShortLittleEndian(byte[] b, int off) {
        return AnySupportUtil.getShort(b, off);
    }

    public static int getIntLittleEndian(byte[] b, int off) {
        return AnySupportUtil.getInt(b, off);
    }

    public static double getDoubleLittleEndian(byte[] b, int off) {
        return AnySupportUtil.getDouble(b, off);
    }

    /**
     * Reads a NUL-terminated string from a fixed field of len bytes at off.
     */
    public static String getString(byte[] b, int off, int len) {
        int end = off;
        while (end < off + len && b[end] != 0) {
            end++;
        }
        return new String(b, off, end - off);
    }

    /**
     * Copies the string's bytes into dest at off. The caller's fixed field leaves room for the
     * NUL terminator, which the zeroed array already holds.
     */
    public static void stringCopyToByte(String src, byte[] dest, int off) {
        byte[] srcByte = src.getBytes();
        System.arraycopy(srcByte, 0, dest, off, srcByte.length);
    }

    public static long byteToKilloByte(long size) {
        return size / 1024;
    }

    /**
     * PNG in Base64 on one line, for JSON.
     */
    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }
}
