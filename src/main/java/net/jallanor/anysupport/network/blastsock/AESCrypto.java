/*
 * Holds one AES key and IV and encrypts or decrypts whole byte arrays with AES in CFB mode without
 * padding, so output is as long as input. The constructor generates a random 128-bit key and takes
 * the IV from the static iv array. setAesKeyTotal can later replace both from one 64-character hex
 * string, and getHexAesKey and getHexIV read them back as uppercase hex. encrypt and decrypt build
 * a fresh Cipher from the current fields on every call, so a replaced key applies to the next
 * call, and any failure is reported and becomes a null result.
 */
package net.jallanor.anysupport.network.blastsock;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypto {

    /**
     * Static and shared by every instance; it is the IV each new instance starts with until
     * setAesKeyTotal swaps in its own.
     */
    private static byte[] iv = new byte[] {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15
    };

    private static final String TAG = "AESCrypto";

    private SecretKeySpec secretKeySpec;

    private KeyGenerator kgen;

    private SecretKey skey;

    private byte[] raw;

    private IvParameterSpec ivParameterSpec;

    public AESCrypto() throws Exception {
        initAESKey();
    }

    public void initAESKey() throws Exception {
        kgen = KeyGenerator.getInstance("AES");
        kgen.init(128);
        skey = kgen.generateKey();
        raw = skey.getEncoded();
        secretKeySpec = new SecretKeySpec(raw, "AES");
        // The returned Cipher is not kept; the call makes key setup throw here when the
        // transformation is unavailable.
        Cipher.getInstance("AES/CFB/NoPadding");
        ivParameterSpec = new IvParameterSpec(iv);
    }

    /**
     * Set AES key and IV from one hex string: the first 32 characters are the key, the next 32 the IV.
     */
    public void setAesKeyTotal(String HexAesTotalKey) {
        // The input must hold at least 64 characters or substring throws
        // StringIndexOutOfBoundsException; anything after character 64 is ignored.
        String key = HexAesTotalKey.substring(0, 32);
        String iv = HexAesTotalKey.substring(32, 64);

        setAesKey(key);
        setIV(iv);
    }

    private void setAesKey(String HexAesKey) {
        // If building the new spec throws, the field stays null, and later encrypt and decrypt
        // calls fail inside their catch blocks and return null.
        secretKeySpec = null;
        secretKeySpec = new SecretKeySpec(ByteUtils.toBytes(HexAesKey, 16), "AES");
    }

    /**
     * Set AES IV
     */
    private void setIV(String HexIV) {
        ivParameterSpec = null;
        ivParameterSpec = new IvParameterSpec(ByteUtils.toBytes(HexIV, 16));
    }

    /**
     * Get HEX AES Key
     */
    public String getHexAesKey() {
        return ByteUtils.toHexString(secretKeySpec.getEncoded()).toUpperCase();
    }

    /**
     * Get HEX IV Key
     */
    public String getHexIV() {
        return ByteUtils.toHexString(ivParameterSpec.getIV()).toUpperCase();
    }

    /**
     * Each call starts a new cipher from the stored IV, so every array is encrypted on its own and
     * the peer must decrypt it as one unit with the same key and IV; any failure is printed and
     * yields null.
     */
    public byte[] encrypt(byte[] text) {

        byte[] bytes = null;
        ByteArrayOutputStream stream = null;

        try {
            stream = new ByteArrayOutputStream();
            final Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
            stream.write(cipher.doFinal(text));
            bytes = stream.toByteArray();
            stream.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return bytes;
    }

    /**
     * Mirrors encrypt with a fresh cipher in decrypt mode; every exception, including a
     * NullPointerException from null input, is logged and null is returned.
     */
    public byte[] decrypt(final byte[] bytes) {

        final Cipher cipher;
        byte[] text = null;
        try {
            ByteBuffer buf = ByteBuffer.wrap(bytes);
            buf.get(bytes);
            cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            text = cipher.doFinal(bytes);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.toString());
        } catch (NoSuchPaddingException e) {
            Log.e(TAG, e.toString());
        } catch (InvalidKeyException e) {
            Log.e(TAG, e.toString());
        } catch (InvalidAlgorithmParameterException e) {
            Log.e(TAG, e.toString());
        } catch (IllegalBlockSizeException e) {
            Log.e(TAG, e.toString());
        } catch (BadPaddingException e) {
            Log.e(TAG, e.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return text;
    }

    /**
     * Inner, non-static classes, so instances can only be created through an enclosing AESCrypto
     * object.
     */
    public class InvalidHeaderException extends Exception {
        private static final long serialVersionUID = 1L;

        public InvalidHeaderException(String message) {
            super(message);
        }
    }

    public class InvalidHashException extends Exception {
        private static final long serialVersionUID = 1L;

        public InvalidHashException(String message) {
            super(message);
        }
    }
}
