/*
 * Shows one dot per banner item inside a given container and widens and brightens the dot for the
 * current item.
 */
package cn.callalin.android.voyager.lib.business.feedlist.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.util.DisplayUtils;

public class BannerIndicator {
    private Context context;
    private ViewGroup indicatorLayout;

    public BannerIndicator(ViewGroup viewGroup) {
        this.indicatorLayout = viewGroup;
        this.context = viewGroup.getContext();
    }

    private void setDotWidth(ImageView imageView, int width) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = width;
        imageView.setLayoutParams(layoutParams);
    }

    public void selectIndicator(int position, int count) {
        // Reduces the pager's virtual position to an item index, e.g. position 7 with 3 items
        // selects dot 1; count must be non-zero or the modulo throws ArithmeticException.
        int selected = position % count;
        for (int index = 0; index < this.indicatorLayout.getChildCount(); ++index) {
            // Every child is cast to ImageView, so the inflated indicator layout's root must be
            // one.
            ImageView imageView = (ImageView)this.indicatorLayout.getChildAt(index);
            if (index == selected) {
                this.setDotWidth(imageView, DisplayUtils.dpToPx(12.0f));
                imageView.setAlpha(1.0f);
                continue;
            }
            this.setDotWidth(imageView, DisplayUtils.dpToPx(4.0f));
            imageView.setAlpha(0.5f);
        }
    }

    public void setCount(int count) {
        this.indicatorLayout.removeAllViews();
        // With zero or one item no dots are shown, and the empty container leaves
        // selectIndicator's loop with nothing to do.
        if (count <= 1) {
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        for (int index = 0; index < count; ++index) {
            // Inflating with the parent but attachToRoot false gives each dot layout params that
            // setDotWidth can change, while addView does the attaching.
            View view = layoutInflater.inflate(R.layout.vyg__banner_indicator, this.indicatorLayout, false);
            this.indicatorLayout.addView(view, index);
        }
        this.selectIndicator(0, count);
    }
}
