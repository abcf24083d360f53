package cn.callalin.android.voyager.lib.framework.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import cn.callalin.android.voyager.lib.framework.route.FontCache;

/**
 * A text view that shows numbers in the app's digit font.
 */
public class DigitFontTextView extends AppCompatTextView {

    public DigitFontTextView(Context context) {
        this(context, null);
    }

    public DigitFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface font = FontCache.getDinFont(context);
        if (font != null) {
            setTypeface(font);
        }
    }
}
