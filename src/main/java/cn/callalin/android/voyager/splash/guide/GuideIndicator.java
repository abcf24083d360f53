/*
 * Draws one dot per guide page inside the given LinearLayout and marks only the dot for the
 * current page as selected, leaving the highlight to the drawable's selected state.
 */
package cn.callalin.android.voyager.splash.guide;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.callalin.android.voyager.R;
import cn.callalin.android.voyager.lib.util.DisplayUtils;

public class GuideIndicator {
    private LinearLayout container;

    public GuideIndicator(LinearLayout container) {
        this.container = container;
    }

    public void createIndicators(int size) {
        // Clearing first lets the dots be rebuilt without duplicates; a size of 0 leaves the row
        // empty.
        container.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setBackgroundResource(R.drawable.vyg__guide_indeicator);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i == 0) {
                imageView.setSelected(true);
            } else {
                // Only dots after the first get a 4dp left margin, so the spacing sits between
                // dots with none before the first.
                params.setMargins(DisplayUtils.dpToPx(4.0F), 0, 0, 0);
            }
            container.addView(imageView, params);
        }
    }

    public void selectIndicator(int index) {
        // An index outside 0..childCount-1 clears every dot.
        for (int i = 0; i < container.getChildCount(); i++) {
            ImageView child = (ImageView) container.getChildAt(i);
            if (i == index) {
                child.setSelected(true);
            } else {
                child.setSelected(false);
            }
        }
    }
}
