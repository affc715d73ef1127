package net.jallanor.anysupport.network.blastsock;

/**
 * Hex text to bytes and back, for the AES key and IV.
 */
public class ByteUtils {

    /**
     * Each byte takes as many digits as 0xFF takes in the radix, e.g. two for 16.
     */
    public static byte[] toBytes(String digits, int radix) {
        int width = Integer.toString(0xFF, radix).length();
        byte[] bytes = new byte[digits.length() / width];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(i * width, (i + 1) * width), radix);
        }
        return bytes;
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
