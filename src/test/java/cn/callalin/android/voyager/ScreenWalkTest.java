package cn.callalin.android.voyager;

import static cn.callalin.android.voyager.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.callalin.android.voyager.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The walk from the start on a phone of 360 by 740 dp, by touch: the permission guide, the guide,
 * the main screen's tabs and the sign-in screen. Each control tapped, and each shown control of
 * each screen, is more than 0 px and on the screen, and a touch at its centre reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ScreenWalkTest {

    @Test
    public void everyScreenFromTheStartIsReachedByTouch() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        check("splash");
        touch("知道了");
        AppStart.allow(splash, shadowOf(splash).getNextStartedActivityForResult());
        ViewPager guide = AppStart.find(splash.getWindow().getDecorView(), ViewPager.class);
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        idle();
        check("guide");
        touch("立即体验");
        Activity main = next().get();
        assertEquals("MainActivity", main.getClass().getSimpleName());
        touch("知道了");
        for (String tab : new String[] {"越野圈", "路线", "挑战", "我的"}) {
            touch(tab);
            check(tab);
        }
        touch("登录");
        ActivityController<? extends Activity> login = next();
        assertEquals("LoginMultiDefaultSmsActivity", login.get().getClass().getSimpleName());
        check("sign-in");
        login.get().onBackPressed();
        login.pause().stop().destroy();
        touch("地图");
        check("地图");
    }

    private static ActivityController<? extends Activity> next() throws Exception {
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent.getComponent() == null) {
            intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        ActivityController<? extends Activity> activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
        idle();
        return activity;
    }

    /** The windows of the screen in front, bottom first: the last activity's, then its dialogs and popups. */
    private static List<View> windows() {
        List<View> all = new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
        all.removeIf(view -> !view.isShown() || view.getWidth() == 0);
        View front = null;
        for (View view : all) {
            if (params(view).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                front = view;
            }
        }
        List<View> windows = new ArrayList<>();
        for (View view : all) {
            if (params(view).token == params(front).token || params(view).token == front.getWindowToken()) {
                windows.add(view);
            }
        }
        windows.sort((a, b) -> Integer.compare(params(a).type, params(b).type));
        return windows;
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    /** A finger's tap at the centre of the control with this word, given to the window in front; what it starts runs for 600 ms. */
    private static void touch(String word) {
        List<View> windows = windows();
        View window = windows.get(windows.size() - 1);
        View view = topmost(window, word);
        assertNotNull(word + " is not on the screen in front", view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        assertTrue(word + " is " + place(view), onScreen(view, window));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        boolean[] reached = new boolean[1];
        View.OnTouchListener own = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(view, "getListenerInfo"), "mOnTouchListener");
        view.setOnTouchListener((v, event) -> (reached[0] = true) && own != null && own.onTouch(v, event));
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.setOnTouchListener(own);
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue("a touch at the centre of " + word + " did not reach it", reached[0]);
    }

    /** The shown text view with this word that is drawn last, so lies on top. */
    private static View topmost(View view, String word) {
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = topmost(((ViewGroup) view).getChildAt(i), word);
                if (found != null) {
                    return found;
                }
            }
        }
        return view.isShown() && view instanceof TextView && word.contentEquals(((TextView) view).getText()) ? view : null;
    }

    /** Each shown control and text of the screen in front is more than 0 px and on the screen. */
    private static void check(String screen) {
        List<String> faults = new ArrayList<>();
        for (View window : windows()) {
            collect(window, window, false, faults);
        }
        assertTrue(screen + ": " + faults, faults.isEmpty());
    }

    /** In a scrolling view a control may lie beyond the screen, but not be 0 px; of a pager only its page counts. */
    private static void collect(View view, View window, boolean scrolled, List<String> faults) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A text view that the code emptied (as the profile's counts when signed out) is not looked at.
        boolean control = view instanceof TextView ? ((TextView) view).getText().length() > 0 : view.hasOnClickListeners();
        if (control && (scrolled ? view.getWidth() == 0 || view.getHeight() == 0 : !onScreen(view, window))) {
            faults.add(view.getClass().getSimpleName() + " " + word(view) + " is " + place(view));
        }
        boolean scrolls = view instanceof ScrollView || view instanceof HorizontalScrollView
                || view instanceof AbsListView || view.getClass().getName().endsWith("RecyclerView");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (!(view instanceof ViewPager) || child.getLeft() == view.getScrollX()) {
                    collect(child, window, scrolled || scrolls, faults);
                }
            }
        }
    }

    private static boolean onScreen(View view, View window) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight();
    }

    private static String word(View view) {
        if (view instanceof TextView) {
            return "\"" + ((TextView) view).getText() + "\"";
        }
        if (view.getId() != View.NO_ID) {
            return view.getResources().getResourceEntryName(view.getId());
        }
        return view.getParent() instanceof View ? "in " + word((View) view.getParent()) : "";
    }

    private static String place(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.getWidth() + "x" + view.getHeight() + " px at " + at[0] + "," + at[1];
    }
}
