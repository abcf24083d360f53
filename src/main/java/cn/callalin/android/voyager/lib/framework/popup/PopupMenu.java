/*
 * Wraps a SafePopupWindow around an inflated menu layout whose inner container receives the view
 * from a PopupContentProvider. The constructor inflates the layout, sizes the window from the
 * config and wires the tap handlers. It then builds and measures the content once, so show can
 * compute offsets before the window is laid out. show either places the window at the origin or
 * drops it from an anchor, aligned by config.align and optionally above it.
 */
package cn.callalin.android.voyager.lib.framework.popup;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.voyager.lib.R;

public class PopupMenu {

    private final PopupMenuConfig config;
    private final PopupContentProvider contentProvider;
    private final SafePopupWindow popupWindow;
    private Activity activity;
    private ViewGroup container;

    public PopupMenu(Activity activity, PopupContentProvider contentProvider, PopupMenuConfig config) {
        this.activity = activity;
        this.contentProvider = contentProvider;
        this.config = config;

        View content = LayoutInflater.from(activity)
                .inflate(R.layout.vyg__common_popup_menu, null);
        container = (ViewGroup) content.findViewById(R.id.container);
        // The container gets the same width as the window created below, both taken from
        // config.width.
        container.getLayoutParams().width = config.width;

        popupWindow = new SafePopupWindow(content, config.width, config.height, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(config.backgroundColor));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Making the container clickable consumes taps on its empty space; otherwise they would
        // fall through to the outer layout and dismiss the menu.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore
            }
        });
        populateContent();
    }

    private void populateContent() {
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);

        View contentView = contentProvider.createContentView(container, popupWindow, config);
        if (contentView != null) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            container.addView(contentView, params);
        }
        // UNSPECIFIED measuring gives the content's natural size, which show reads through
        // getMeasuredWidth and getMeasuredHeight to place the window.
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    }

    public void show(View anchor) {
        // Returns without showing when the anchor's window is not visible or the activity is
        // finishing or destroyed.
        if (anchor == null || anchor.getWindowVisibility() != View.VISIBLE)
            return;
        if (this.activity == null || this.activity.isFinishing() || this.activity.isDestroyed())
            return;
        if (popupWindow == null)
            return;

        if (config.showAtLocation) {
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        } else {
            int[] anchorLocation = new int[2];
            anchor.getLocationOnScreen(anchorLocation);

            // This is the fraction of the width difference to shift by: 0 aligns the left edges,
            // 0.5 centers the menu, and 1 aligns the right edges.
            float hAlignParam;
            if (config.align == null) {
                hAlignParam = 0;
            } else {
                switch (config.align) {
                    case left:
                        hAlignParam = 0;
                        break;
                    case middle:
                        hAlignParam = 0.5f;
                        break;
                    case right:
                        hAlignParam = 1.0f;
                        break;
                    default:
                        hAlignParam = 0;
                        break;
                }
            }

            // Example: with an anchor 100px wide, a container 300px wide and right alignment, (100
            // - 300) * 1.0 = -200, so the menu's right edge lines up with the anchor's right edge.
            int xOffset = (int) ((anchor.getMeasuredWidth() - container.getMeasuredWidth()) * hAlignParam);
            // A drop-down starts at the anchor's bottom, so moving up by the menu height plus the
            // anchor height puts the menu's bottom at the anchor's top.
            int yOffset = (config.showAbove ? -container.getMeasuredHeight() - anchor.getMeasuredHeight() : 0);

            // On API 24 and up, a MATCH_PARENT height is replaced by the space below the anchor's
            // visible bottom plus extraHeight. For example, a 1920px screen with the anchor bottom
            // at 200 gives 1720 + extraHeight.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    && config.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                Rect anchorRect = new Rect();
                anchor.getGlobalVisibleRect(anchorRect);
                int screenHeight = anchor.getResources()
                        .getDisplayMetrics()
                        .heightPixels;
                int height = screenHeight - anchorRect.bottom;
                popupWindow.setHeight(height + config.extraHeight);
                popupWindow.update();
            }
            popupWindow.showAsDropDown(anchor, (int) (xOffset + config.xOffset), (int) (yOffset + config.yOffset));
        }
    }

    public void dismiss() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

}
