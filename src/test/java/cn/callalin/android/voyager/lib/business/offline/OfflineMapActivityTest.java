package cn.callalin.android.voyager.lib.business.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.callalin.android.voyager.lib.business.offline.config.OfflineDownloadPlanner;
import cn.callalin.android.voyager.lib.business.offline.model.OfflineMap;
import cn.callalin.android.voyager.lib.framework.db.dao.OfflineMapDao;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.task.TaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * Download an offline map: an area chosen on the map is planned into tiles up to the highest
 * level that fits the size limit, stored as an offline map and queued for download, and the
 * offline maps list opens.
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

        planner.requestDownload("西湖");
        shadowOf(Looper.getMainLooper()).idle();

        List<OfflineMap> maps = OfflineMapDao.getInstance().findAll();
        assertEquals(1, maps.size());
        OfflineMap map = maps.get(0);
        assertEquals("西湖", map.name);
        assertEquals(level, map.maxLevel);
        assertTrue(TaskManager.getInstance().containsTask(map.downloadId));
        TaskManager.getInstance().cancelOfflineTask(map.downloadId);

        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertFalse(list == null);
        assertTrue(activity.isFinishing());
    }
}
