package cn.callalin.android.voyager.lib.business.trace;

import android.os.Bundle;

import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.BaseActivity;

public class ImportRouteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vyg__import_route_activity);
        // Passes the launching intent's data URI, e.g. a file opened from another app. It is null
        // when the activity starts without data, and then the fragment only offers the file
        // picker. BaseActivity drops the saved fragments, so a recreated activity gets a fresh
        // fragment too, but without the URI: the file was imported on first creation.
        ImportRouteFragment fragment = ImportRouteFragment.newInstance(savedInstanceState == null && getIntent() != null ? getIntent().getData() : null);
        // replace swaps out whatever fragment already sits in the frame, so a recreated activity
        // holds one import fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.import_route_frame_layout, fragment).commitAllowingStateLoss();
    }

    @Override
    public String getStatName() {
        return "导入路线";
    }

    /**
     * Closes the screen with the transition animation instead of the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        ActivityUtils.finishWithAnimation(this);
    }

}
