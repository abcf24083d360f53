package cn.callalin.android.core.crypto;

import cn.callalin.android.core.codec.ByteUtils;

import java.security.MessageDigest;

/** Digests for names, signs and the passwords that the account APIs send. */
public class CryptoUtils {

    /** MD5 of the text, as hex. */
    public static String digest(String text) {
        return hash("MD5", text);
    }

    /** SHA-256 of the text, as hex: the password is never sent as typed. */
    public static String encrypt(String password) {
        return hash("SHA-256", password);
    }

    /** SHA-1 of the text, as hex. */
    public static String sign(String text) {
        return hash("SHA-1", text);
    }

    private static String hash(String algorithm, String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            return ByteUtils.encode(digest.digest((text == null ? "" : text).getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
