// Stand-in for the Weibo 4.x SDK (com.sina.weibo.sdk), which no registry serves: a web page share.
package com.sina.weibo.sdk.api;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public byte[] thumbData;
}
