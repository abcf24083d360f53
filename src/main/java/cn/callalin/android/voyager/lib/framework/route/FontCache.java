/*
 * Loads the app's bundled condensed DIN font through ResourcesCompat and keeps it in a static map
 * keyed by the given name, so later calls reuse the same Typeface.
 */
package cn.callalin.android.voyager.lib.framework.route;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.ArrayMap;

import cn.callalin.android.voyager.lib.R;

public class FontCache {

    public static Typeface getDinFont(Context c) {
        return loadFont(c, "DINCondensedC-2.ttf");
    }

    private static ArrayMap<String, Typeface> fontCache = new ArrayMap<>();

    private static Typeface loadFont(Context c, String path) {
        Typeface font = fontCache.get(path);
        // If loading throws, the exception is swallowed and null is returned without being cached,
        // so the next call tries again.
        try {
            if (font == null) {
                font = ResourcesCompat.getFont(c, R.font.font_din_condensed_c2);
                fontCache.put(path, font);
            }
        } catch (Exception e) {
        }
        return font;
    }
}
