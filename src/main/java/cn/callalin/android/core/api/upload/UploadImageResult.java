package cn.callalin.android.core.api.upload;

/** An uploaded image: its URL and size in pixels. */
public class UploadImageResult extends UploadResult {

    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
