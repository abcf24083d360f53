package cn.callalin.android.core.jni;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native URL signer (a JNI library that is not here): signs the path and
 * query with HMAC-SHA256 under the app key. The stand-in server does not check the sign.
 */
public class Riddle {

    public static byte[] s(String path, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec((key == null ? "" : key).getBytes("UTF-8"), "HmacSHA256"));
        return mac.doFinal(path.getBytes("UTF-8"));
    }
}
