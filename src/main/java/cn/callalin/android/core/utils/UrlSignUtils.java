/*
 * Re-signs a URL. It takes the raw path plus query, with '+' rewritten as %20, and removes any
 * existing sign parameter. It appends sign= with the ByteUtils.encode output of Riddle.s over the
 * cleaned path and query and the given key. Scheme, host and port are then put back in front,
 * while the fragment and user info are not carried over. A parse or signing failure is logged and
 * returns null.
 */
package cn.callalin.android.core.utils;

import cn.callalin.android.core.codec.ByteUtils;
import cn.callalin.android.core.jni.Riddle;

import java.net.URI;

/**
 * 链接签名工具类
 */
public class UrlSignUtils {

    public static String signUrl(String url, String key) {
        try {
            URI uri = new URI(url);
            String path = uri.getRawPath();
            if (uri.getRawQuery() != null) {
                path += "?" + uri.getRawQuery().replace("+", "%20");
            }

            final String sign = "sign=";
            // A sign parameter is looked for first as "?sign=" and then as "&sign=" after the '?'.
            // start is then moved past the separator so it points at "sign".
            int start = path.indexOf("?" + sign);
            if (start == -1 && path.indexOf('?') != -1)
                start = path.indexOf("&" + sign, path.indexOf('?'));
            if (start != -1)
                start++;
            int end = -1;
            if (start != -1) {
                // end becomes the '&' that follows the value, or stays -1 when sign is the last
                // parameter.
                for (int i = start + sign.length(); i < path.length(); i++) {
                    char cc = path.charAt(i);
                    if (cc == '&') {
                        end = i;
                        break;
                    }
                }
            }

            // 去掉已有的 sign 参数
            StringBuilder sb = new StringBuilder(path);
            if (start != -1) {
                // A middle parameter is removed together with its trailing '&'. A last one is
                // removed to the end, and then its leading '&' or '?' is removed too.
                // "/p?a=1&sign=x" becomes "/p?a=1", and "/p?sign=x&b=2" becomes "/p?b=2".
                if (end != -1)
                    sb.delete(start, end + 1);
                else
                    sb.delete(start, path.length());
                if (end == -1 && (sb.charAt(start - 1) == '&' || sb.charAt(start - 1) == '?'))
                    sb.deleteCharAt(start - 1);
            }
            path = sb.toString();
            int q = path.indexOf('?');
            // Joins the new parameter: "&" when the query is non-empty, nothing when the path ends
            // in '?', and a new '?' when there is no query.
            if (q != -1) {
                if (q < path.length() - 1) {
                    sb.append("&");
                }
            } else {
                sb.append("?");
            }

            // The signed input is the path captured before the separator was appended, so it
            // excludes both the old sign parameter and the trailing '&' or '?'.
            sb.append(sign).append(ByteUtils.encode(Riddle.s(path, key)));
            if (uri.getPort() > 0) {
                sb.insert(0, ":" + uri.getPort());
            }
            if (uri.getHost() != null) {
                sb.insert(0, uri.getHost());
            }
            if (uri.getScheme() != null) {
                sb.insert(0, uri.getScheme() + "://");
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }

        return null;
    }
}
