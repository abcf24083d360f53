// Stand-in for the Weibo 4.x SDK (com.sina.weibo.sdk), which no registry serves: what one share sends.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
