/*
 * Hosts one PageFragment that shows a page. start packs the app config, page class and page
 * argument into the intent. onCreate reuses the fragment the fragment manager restored, or builds
 * a new one from those extras. Back presses go to the fragment when it can go back. Image and
 * video picks asked for by the web media protocol are passed to the fragment. The WebController is
 * created in onCreate and destroyed in onDestroy.
 */
package cn.callalin.android.core.ui.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import cn.callalin.android.core.config.StatusBarActivity;
import cn.callalin.android.core.webview.WebController;
import cn.callalin.android.core.webview.protocol.media.MediaProtocol;
import cn.callalin.android.framework.core.R;

public class PageActivity extends StatusBarActivity implements MediaProtocol.ImageSelectHost, MediaProtocol.VideoSelectHost {

    private PageFragment fragment;
    private WebController webController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets content draw under a translucent status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.setContentView(R.layout.core__activity_page);
        Intent intent = getIntent();
        // After recreation the fragment manager has already re-added the fragment, so adding a new
        // one would stack a second copy.
        if (savedInstanceState != null) {
            fragment = (PageFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        if (fragment == null) {
            fragment = PageFragment.newInstance(
                    (PageAppConfig) intent.getSerializableExtra("__app_config"),
                    (Class<? extends Page>) intent.getSerializableExtra("__page_class"),
                    (PageArgument) intent.getSerializableExtra("__page_argument"));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }

        webController = new WebController(this);
    }

    public static void start(Context context, PageAppConfig appConfig, Class<? extends Page> pageClass, PageArgument pageArgument) {
        Intent intent = new Intent(context, PageActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // These extra keys are the same strings PageFragment uses for its arguments.
        intent.putExtra("__app_config", appConfig);
        intent.putExtra("__page_class", pageClass);
        intent.putExtra("__page_argument", pageArgument);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the custom exit animation without an enter animation for the screen below.
        overridePendingTransition(0, R.anim.core__activity_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webController.destroy();
    }

    @Override
    public void onBackPressed() {
        // fragment is always assigned in onCreate, so it is set by the time back is pressed.
        if (fragment.canGoBack()) {
            fragment.handleBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void selectImages(MediaProtocol.ImageSelectCallback callback, int imageCount) {
        fragment.pickImages(callback, imageCount);
    }

    @Override
    public void selectVideo(MediaProtocol.VideoSelectCallback callback) {
        fragment.pickVideo(callback);
    }

    @Override
    public String getStatName() {
        return "Page宿主页面";
    }
}
