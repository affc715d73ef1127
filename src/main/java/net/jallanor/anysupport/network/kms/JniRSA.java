/*
 * Generates RSA key pairs and does PKCS#1 v1.5 RSA encryption and decryption on hex strings,
 * logging any error and returning an empty string instead. Key generation rewrites Java's X.509
 * public key into the form described below and re-wraps it with derSequence. RSAEncrypt turns that
 * form back before handing it to KeyFactory. initRSAKey stores the generated pair in the pubkey
 * and prikey fields that the getters expose.
 */
package net.jallanor.anysupport.network.kms;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.StringTokenizer;

import javax.crypto.Cipher;

import net.jallanor.anysupport.network.blastsock.ByteUtils;
import net.jallanor.anysupport.util.AnySupportLog;

public class JniRSA {
	private static final String TAG = "JniRSA";

	// RSA
	private String pubkey = "";
	private String prikey = "";

	public String getPubkey() {
		return pubkey;
	}

	public void setPubkey(String pubkey) {
		this.pubkey = pubkey;
	}

	public String getPrikey() {
		return prikey;
	}

	public void setPrikey(String prikey) {
		this.prikey = prikey;
	}

	// Keys and cipher texts are upper-case hex of DER. The public key is an X.509 key whose
	// algorithm identifier has no NULL parameters: 160 bytes for 1024 bits, 320 characters that
	// start with "30819D". The private key is PKCS#8.
	private static final String RSA_ALGORITHM_ID = "300D06092A864886F70D0101010500";
	private static final String RSA_ALGORITHM_ID_SHORT = "300B06092A864886F70D010101";

	// cipherText may carry the NULs and spaces of its fixed-size field.
	public String RSADecrypt(String strPrivateKey, String cipherText) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(ByteUtils.toBytes(strPrivateKey.trim(), 16))));
			// Keeps only the text before the first NUL, trims it and parses it as hex; for example
			// "AB12\0\0 " becomes the bytes AB 12. The plaintext bytes become a String in the
			// platform default charset.
			return new String(cipher.doFinal(ByteUtils.toBytes(cipherText.split("\0")[0].trim(), 16)));
		} catch (Exception e) {
			// Bad hex, a wrong key and a padding error all end here, so an empty result cannot be
			// told apart from an empty plaintext.
			AnySupportLog.e(TAG, e.toString());
			return "";
		}
	}

	public String RSAEncrypt(String strPublicKey, String message) {
		try {
			// Upper-cases the key so the hex constants match, then swaps a short-form identifier
			// for the long form; a key already in long form passes unchanged.
			String key = strPublicKey.trim().toUpperCase().replaceFirst(RSA_ALGORITHM_ID_SHORT, RSA_ALGORITHM_ID);
			// Drops the outer SEQUENCE header and keeps the identifier plus key as the body, which
			// derSequence re-wraps with a length that fits the changed content. If the identifier
			// is absent, indexOf gives -1, substring throws, and the method returns "".
			byte[] body = ByteUtils.toBytes(key.substring(key.indexOf(RSA_ALGORITHM_ID)), 16);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(derSequence(body))));
			// With a 1024-bit key and PKCS#1 padding, the default-charset message can be at most
			// 128 - 11 = 117 bytes; anything longer makes doFinal throw and returns "".
			return ByteUtils.toHexString(cipher.doFinal(message.getBytes())).toUpperCase();
		} catch (Exception e) {
			AnySupportLog.e(TAG, e.toString());
			return "";
		}
	}

	/**
	 * Returns "public##private" as upper-case hex, or "" if generation fails.
	 */
	public String RSAKeyGenerater(int keysize) {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(keysize);
			KeyPair keyPair = generator.generateKeyPair();
			String pub = ByteUtils.toHexString(keyPair.getPublic().getEncoded()).toUpperCase();
			// Cuts off the encoder's outer header, swaps in the short identifier and re-wraps the
			// body, so the stored public key is in the form described above.
			byte[] body = ByteUtils.toBytes(pub.substring(pub.indexOf(RSA_ALGORITHM_ID)).replaceFirst(RSA_ALGORITHM_ID, RSA_ALGORITHM_ID_SHORT), 16);
			return ByteUtils.toHexString(derSequence(body)).toUpperCase() + "##"
					+ ByteUtils.toHexString(keyPair.getPrivate().getEncoded()).toUpperCase();
		} catch (Exception e) {
			AnySupportLog.e(TAG, e.toString());
			return "";
		}
	}

	/**
	 * Prefixes body with a DER SEQUENCE tag and a definite length: one byte below 128, 0x81 plus
	 * one byte below 256, otherwise 0x82 plus two big-endian bytes. For example, a 157-byte body
	 * gives the header 30 81 9D.
	 */
	private static byte[] derSequence(byte[] body) {
		byte[] length = body.length < 0x80 ? new byte[] { (byte) body.length }
				: body.length < 0x100 ? new byte[] { (byte) 0x81, (byte) body.length }
				: new byte[] { (byte) 0x82, (byte) (body.length >> 8), (byte) body.length };
		byte[] der = new byte[1 + length.length + body.length];
		der[0] = 0x30;
		System.arraycopy(length, 0, der, 1, length.length);
		System.arraycopy(body, 0, der, 1 + length.length, body.length);
		return der;
	}

	/**
	 * If generation fails, keys is "" and the first nextToken throws; the exception is logged and
	 * the previous keys stay in place. StringTokenizer treats each '#' as a delimiter, which works
	 * because hex never contains '#'.
	 */
	public void initRSAKey() {
		try {
			int keysize = 1024;
			String keys = RSAKeyGenerater(keysize);
			// 공개키와 개인키는 "##"로 구분되어 반환된다.
			StringTokenizer tokens = new StringTokenizer(keys, "##");

			setPubkey(tokens.nextToken());
			setPrikey(tokens.nextToken());
		} catch (Exception e) {
			AnySupportLog.e(TAG, e.toString());
		}
	}

}
