package cn.callalin.android.voyager.lib.business.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * What the place, search, challenge and theme tests share: the stand-in server, waiting while the
 * app's background requests answer, finding what a screen shows and opening the screen the app
 * started.
 */
public final class PlaceTestSupport {

    private static Server server;

    private PlaceTestSupport() {
    }

    public static Server startServer() throws Exception {
        server = Server.start(0);
        System.setProperty(ResourceLoader.API_BASE_PROPERTY, server.baseUrl());
        return server;
    }

    /** Signs in to the account of this name (a phone of its own) at the server started last; again: a new token. */
    public static UserInfoResponse login(String name) throws Exception {
        return AccountTestSupport.login(server, String.format("139%08d", Math.floorMod(name.hashCode(), 100000000)));
    }

    /** Runs the main looper, its clock moving on, until the condition holds (10 s at most). */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /** The page the app opens for a fragment: FragmentContainerActivity with these extras. */
    public static Activity page(Class<?> fragment, Bundle extras) {
        FragmentContainerActivity.PageParam param = new FragmentContainerActivity.PageParam()
                .fragmentClass(fragment.getName());
        if (extras != null) {
            param.extras(extras);
        }
        return Robolectric.buildActivity(FragmentContainerActivity.class,
                FragmentContainerActivity.createIntent(RuntimeEnvironment.getApplication(), param)).setup().get();
    }

    /** Builds the activity the app started last, which must be of the given class. */
    public static Activity started(Class<? extends Activity> expected) throws Exception {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** The shown text view holding this text, once there is one. */
    public static TextView text(Activity activity, String text) throws Exception {
        TextView[] found = new TextView[1];
        until(() -> (found[0] = find(activity.getWindow().getDecorView(), text)) != null);
        assertNotNull("not shown: " + text + " in " + texts(activity.getWindow().getDecorView()), found[0]);
        return found[0];
    }

    /** Opens the popup menu of this "more" button and taps its 删除 item. */
    public static void deleteFromMenu(View more) {
        // Robolectric leaves a shown activity's window at GONE, which the popup menu refuses to anchor to.
        ReflectionHelpers.setField(ReflectionHelpers.getField(more, "mAttachInfo"), "mWindowVisibility", View.VISIBLE);
        more.performClick();
        ArrayList<View> delete = new ArrayList<>();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewsWithText(delete, "删除", View.FIND_VIEWS_WITH_TEXT);
        ((View) delete.get(0).getParent()).performClick();
    }

    /** Taps the row or button that shows this text. */
    public static void click(Activity activity, String text) throws Exception {
        View view = text(activity, text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String texts(View view) {
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof ViewGroup) {
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
            return all.toString();
        }
        return view instanceof TextView ? ((TextView) view).getText() + "|" : "";
    }

    private static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
