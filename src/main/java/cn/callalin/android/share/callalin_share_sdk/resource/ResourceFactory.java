/*
 * Static builders for Resources; ofUrl lets the IllegalArgumentException from UrlResource reach
 * the caller.
 */
package cn.callalin.android.share.callalin_share_sdk.resource;

import android.graphics.Bitmap;

public class ResourceFactory {

    public static Resource ofBitmap(Bitmap bitmap) {
        return new BitmapResource(bitmap);
    }

    public static Resource ofUrl(String url) throws IllegalArgumentException {
        return new UrlResource(url);
    }
}
