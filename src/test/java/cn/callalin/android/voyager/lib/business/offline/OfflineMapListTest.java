package cn.callalin.android.voyager.lib.business.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.offline.model.OfflineMap;
import cn.callalin.android.voyager.lib.business.route.RouteTestSupport;
import cn.callalin.android.voyager.lib.framework.db.dao.OfflineMapDao;
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The offline maps list, opened from the offline map page's download manager: a paused download shows as paused; a tap resumes it, the tiles are
 * fetched from the tile server and the row shows the finished map's size.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapListTest {

    @Test
    public void aPausedDownloadResumesFromTheListAndShowsItsSizeWhenDone() throws Exception {
        OfflineMap map = new OfflineMap();
        map.name = "西湖";
        map.minLevel = 13;
        map.maxLevel = 13;
        map.topLeftLat = 30.26;
        map.topLeftLng = 120.12;
        map.bottomRightLat = 30.24;
        map.bottomRightLng = 120.15;
        map.size = 2048;
        map.downloadStatus = TaskStatus.Pausing;
        map.downloadId = 43;
        OfflineMapDao.getInstance().insert(map);

        OfflineMapActivity host = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
        host.findViewById(R.id.downloadManagerTv).performClick();
        FragmentContainerActivity list = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ViewGroup rows = list.findViewById(R.id.base_x_recycler_view);
        TestSupport.await(() -> RouteTestSupport.row(rows, R.id.nameTv, "西湖") != null);
        View row = RouteTestSupport.row(rows, R.id.nameTv, "西湖");
        assertEquals("暂停中", ((TextView) row.findViewById(R.id.speedTv)).getText().toString());

        row.performClick();
        TestSupport.await(() -> OfflineMapDao.getInstance().findAll().get(0).downloadStatus == TaskStatus.Complete);
        TestSupport.await(() -> RouteTestSupport.row(rows, R.id.nameTv, "西湖").findViewById(R.id.sizeTv).isShown());
        View done = RouteTestSupport.row(rows, R.id.nameTv, "西湖");
        assertEquals("2.0MB", ((TextView) done.findViewById(R.id.sizeTv)).getText().toString());
        assertTrue(done.findViewById(R.id.downloadLayout).getVisibility() == View.GONE);
    }
}
