// Stand-in for the Weibo 4.x SDK (com.sina.weibo.sdk), which no registry serves: the image of a share.
package com.sina.weibo.sdk.api;

public class ImageObject {
    public String imagePath;
}
