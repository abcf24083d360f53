package cn.callalin.android.voyager.lib.business.home.progress;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.util.FormatUtils;
import cn.callalin.android.voyager.lib.util.ImmersiveConfig;

/**
 * 进度帮助类
 */
public class HomeProgressManager {

    private static volatile HomeProgressManager sInstance;
    private LinearLayout container;
    private ProgressBar progressBar;
    private View statusBarView;
    private FrameLayout progressLayout;
    private ImageView progressImg;
    private TextView tvProgress;
    private ObjectAnimator rotateAnimator;

    /**
     * Lazy singleton with a double check. Because sInstance is volatile, another thread never sees
     * a half-built instance.
     */
    public static HomeProgressManager getInstance() {
        if (sInstance == null) {
            synchronized (HomeProgressManager.class) {
                if (sInstance == null) {
                    sInstance = new HomeProgressManager();
                }
            }
        }
        return sInstance;
    }

    private HomeProgressManager() {
    }

    /**
     * Call this before beginVideoProcess, update or endVideoProcess have any effect. Until then progressBar is
     * null and those calls return early. The layout must contain these ids, and their parents must
     * give LinearLayout params, or the casts fail.
     */
    public void attach(LinearLayout layout) {
        container = layout;
        statusBarView = container.findViewById(R.id.statusBarView);
        // 沉浸式时设置状态栏视图高度
        if (ImmersiveConfig.isEnabled()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            params.height = DeviceUtils.getStatusBarHeight();
            statusBarView.setLayoutParams(params);
        }

        progressImg = (ImageView) layout.findViewById(R.id.progressImg);
        progressLayout = layout.findViewById(R.id.progressLayout);
        // The progress row also gets the status bar height, whether immersive mode is on or not.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressLayout.getLayoutParams();
        layoutParams.height = DeviceUtils.getStatusBarHeight();
        progressLayout.setLayoutParams(layoutParams);
        progressBar = layout.findViewById(R.id.progressBar);
        tvProgress = layout.findViewById(R.id.tvProgress);
        progressBar.setProgress(0);

        // One full turn per second, repeated until endVideoProcess() or detach() cancels it.
        rotateAnimator = ObjectAnimator.ofFloat(progressImg, "rotation", 0f, 360f);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(1000);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * Drops every view reference so the helper no longer holds the layout. Runnables posted
     * earlier that run after this see a null progressBar and do nothing.
     */
    public void detach() {
        container = null;
        statusBarView = null;
        progressLayout = null;
        progressBar = null;
        tvProgress = null;
        progressImg = null;
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    public void beginVideoProcess() {
        // The view work runs later through post. The null check inside covers detach() happening
        // first.
        ToastUtils.post(new Runnable() {
            @Override
            public void run() {
                if (progressBar == null) {
                    return;
                }

                progressBar.setProgress(0);
                tvProgress.setText("");
                container.setVisibility(View.VISIBLE);
                rotateAnimator.start();
            }
        });
    }

    public void update(final long current, final long total) {
        ToastUtils.post(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // When total is zero or negative, nothing is updated, so the division below never
                // divides by zero.
                if (progressBar == null || total <= 0) {
                    return;
                }
                // Scaled to 0..10000 and rounded. For example, 2 of 3 bytes gives 6666.67 + 0.5,
                // which truncates to 6667.
                int progress = (int) ((float) current / total * 10000 + 0.5F);
                tvProgress.setText("(" + FormatUtils.formatByteSize(current) + "/" + FormatUtils.formatByteSize(total) + ")");
                progressBar.setProgress(progress);
            }
        });
    }

    public void endVideoProcess() {
        ToastUtils.post(new Runnable() {
            @Override
            public void run() {
                if (progressBar == null) {
                    return;
                }
                rotateAnimator.cancel();
                container.setVisibility(View.GONE);
            }
        });
    }
}
