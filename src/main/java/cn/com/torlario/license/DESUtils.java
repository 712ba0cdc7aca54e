/*
 * Encrypts and decrypts strings with DES under a key fixed in the class, carrying the ciphertext
 * as Base64 text so it can be kept as a string; both public methods share one private helper.
 */
package cn.com.torlario.license;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtils {

    private static final String KEY = "Torlario";

    public static String getEncryptString(String str) {
        return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, str.getBytes(StandardCharsets.UTF_8)));
    }

    public static String getDecryptString(String str) {
        return new String(crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(str)), StandardCharsets.UTF_8);
    }

    /**
     * Builds a fresh cipher for each call from the fixed key; checked crypto failures, including
     * bad padding when decrypting, come out as IllegalStateException.
     */
    private static byte[] crypt(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("DES failed: " + e.getMessage(), e);
        }
    }
}
