package cn.callalin.android.core.api.request.sign;

import android.net.Uri;

import cn.callalin.android.core.api.params.CommonParamsProvider;
import cn.callalin.android.core.utils.UrlSignUtils;

import java.util.Map;

/** Builds the full URL of an API call: host, path, common and extra parameters, then the sign. */
public class RequestSigner {

    public static String sign(String host, String path, String signKey, Map<String, String> extraParams) {
        String url = path.startsWith("http://") || path.startsWith("https://") ? path : host + path;
        url = CommonParamsProvider.appendCommonParams(url, null);
        if (extraParams != null) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            url = builder.build().toString();
        }
        String signed = UrlSignUtils.signUrl(url, signKey);
        return signed != null ? signed : url;
    }
}
