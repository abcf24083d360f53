package cn.callalin.android.ui.framework.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.core.config.StatusBarActivity;
import cn.callalin.android.framework.core.R;

/**
 * An Activity that shows its layout (getLayoutId); where the layout has the standard title bar
 * (ui_framework__title_text, ui_framework__title_back) it shows getTitleText and goes back, and
 * replaceFragment puts a fragment into ui_framework__fragment_container.
 */
public abstract class BaseActivity extends StatusBarActivity {

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        titleView = (TextView) findViewById(R.id.ui_framework__title_text);
        if (titleView != null && getTitleText() != null) {
            setTitle(getTitleText());
        }
        View back = findViewById(R.id.ui_framework__title_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    protected void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ui_framework__fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    protected String getTitleText() {
        return null;
    }

    @Override
    public String getStatName() {
        return getClass().getName();
    }

    protected abstract int getLayoutId();
}
