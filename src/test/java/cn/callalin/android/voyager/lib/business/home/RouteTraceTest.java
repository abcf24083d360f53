package cn.callalin.android.voyager.lib.business.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.voyager.home.MainActivity;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.route.RouteTestSupport;
import cn.callalin.android.voyager.lib.business.trace.TrackListFragment;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Follow a saved trace on the home map: the routes chosen as traces are drawn and counted on the
 * trace button, and the screen stays on while one is followed; the trace button opens the trace
 * list, and a trace removed there leaves the map.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteTraceTest {

    @Test
    public void aSavedTraceIsFollowedUntilItIsRemoved() throws Exception {
        VygRoute route = RouteTestSupport.storeLocalRoute("山脊线");
        RouteDao.getInstance().updateTraceState(route.localId, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key_index", 2);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Activity home = controller.get();
        TextView label = home.findViewById(R.id.traceTv);
        TestSupport.await(() -> "循迹:1".contentEquals(label.getText()));
        assertTrue(keepsScreenOn(home));

        home.findViewById(R.id.traceLayout).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(TrackListFragment.class.getName(), next.getStringExtra("key_fragment_class"));
        FragmentContainerActivity traces = Robolectric.buildActivity(FragmentContainerActivity.class, next).setup().get();
        ViewGroup list = traces.findViewById(R.id.base_x_recycler_view);
        TestSupport.await(() -> RouteTestSupport.row(list, R.id.routeNameTv, "山脊线") != null);
        RouteTestSupport.row(list, R.id.routeNameTv, "山脊线").performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> !RouteDao.getInstance().getRouteByLocalId(route.localId).isTrace);

        // Back on the map, it reloads the traces.
        controller.pause();
        traces.finish();
        controller.resume();

        TestSupport.await(() -> "循迹".contentEquals(label.getText()));
        assertFalse(keepsScreenOn(home));
    }

    private static boolean keepsScreenOn(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }
}
