/*
 * Encrypts a string to bytes and back with AES in CBC mode. encrypt draws a fresh random 16-byte
 * IV on every call and puts it in front of the padded ciphertext, and decrypt reads it back from
 * the same place. Both sides therefore need only the shared key string.
 */
package jp.melrara.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 文字列の暗号化/復号(AES)。鍵は鍵文字列のSHA-256から作るので長さは問わない。
 * 暗号文の先頭16バイトはIV。
 */
public class Crypt {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private static SecretKeySpec keySpec(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                key.getBytes(StandardCharsets.UTF_8));
        // Only the first 16 of the 32 digest bytes are kept, so the AES key is 128 bits.
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public static byte[] encrypt(String key, String text) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // copyOf extends the IV to the full length, then the body fills the bytes from offset 16.
        // For 5 bytes of UTF-8 text, the padding makes one 16-byte block, giving 32 bytes in all.
        byte[] ret = Arrays.copyOf(iv, IV_LENGTH + body.length);
        System.arraycopy(body, 0, ret, IV_LENGTH, body.length);
        return ret;
    }

    public static String decrypt(String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // A wrong key or altered bytes usually show up as a padding exception from doFinal.
        cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(data, 0, IV_LENGTH));
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH),
                StandardCharsets.UTF_8);
    }
}
