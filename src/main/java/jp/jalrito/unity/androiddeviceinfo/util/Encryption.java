package jp.jalrito.unity.androiddeviceinfo.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM keyed by the SHA-256 of a text key. The result is Base64 of a random 12-byte IV and the
 * ciphertext; a wrong key or altered text fails its check and throws.
 */
public class Encryption {

    private static final int IV_SIZE = 12;

    public static String encryptStr(String str, String secretKey) {
        try {
            byte[] iv = new byte[IV_SIZE];
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, secretKey, iv).doFinal(str.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_SIZE + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_SIZE);
            System.arraycopy(sealed, 0, out, IV_SIZE, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @throws IllegalArgumentException when the key is wrong or the text is not one encryptStr made
     */
    public static String decryptStr(String str, String secretKey) {
        try {
            byte[] in = Base64.decode(str, Base64.NO_WRAP);
            byte[] iv = new byte[IV_SIZE];
            System.arraycopy(in, 0, iv, 0, IV_SIZE);
            byte[] plain = cipher(Cipher.DECRYPT_MODE, secretKey, iv).doFinal(in, IV_SIZE, in.length - IV_SIZE);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new IllegalArgumentException("cannot decrypt with this key", e);
        }
    }

    private static Cipher cipher(int mode, String secretKey, byte[] iv) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(secretKey.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
