package cn.callalin.android.voyager.lib.business.keepalive;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.callalin.android.voyager.lib.business.keepalive.wake.LockScreenManager;

/**
 * One-pixel activity that ScreenReceiver starts through LockScreenManager while the screen is
 * off, so the process counts as being in the foreground during recording or navigation. It
 * finishes when the screen comes on again or on any touch.
 */
public class LockScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        LockScreenManager.getInstance().setActivity(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}
