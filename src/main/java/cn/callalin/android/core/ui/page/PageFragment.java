/*
 * Shows a stack of pages through a PageNavigator built from its arguments and opens the first page
 * from them. On every page change it re-adds its JS bridges to the current web page. onPause
 * pauses the current page view and sets paused; onResume resumes it only when paused is set, so
 * the first resume after creation is not forwarded. It also runs the image and video pickers for
 * the activity. It keeps one pending callback of each kind and clears it once answered.
 */
package cn.callalin.android.core.ui.page;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.callalin.android.album.library.activity.SelectImageActivity;
import cn.callalin.android.core.config.BaseFragment;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.permission.exception.PermissionException;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.FileUtils2;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.core.webview.core.JsBridge;
import cn.callalin.android.core.webview.core.page.AsteroidManager;
import cn.callalin.android.core.webview.core.page.WebPageArgument;
import cn.callalin.android.core.webview.core.page.WebViewPage;
import cn.callalin.android.core.webview.helper.VideoFileHelper;
import cn.callalin.android.core.webview.protocol.media.MediaProtocol;
import cn.callalin.android.core.webview.protocol.urls.UrlHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PageFragment extends BaseFragment {

    /**
     * Created in onCreateView; the save, resume and pause handlers use it without a null check, so
     * they rely on the view having been created.
     */
    private PageNavigator container;
    private Set<JsBridge> jsBridges;
    private boolean paused = false;
    /**
     * Only one pick of each kind can be pending; a second pick replaces the earlier callback,
     * which is then never answered.
     */
    private MediaProtocol.ImageSelectCallback imageCallback;
    private MediaProtocol.VideoSelectCallback videoCallback;

    /**
     * The argument keys match the intent extras PageActivity reads.
     */
    public static PageFragment newInstance(PageAppConfig appConfig, Class<? extends Page> pageClass, PageArgument pageArgument) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("__app_config", appConfig);
        bundle.putSerializable("__page_class", pageClass);
        bundle.putSerializable("__page_argument", pageArgument);
        PageFragment fragment = new PageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        container.saveState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onCreateView, so the navigator exists; savedInstanceState is null on first
        // creation and is passed on unchanged.
        container.restoreState(savedInstanceState);
    }

    public boolean canGoBack() {
        // No navigator or a non-web page returns false, so the activity falls back to its default
        // back handling.
        if (container == null || !(container.getCurrentPage() instanceof WebViewPage)) return false;
        WebViewPage page = (WebViewPage) container.getCurrentPage();
        // The web page must report ready and the navigator must have somewhere to go back to.
        return page.ready() && container != null && container.canGoBack();
    }

    public void handleBackPressed() {
        if (container != null && container.getCurrentPage() instanceof WebViewPage) {
            WebViewPage page = (WebViewPage) container.getCurrentPage();
            // Back is sent as an event to the web page rather than popping the navigator here.
            page.sendBackEvent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PageView pageView = container.getCurrentPageView();
        if (paused && pageView != null) {
            pageView.doResume(null);
            paused = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PageView pageView = container.getCurrentPageView();
        if (pageView != null) {
            pageView.doPause();
        }
        paused = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getContext());
        Bundle arguments = getArguments();
        PageAppConfig appConfig = (PageAppConfig) arguments.getSerializable("__app_config");
        Class pageClass = (Class) arguments.getSerializable("__page_class");
        PageArgument pageArgument = (PageArgument) arguments.getSerializable("__page_argument");
        // The method parameter named container shadows the field, hence the explicit this.
        this.container = new PageNavigator(getContext(), appConfig);
        layout.addView(this.container.getContainer(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The page listener is set only after this first navigation, so the direct call below
        // covers the first page.
        this.container.navigateTo(new PageHistory(pageClass, pageArgument));
        showCacheInfo(pageArgument);
        this.container.setPageListener(new PageListener() {
            @Override
            public void onPageChanged(PageView pageView) {
                injectJsBridges();
            }
        });

        injectJsBridges();
        return layout;
    }

    private void injectJsBridges() {
        if (CollectionUtils.isNotEmpty(jsBridges)) {
            Page page = container.getCurrentPage();
            if (page instanceof WebViewPage) {
                WebViewPage webViewPage = (WebViewPage) page;
                for (JsBridge jsBridge : jsBridges) {
                    webViewPage.addJsBridge(jsBridge);
                }
            }
        }
    }

    private void showCacheInfo(PageArgument pageArgument) {
        if (CallalinConfig.isDebuggable()) {
            // For a non-web argument an empty string is parsed, leaving the host null.
            Uri uri = Uri.parse(pageArgument instanceof WebPageArgument ? ((WebPageArgument) pageArgument).getUrl() : "");
            String path = AsteroidManager.getInstance().getAppletPath(uri.getHost());
            String version = uri.getHost() + "版本：";
            File file = new File(path);
            version = version + file.getName();
            // The toast shows the host and the applet file name and whether that file exists. For
            // host "demo" and a file named "1.2.0", the clipboard gets "demo:1.2.0".
            if (file.exists()) {
                version = version + "\n\n是否已经缓存到本地：" + "是";
            } else {
                version = version + "\n\n是否已经缓存到本地：" + "否";
            }
            ToastUtils.showLongToast(version);
            UrlHelper.copyToClipboard(uri.getHost() + ":" + file.getName());
            ToastUtils.showToast("已复制版本信息，有需要可直接粘帖");
        }
    }

    public void pickImages(MediaProtocol.ImageSelectCallback callback, int imageSelectCount) {
        imageCallback = callback;
        Intent intent = new Intent(getActivity(), SelectImageActivity.class);
        intent.putExtra("image_select_count", imageSelectCount);// 最大选择数
        // Request code 77 marks image picks and 777 marks video picks; onActivityResult routes
        // results by these codes.
        startActivityForResult(intent, 77);
    }

    public void pickVideo(MediaProtocol.VideoSelectCallback callback) {
        videoCallback = callback;
        // Opens any app that can return an openable video file.
        Intent videoIntent = new Intent(Intent.ACTION_GET_CONTENT);
        videoIntent.addCategory(Intent.CATEGORY_OPENABLE);
        videoIntent.setType("video/*");
        startActivityForResult(videoIntent, 777);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or one without data answers images with null, and videos with null and
        // true, then clears the callback.
        boolean isOk = resultCode == Activity.RESULT_OK && data != null;

        if (!isOk) {
            if (requestCode == 77) {
                if (imageCallback != null) {
                    imageCallback.onResult(null);
                    imageCallback = null;
                }
            } else if (requestCode == 777) {
                if (videoCallback != null) {
                    videoCallback.onResult(null, true);
                    videoCallback = null;
                }
            }
            return;
        }

        if (requestCode == 77) {
            if (imageCallback != null) {
                // A list returned by the album picker is preferred. Otherwise the single returned
                // URI is turned into a path, and a permission failure or an unresolved path gives
                // null.
                if (data.getStringArrayListExtra("image_selected") != null) {
                    imageCallback.onResult(data.getStringArrayListExtra("image_selected"));
                    imageCallback = null;
                } else {
                    String path;
                    try {
                        path = FileUtils2.getPathFromUri(getActivity(), data.getData());
                    } catch (PermissionException e) {
                        LogUtils.debug("PageFragment", "PermissionException" + e.getMessage());
                        path = null;
                    }

                    if (path == null) {
                        imageCallback.onResult(null);
                        imageCallback = null;
                    } else {
                        List<String> res = new ArrayList<>();
                        res.add(path);

                        imageCallback.onResult(res);
                        imageCallback = null;
                    }
                }
            }
        } else if (requestCode == 777 && videoCallback != null) {
            Uri uri = data.getData();
            String path = "";
            try {
                path = VideoFileHelper.getPath(getActivity(), uri);
            } catch (PermissionException e) {
                LogUtils.debug("PageFragment", "PermissionException" + e.getMessage());
                videoCallback.onResult(null, true);
                videoCallback = null;
                return;
            }

            // A permission failure is answered with null and true, like a cancelled pick; otherwise
            // the path is delivered with false.
            videoCallback.onResult(path, false);
            videoCallback = null;
        }
    }

    @Override
    public String getStatName() {
        return "小程序-Fragment";
    }
}
