package cn.callalin.android.core.crypto;

import android.util.Base64;

/** The encoding of the device-id file: Base64 of its UTF-8 text. */
public class ByteUtils {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
