package cn.callalin.android.voyager.lib.business.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import cn.callalin.android.voyager.home.MainActivity;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.offline.config.OfflineDownloadPlanner;
import cn.callalin.android.voyager.lib.business.offline.list.OfflineMapListFragment;
import cn.callalin.android.voyager.lib.business.offline.model.OfflineMap;
import cn.callalin.android.voyager.lib.framework.db.dao.OfflineMapDao;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Download an offline map: an area chosen on the map is planned into tiles up to the highest
 * level that fits the size limit, stored as an offline map and queued for download, and the
 * offline maps list opens. A download still waiting when a mobile network returns waits
 * for the user's consent.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapActivityTest {

    @Test
    public void chosenAreaIsPlannedStoredAndQueued() {
        OfflineMapActivity activity = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
        OfflineDownloadPlanner planner = activity.getConfig();
        List<VygLatLng> corners = Arrays.asList(new VygLatLng(30.01, 120.0), new VygLatLng(30.0, 120.01));
        planner.setSelection(new double[]{120.0, 30.01, 120.01, 30.0}, corners);
        assertTrue(planner.isWithinLimit());
        int level = planner.getState().getMaxLevel();
        assertTrue(level > planner.getState().getMinLevel());

        // On a mobile connection the download waits for the user's consent.
        planner.requestDownload("西湖");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<OfflineMap> maps = OfflineMapDao.getInstance().findAll();
        assertEquals(1, maps.size());
        OfflineMap map = maps.get(0);
        assertEquals("西湖", map.name);
        assertEquals(level, map.maxLevel);

        assertTrue(activity.isFinishing());
        // The offline maps list opens.
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfflineMapListFragment.class.getName(), list.getStringExtra("key_fragment_class"));
    }

    private static void connect(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadWaitingWhenAMobileNetworkReturnsAsksFirst() throws Exception {
        OfflineMap map = new OfflineMap();
        map.name = "西湖";
        map.minLevel = 10;
        map.maxLevel = 12;
        map.downloadStatus = TaskStatus.Waiting;
        map.downloadId = 42;
        OfflineMapDao.getInstance().insert(map);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        connect(null);
        connect(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        String tip = main.getString(R.string.vyg__mobile_network_download_tip);
        TextView title = null;
        for (int i = 0; i < 250 && (title == null || !tip.contentEquals(title.getText())); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            title = dialog == null ? null : (TextView) dialog.findViewById(R.id.dialogTitleTv);
        }
        assertEquals(tip, title.getText().toString());
    }
}
