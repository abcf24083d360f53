/*
 * Holds a share URL string tagged URL. The constructor stores the string only when
 * URLUtil.isNetworkUrl accepts it, which means an http or https URL, so a built instance never
 * holds null or another scheme.
 */
package cn.callalin.android.share.callalin_share_sdk.resource;

import android.webkit.URLUtil;

public class UrlResource implements Resource {
    private String url;

    @Override
    public Object getValue() {
        return getUrl();
    }

    UrlResource(String url) throws IllegalArgumentException {
        if (URLUtil.isNetworkUrl(url)) {
            this.url = url;
        } else {
            throw new IllegalArgumentException("only network url available");
        }
    }

    public String getUrl() {
        return url;
    }

    @Override
    public ResourceType getType() {
        return ResourceType.URL;
    }
}
