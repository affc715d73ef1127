/*
 * Bundles one AES helper and one RSA helper per instance, so callers do key exchange and bulk
 * encryption through a single object. RSA_Init fills the key pair that GetRSAPublicKey and
 * GetRSAPrivateKey return. Until it runs, the RSA helper's key fields are still empty strings.
 */
package net.jallanor.anysupport.network.blastsock;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import net.jallanor.anysupport.network.kms.JniRSA;

public class JallanorCrypto {
    private static final String TAG = "JallanorCrypto";

    private AESCrypto m_aes = new AESCrypto();
    private JniRSA m_rsa = new JniRSA();

    public JallanorCrypto() throws Exception {
    }

    public void RSA_Init() {
        m_rsa.initRSAKey();
    }

    public String GetRSAPublicKey() {
        return m_rsa.getPubkey();
    }

    public String GetRSAPrivateKey() {
        return m_rsa.getPrikey();
    }

    public String RsaDecrypt(String privateKey, String CipherText) {
        return m_rsa.RSADecrypt(privateKey, CipherText);
    }

    public String RsaEncrypt(String publicKey, String message) {
        return m_rsa.RSAEncrypt(publicKey, message);
    }

    public byte[] AesDecrypt(byte[] CipherText) {
        return m_aes.decrypt(CipherText);
    }

    public byte[] AesEncrypt(byte[] plainText) {
        return m_aes.encrypt(plainText);
    }

    /**
     * Returns the hex key followed directly by the hex IV with no separator, so a reader of this
     * string splits it by the lengths of the two parts.
     */
    public String getAesKey() throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        return m_aes.getHexAesKey() + m_aes.getHexIV();
    }

    public void setAesKey(String strKey) {
        m_aes.setAesKeyTotal (strKey);
    }
}
