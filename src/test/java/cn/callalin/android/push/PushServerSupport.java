package cn.callalin.android.push;

import cn.callalin.android.share.ShareTestSupport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Reads what the stand-in push server was told. */
public final class PushServerSupport {

    public static JSONObject get(String base, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return JSON.parseObject(scanner.useDelimiter("\\A").next());
        }
    }

    /** The provider's device once the server holds its token and the prefix tags. */
    public static JSONObject awaitDevice(String base, String provider) throws Exception {
        return ShareTestSupport.await(() -> {
            JSONObject data = get(base, "/api/open/push/device.htm?provider=" + provider).getJSONObject("data");
            return data != null && data.getString("token") != null && data.getJSONObject("prefixTags").size() >= 3 ? data : null;
        });
    }

    /** The status the app reported for the push, once the server holds it. */
    public static String awaitStatus(String base, String pid) throws Exception {
        return ShareTestSupport.await(() -> {
            for (Object status : get(base, "/api/open/jupiter/profile.htm").getJSONObject("data").getJSONArray("pushStatus")) {
                if (pid.equals(((JSONObject) status).getString("pid"))) {
                    return ((JSONObject) status).getString("status");
                }
            }
            return null;
        });
    }

    /** The token the provider's device registered, once the server holds it. */
    public static String awaitToken(String base, String provider) throws Exception {
        return ShareTestSupport.await(() -> {
            JSONObject device = get(base, "/api/open/push/device.htm?provider=" + provider).getJSONObject("data");
            return device == null ? null : device.getString("token");
        });
    }
}
