package net.jallanor.anysupport.network.kms;

import java.util.StringTokenizer;

import net.jallanor.anysupport.util.AnySupportLog;

public class JniRSA {
	private static final String TAG = "JniRSA";

	static {
		System.loadLibrary("crypt");
	}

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

	public native String RSADecrypt(String strPrivateKey, String cipherText);

	public native String RSAEncrypt(String strPublicKey, String str);

	public native String RSAKeyGenerater(int keysize);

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
