/*
 * Holds the share key and share type read from a URI's query. parseShareParams overwrites a value
 * only when the URI supplies a non-empty one, so the type stays "4" until some URI gives another.
 */
package cn.callalin.android.core.webview;

import android.net.Uri;

import cn.callalin.android.core.utils.StringUtils;

/**
 * H5中分享参数配置
 */
public class ShareParams {

    private String shareKey;
    private String shareType = "4";

    public void parseShareParams(Uri uri) {
        String shareKey = WebUrlUtils.getShareKey(uri);
        if (!StringUtils.isEmptyOrNull(shareKey)) {
            this.shareKey = shareKey;
        }

        String shareType = WebUrlUtils.getShareType(uri);
        if (!StringUtils.isEmptyOrNull(shareType)) {
            this.shareType = shareType;
        }
    }

    public String getShareKey() {
        return shareKey;
    }

    public String getShareType() {
        return shareType;
    }
}
