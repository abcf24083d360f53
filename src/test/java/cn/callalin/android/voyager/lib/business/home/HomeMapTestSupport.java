package cn.callalin.android.voyager.lib.business.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.callalin.android.voyager.home.MainActivity;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The home map as the program opens it (the main screen's map tab), and saving a route from it. */
public final class HomeMapTestSupport {

    private HomeMapTestSupport() {
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static Activity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key_index", 2);
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(2000);
        return main;
    }

    /** The map of the first map view in the activity's window. */
    public static AMap map(Activity activity) {
        return mapView(activity.getWindow().getDecorView()).getMap();
    }

    private static MapView mapView(View view) {
        if (view instanceof MapView) {
            return (MapView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MapView found = mapView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Answers the save dialog with 保存路线, names the route on the save page, saves, hands the
     * page's answer back to the map and waits for 保存成功~ (the route is saved once its cover, a
     * screenshot of the map with the route drawn on it, is written).
     */
    public static void saveRoute(Activity main, String title) throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        Intent save = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity page = Robolectric.buildActivity(FragmentContainerActivity.class, save).setup().get();
        ((EditText) page.findViewById(R.id.routeNameEt)).setText(title);
        View saveView = ((FragmentActivity) page).getSupportFragmentManager().getFragments().get(0).getView();
        ((CommonToolBar) saveView.findViewById(R.id.common_toolbar)).getRightTextView().performClick();
        shadowOf(main).receiveResult(save, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        for (int i = 0; i < 300 && !"保存成功~".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            idle(100);
        }
    }
}
