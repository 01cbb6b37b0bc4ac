/*
 * Turns a text key into a 256-bit AES key and encrypts or decrypts UTF-8 text as Base64 using AES
 * in CBC mode with PKCS7 padding. The constructor derives the key and the IV once. Each encrypt or
 * decrypt call re-initialises the one shared Cipher in its own mode, so the two can alternate on
 * the same instance. Calls that overlap on one instance would share that Cipher's state.
 */
package app.profiler;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * Shared by encrypt and decrypt; each call resets its mode through init before doFinal.
     */
    private final Cipher cipher;
    private final SecretKeySpec keySpec;
    private AlgorithmParameterSpec ivSpec;

    public AesCipher(String aesKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException {
        // hash the key text with SHA-256 and use the full 256-bit output as key
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(aesKey.getBytes("UTF-8"));
        byte[] keyBytes = new byte[32];
        // SHA-256 output is exactly 32 bytes, so the copy takes the whole digest, and the same key
        // text always yields the same key bytes.
        System.arraycopy(digest.digest(), 0, keyBytes, 0, keyBytes.length);
        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        keySpec = new SecretKeySpec(keyBytes, "AES");
        ivSpec = createIv();
    }

    /**
     * Expects Base64 of data encrypted under the same key text and IV. A wrong key or damaged
     * input usually surfaces from doFinal as BadPaddingException or IllegalBlockSizeException.
     */
    public String decrypt(String cipherText) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        byte[] cipherTextBytes = Base64.decode(cipherText, Base64.DEFAULT);
        byte[] decryptedBytes = cipher.doFinal(cipherTextBytes);
        String data = new String(decryptedBytes, "UTF-8");
        System.out.println("Decrypt Data");

        return data;
    }

    public String encrypt(String text) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        byte[] cipherText = cipher.doFinal(text.getBytes("UTF-8"));
        // Base64.DEFAULT wraps lines and ends with a newline, so the result can contain line
        // breaks; decrypt decodes with the same flag, which accepts them.
        String encryptString = new String(Base64.encode(cipherText, Base64.DEFAULT), "UTF-8");
        System.out.println("Encrypt Data" + encryptString);
        return encryptString;
    }

    /**
     * Builds a new 16-byte IV, one AES block, with the same content on every call, so encrypt and
     * decrypt agree without the IV travelling with the data.
     */
    public AlgorithmParameterSpec createIv() {
        final byte[] iv = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        return new IvParameterSpec(iv);
    }
}
