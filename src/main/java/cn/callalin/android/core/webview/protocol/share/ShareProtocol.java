package cn.callalin.android.core.webview.protocol.share;

import cn.callalin.android.core.webview.protocol.dispatcher.ProtocolDispatcher;

/** The share settings a page saved: its share key (words), channels, share JSON, type and image. */
public class ShareProtocol extends ProtocolDispatcher {

    public ShareProtocol(String shareKey, String channels, String shareData, String type, String guideImage) {
        this.defaultWords = shareKey;
        this.placeChannel = channels;
        this.shareData = shareData;
        this.defaultType = type;
        this.imageUrl = guideImage;
    }
}
