/*
 * Wraps a Bitmap as a BITMAP Resource whose getValue returns the same object as getBitmap; the
 * constructor is package-private, so other packages build one through ResourceFactory.
 */
package cn.callalin.android.share.callalin_share_sdk.resource;

import android.graphics.Bitmap;

public class BitmapResource implements Resource {
    private Bitmap bitmap;

    @Override
    public Object getValue() {
        return getBitmap();
    }

    BitmapResource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public ResourceType getType() {
        return ResourceType.BITMAP;
    }
}
