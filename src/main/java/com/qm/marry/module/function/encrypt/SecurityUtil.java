/*
 * Encrypts and decrypts request and IM payload strings with AES in ECB mode, using Base64 for the
 * ciphertext text, and hashes strings to uppercase hex MD5. encryptIM is the same as encrypt.
 * Every public method returns an empty string on any exception.
 */
package com.qm.marry.module.function.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口与IM报文加解密：AES(ECB/PKCS5) + Base64；密码为大写32位MD5
 */
public class SecurityUtil {

    private static final String KEY = "qm.marry.v1.key!";

    private static String aes(int mode, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key bytes are KEY in UTF-8. AES accepts only 16, 24 or 32 bytes, so a key of another
        // length would make every call return an empty string.
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        // The mode decides the output form: ciphertext becomes one-line Base64, and plaintext is
        // decoded from UTF-8.
        return mode == Cipher.ENCRYPT_MODE
                ? Base64.encodeToString(cipher.doFinal(input), Base64.NO_WRAP)
                : new String(cipher.doFinal(input), StandardCharsets.UTF_8);
    }

    public static String encrypt(String plain) {
        try {
            return aes(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return "";
        }
    }

    public static String encryptIM(String plain) {
        return encrypt(plain);
    }

    public static String decrypt(String cipher) {
        try {
            // trim removes surrounding whitespace or newlines before Base64 decoding. Bad Base64,
            // wrong padding or a null string all end in the catch and give an empty string.
            return aes(Cipher.DECRYPT_MODE, Base64.decode(cipher.trim(), Base64.NO_WRAP));
        } catch (Exception e) {
            return "";
        }
    }

    public static String md5ForUpper32(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff avoids sign extension, so byte -1 prints as "FF". Each of the 16 bytes
                // gives two digits, 32 characters in all.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
