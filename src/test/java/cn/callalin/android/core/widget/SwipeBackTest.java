package cn.callalin.android.core.widget;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import cn.callalin.android.core.CoreTestApp;
import cn.callalin.android.core.api.verify.ErrorDialogActivity;
import cn.callalin.android.core.api.verify.ErrorDialogParams;

import com.github.anzewei.parallaxbacklayout.widget.ParallaxBackLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Every StatusBarActivity gets the swipe-back layout around its window's content. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class SwipeBackTest {

    @Test
    public void activityContentIsWrappedInTheSwipeBackLayout() {
        Intent intent = new Intent().putExtra("params", new ErrorDialogParams.ErrorDialogParamsBuilder().setTitle("t").build());
        ErrorDialogActivity activity = Robolectric.buildActivity(ErrorDialogActivity.class, intent).setup().get();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof ParallaxBackLayout);
    }
}
