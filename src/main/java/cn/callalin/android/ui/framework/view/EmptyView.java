/*
 * Empty-state layout with a title and an image, taken from its inflated children, that hides
 * itself and calls a refresh listener when tapped. Child lookup, default text and the click
 * handler are all set up in onFinishInflate, so the view must come from a layout that contains
 * those child ids.
 */
package cn.callalin.android.ui.framework.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.framework.core.R;

/**
 * 提供一种通用的空视图
 */
public class EmptyView extends RelativeLayout {

    private TextView titleView;
    private ImageView imageView;
    private String emptyText;

    private OnRefreshListener refreshListener;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public EmptyView(Context context) {
        super(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        loadDefaultText();
        setupClickListener();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.ui_framework__empty_view_text);
        imageView = (ImageView) findViewById(R.id.ui_framework__empty_view_image);
    }

    private void loadDefaultText() {
        emptyText = StringUtils.getStringById(R.string.ui_framework__default_empty_message);
    }

    private void setupClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap refreshes only while the view is VISIBLE; hiding it first as INVISIBLE
                // makes further taps do nothing until it is shown again.
                if (refreshListener != null && getVisibility() == View.VISIBLE) {
                    hideOnRetry();
                    refreshListener.onRefresh();
                }
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setEmptyText(String text) {
        emptyText = text;
        // An empty or null text hides the title, but a non-empty one does not show it again;
        // setEmptyTextStatus does that.
        titleView.setText(emptyText);
        if (TextUtils.isEmpty(text)) {
            titleView.setVisibility(View.GONE);
        }
    }

    public void setEmptyImage(int resourceId) {
        imageView.setImageResource(resourceId);
        // The image is set before the check, and a negative id also hides the image view.
        if (resourceId < 0) {
            imageView.setVisibility(View.GONE);
        }
    }

    public void hideOnRetry() {
        applyHideMode(false);
    }

    public void applyHideMode(boolean remove) {
        // GONE frees the view's layout space, while INVISIBLE, used for retries, keeps it.
        if (remove) {
            setVisibility(GONE);
        } else {
            setVisibility(INVISIBLE);
        }
    }

    public void setEmptyTextStatus(int visibility) {
        titleView.setVisibility(visibility);
    }
}
