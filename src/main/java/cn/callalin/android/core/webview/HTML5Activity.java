package cn.callalin.android.core.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import cn.callalin.android.core.config.StatusBarActivity;

/**
 * The app's generic web page: hosts HtmlWebViewFragment for the HtmlExtra it is started with.
 * Subclasses may react to long presses and share results through the hooks below.
 */
public class HTML5Activity extends StatusBarActivity {

    private static final String EXTRA_HTML = "__core__extra_html__";
    private static final String STATE_CONTAINER_ID = "__core__container_id__";

    private int mContainerId;

    public static void start(Context context, HtmlExtra htmlExtra) {
        Intent intent = new Intent(context, HTML5Activity.class);
        intent.putExtra(EXTRA_HTML, htmlExtra);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Context context, HtmlExtra htmlExtra) {
        start(context, htmlExtra);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        mContainerId = savedInstanceState != null
                ? savedInstanceState.getInt(STATE_CONTAINER_ID, android.view.View.NO_ID)
                : android.view.View.NO_ID;
        if (mContainerId == android.view.View.NO_ID) {
            mContainerId = android.view.View.generateViewId();
        }
        container.setId(mContainerId);
        setContentView(container);
        if (savedInstanceState == null) {
            HtmlExtra htmlExtra = (HtmlExtra) getIntent().getSerializableExtra(EXTRA_HTML);
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), HtmlWebViewFragment.newInstance(htmlExtra))
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CONTAINER_ID, mContainerId);
    }

    /** A long press on the page; extra is what was pressed (an image URL, a link). */
    public void onLongPress(String extra) {
    }

    public void onShareSuccess(String channel) {
    }

    public void onShareError(String channel) {
    }

    public void onShareOther(String channel) {
    }

    @Override
    public String getStatName() {
        return "网页";
    }
}
