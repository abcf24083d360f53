package cn.callalin.android.core.config;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import java.util.Map;

/**
 * Base of the app's Activities: hands each lifecycle step to ActivityDelegate (current activity,
 * annotation injection, page statistics) and lets the status bar colour be set.
 */
public abstract class StatusBarActivity extends AppCompatActivity implements StatInfoProvider {

    protected ActivityDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = new ActivityDelegate(this, this);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ViewGroup content = findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(isFitsSystemWindow());
        }
        delegate.onPostCreate(savedInstanceState);
    }

    /** Whether the page's layout keeps clear of the status bar; false draws under it. */
    protected boolean isFitsSystemWindow() {
        return true;
    }

    /** Whether setStatusBarColor colours the status bar. */
    protected boolean isStatusBarTintEnabled() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        delegate.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        delegate.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        delegate.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        delegate.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        delegate.onDestroyed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSaveState(outState);
    }

    @Override
    public Map<String, Object> getProperties() {
        return null;
    }

    public void setStatusBarColor(int color) {
        if (isStatusBarTintEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }
}
