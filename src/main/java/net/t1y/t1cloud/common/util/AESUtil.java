/*
 * AES helpers using CBC mode with PKCS5 padding and one IV constant shared by every call. The
 * String overloads wrap the byte versions, Base64-encoding the ciphertext on the way out and
 * decoding it on the way in.
 */
package net.t1y.t1cloud.common.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    /**
     * Sixteen bytes, the block size that AES-CBC needs for its IV.
     */
    private static final byte[] IV = "t1ivk4o9t1ivk4o9".getBytes(StandardCharsets.UTF_8);

    private AESUtil() {
        throw new IllegalStateException("Utility class");
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        try {
            // 1. 获取 Cipher 对象
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivSpec = new IvParameterSpec(IV);
            // 2. 初始化 Cipher（ENCRYPT_MODE 表示加密）
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), ivSpec);
            // 3. 加密
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encrypt(String text, String key) {
        return Base64Util.encode(encrypt(text.getBytes(), key.getBytes()));
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivSpec = new IvParameterSpec(IV);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), ivSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Decryption failures, such as a wrong key or bad padding, surface as
            // IllegalArgumentException with the cause attached.
            throw new IllegalArgumentException("AES decrypt failed", e);
        }
    }

    public static String decrypt(String text, String key) {
        // Reverses the String encrypt: Base64-decode, decrypt with the key's bytes, then build a
        // String from the plaintext.
        return new String(decrypt(Base64Util.decode(text), key.getBytes()));
    }
}
