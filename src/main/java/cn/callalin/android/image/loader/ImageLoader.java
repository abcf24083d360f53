package cn.callalin.android.image.loader;
public class ImageLoader {
    public static void displayImage(android.widget.ImageView v, String url, int p, com.bumptech.glide.request.RequestListener l) {}
    public static void display(android.widget.ImageView v, String url, int p) {}
}
