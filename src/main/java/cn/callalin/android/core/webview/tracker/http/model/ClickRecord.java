/*
 * Immutable holder for one override click: the source and target URLs, plus the index and result
 * strings passed to WebViewOverrideTracker.track.
 */
package cn.callalin.android.core.webview.tracker.http.model;

/**
 * 上传服务器的点击对象
 */
public class ClickRecord {
    private String fromUrl;
    private String url;
    private String index;
    private String result;

    public ClickRecord(String fromUrl, String url, String index, String result) {
        this.fromUrl = fromUrl;
        this.url = url;
        this.index = index;
        this.result = result;
    }

    public String getFromUrl() {
        return fromUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getIndex() {
        return index;
    }

    public String getResult() {
        return result;
    }

    /**
     * Multi-line form used for debug logging; it labels index and result as i and r, the same keys
     * the POST uses.
     */
    @Override
    public String toString() {
        return "url->" + url
                + "\nfromUrl->" + fromUrl
                + "\ni->" + index
                + "\nr->" + result;
    }
}
