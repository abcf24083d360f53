package cn.callalin.android.voyager.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cn.callalin.android.core.config.StatusBarActivity;
import cn.callalin.android.voyager.R;
import cn.callalin.android.voyager.home.MainActivity;
import cn.callalin.android.voyager.lib.util.ImmersiveConfig;
import cn.callalin.android.voyager.lib.util.PrefsUtils;
import cn.callalin.android.voyager.lib.util.ToastUtils;
import cn.callalin.android.voyager.splash.guide.GuideFragment;

public class SplashActivity extends StatusBarActivity {
    private FrameLayout decorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        decorView = (FrameLayout) getWindow().getDecorView();
        // The decor view gets an id so it can act as the guide fragment's container. It is set
        // before onStart, so a guide restored after recreation is attached again, and
        // addGuideFragment finds it instead of leaving it out of sight.
        decorView.setId(R.id.vyg__view_holder_id);
        // Whenever the system bars reappear (the FULLSCREEN flag is cleared), immersive mode is
        // re-applied.
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                ImmersiveConfig.applyImmersive(this);
            }
        });
        ImmersiveConfig.applyImmersive(this);
        requestPermissions();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bars can come back while focus is lost, for example under a permission prompt, so
        // they are hidden again on regaining focus.
        if (hasFocus) {
            ImmersiveConfig.applyImmersive(this);
        }
    }

    private void requestPermissions() {
        PermissionHelper.checkAndRequest(this, permissionsResult -> {
            // Denied permissions only produce a toast; startup continues either way.
            if (!permissionsResult.getGrantedAll()) {
                ToastUtils.showToast("权限申请失败");
            }
            boolean guideShown = PrefsUtils.getBoolean("key_launch_guide_show", false);
            if (guideShown) {
                launchMain();
            } else {
                addGuideFragment();
            }
        });
    }

    private void addGuideFragment() {
        // Committing with state loss allows this to run from a callback that arrives after the
        // state has been saved.
        if (getSupportFragmentManager().findFragmentById(R.id.vyg__view_holder_id) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.vyg__view_holder_id, new GuideFragment()).commitAllowingStateLoss();
        }
    }

    private void launchMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public String getStatName() {
        return "启屏页";
    }

}
