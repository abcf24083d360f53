package cn.callalin.android.core.webview.protocol.data;

/** What a page said to share: URL, channels, share JSON, image and description. */
public class ProtocolData {

    protected String url;
    protected String placeChannel;
    protected String shareData;
    protected String imageUrl;
    protected String description;

    public String getUrl() {
        return url;
    }

    public String getPlaceChannel() {
        return placeChannel;
    }

    public String getShareData() {
        return shareData;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }
}
