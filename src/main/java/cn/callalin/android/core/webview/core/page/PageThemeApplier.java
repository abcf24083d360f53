/*
 * Applies a page's WebPageArgument to its PageView. This covers title bar visibility, transitions,
 * the status bar strip, the system status bar icons and title and back button styling. In
 * full-screen mode, the bogus title bar and bogus background views take the place of the top
 * layout. Colors arrive as strings for Color.parseColor, and bad ones are logged and skipped or
 * read as white.
 */
package cn.callalin.android.core.webview.core.page;

import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.core.config.StatusBarActivity;
import cn.callalin.android.core.ui.page.PageActivity;
import cn.callalin.android.core.ui.page.PageNavigator;
import cn.callalin.android.core.ui.page.PageView;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.webview.core.CallalinWebView;

public class PageThemeApplier {

    public static void applyTheme(PageView pageView,
                                  WebPageArgument argument,
                                  PageNavigator pageManager,
                                  CallalinWebView webView) {
        // Does nothing unless every argument is present and the view belongs to a PageActivity.
        if (pageView == null
                || argument == null
                || pageManager == null
                || webView == null
                || !(pageView.getContext() instanceof PageActivity)) {
            return;
        }

        if (argument.isShowTitleBar()) {
            pageView.getTopLayout().setVisibility(View.VISIBLE);
        } else {
            pageView.getTopLayout().setVisibility(View.GONE);
        }

        // Transitions are only ever suspended here; a true value leaves the navigator as it is.
        if (!argument.isTransition()) {
            pageManager.suspendTransitions();
        }

        // Needs a StatusBarActivity; otherwise this block, dark mode included, is skipped.
        if (argument.getStatusBar() != null
                && pageView.getContext() instanceof StatusBarActivity) {
            StatusBarActivity activity = (StatusBarActivity) pageView.getContext();
            // Before Lollipop the strip view is hidden and the system bar takes the title bar
            // background, which is white when empty or unparsable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // 5.0以前
                pageView.getStatusBar()
                        .setVisibility(View.GONE);
                if (argument.getTitleBar() != null) {
                    activity.setStatusBarColor(parseColorOrDefault(argument.getTitleBar().getBackground()));
                }
            } else {
                // A transparent bar hides the strip and pads the navigation bar down by the status
                // bar height. An opaque bar gives the strip that height, colors it and removes the
                // padding.
                if (argument.getStatusBar().isTransparent()) {
                    pageView.getNavigationBar()
                            .setPadding(0, DeviceUtils.getStatusBarHeight(), 0, 0);
                    pageView.getStatusBar()
                            .setVisibility(View.GONE);
                } else {
                    pageView.getStatusBar()
                            .getLayoutParams().height = DeviceUtils.getStatusBarHeight();
                    applyBackgroundColor(pageView.getStatusBar(), argument.getStatusBar().getBackground());
                    pageView.getStatusBar()
                            .setVisibility(View.VISIBLE);
                    pageView.getNavigationBar()
                            .setPadding(0, 0, 0, 0);
                }
            }
            DeviceUtils.setStatusBarDark(argument.getStatusBar().isDarkMode(), activity);
        }

        final TitleBar titleBar = argument.getTitleBar();
        if (titleBar != null) {

            if (argument.isFullScreen()) {
                applyBackgroundColor(pageView.getBogusTitleBar(), argument.getTitleBar().getBackground());
                applyBackgroundColor(pageView.getBogusBackground(), argument.getBackground());

                pageView.getBogusBackground().setVisibility(View.VISIBLE);

                // Sets the strip again, this time without the StatusBarActivity or API level
                // checks.
                if (argument.getStatusBar() != null) {
                    if (argument.getStatusBar().isTransparent()) {
                        pageView.getStatusBar()
                                .setVisibility(View.GONE);
                    } else {
                        pageView.getStatusBar()
                                .getLayoutParams().height = DeviceUtils.getStatusBarHeight();
                        applyBackgroundColor(pageView.getStatusBar(), argument.getStatusBar().getBackground());
                        pageView.getStatusBar()
                                .setVisibility(View.VISIBLE);
                    }
                }

                int screenWidth = webView.getContext().getResources().getDisplayMetrics().widthPixels;
                ViewGroup.LayoutParams params = pageView.getBogusTitleBar().getLayoutParams();
                // Scales the design height to pixels: screen width 1080, baseWidth 720 and height
                // 88 give 1080 / 720 * 88 = 132 px.
                params.height = Math.round(1F * screenWidth / argument.getBaseWidth() * argument.getTitleBar().getHeight());

                // The top layout gives way to the bogus title bar. The web view turns transparent
                // so the bogus background shows behind its content.
                pageView.getTopLayout().setVisibility(View.GONE);
                pageView.getBogusTitleBar().setVisibility(View.VISIBLE);

                webView.setBackgroundColor(Color.TRANSPARENT);
            }

            // Runs in both modes, so the top layout is colored even when full screen has hidden
            // it.
            applyBackgroundColor(pageView.getTopLayout(), titleBar.getBackground());
            if (titleBar.getTitle() != null) {
                pageView.getNavigationBar().setText(titleBar.getTitle().getText());

                int titleColor = parseColorOrDefault(titleBar.getTitle().getColor());
                // Because white also means empty or unparsable, an explicit white leaves the
                // current text color unchanged; the back button color works the same way.
                if (titleColor != Color.WHITE) {
                    pageView.getNavigationBar().setTextColor(titleColor);
                }
            }

            if (titleBar.getBack() != null) {
                int backButtonColor = parseColorOrDefault(titleBar.getBack().getColor());
                if (backButtonColor != Color.WHITE) {
                    pageView.getNavigationBar().setBackButtonColor(backButtonColor);
                }
                // The back text is set whether or not a color was applied.
                pageView.getNavigationBar().setBackButtonText(titleBar.getBack().getText());
            }
        }
    }

    /**
     * Leaves the view unchanged for an empty color, and logs and skips one that Color.parseColor
     * rejects.
     */
    private static void applyBackgroundColor(View view, String background) {
        if (!TextUtils.isEmpty(background)) {
            try {
                view.setBackgroundColor(Color.parseColor(background));
            } catch (Exception e) {
                LogUtils.debug("e", e);
            }
        }
    }

    // Color.WHITE (-1) also marks an empty or unparsable color
    private static int parseColorOrDefault(String color) {
        if (TextUtils.isEmpty(color)) {
            return Color.WHITE;
        }

        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return Color.WHITE;
        }
    }
}
