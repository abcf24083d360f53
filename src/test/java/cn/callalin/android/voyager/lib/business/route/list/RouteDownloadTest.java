package cn.callalin.android.voyager.lib.business.route.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.map.tile.TileKey;
import cn.callalin.android.voyager.lib.business.map.tile.TileUtils;
import cn.callalin.android.voyager.lib.business.route.RouteTestSupport;
import cn.callalin.android.voyager.lib.business.route.detail.RouteDetailActivity;
import cn.callalin.android.voyager.lib.business.route.track.RouteUtils;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.route.TileCacheFiles;
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * My route downloads: the detail's download dialog fetches the route's map tiles (levels 1..15)
 * from the tile server into the tile cache; the dialog then shows that range as downloaded and
 * its download manager lists the route, with the progress of a download started on the detail.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteDownloadTest {

    @Test
    public void theDownloadDialogFetchesTheTilesAndTheListShowsTheRoute() throws Exception {
        VygRoute route = RouteTestSupport.storeLocalRoute("河谷徒步");
        AccountTestSupport.login(AccountTestSupport.server(), "13900000901");
        TestSupport.await(() -> RouteDao.getInstance().getRouteByLocalId(route.localId).rid > 0);
        RouteDetailActivity detail = RouteTestSupport.openDetail(route);

        Dialog dialog = openDownloadDialog(detail);
        dialog.findViewById(R.id.downloadTv).performClick();
        TestSupport.await(() -> RouteDao.getInstance().getRouteByLocalId(route.localId).downloadStatus == TaskStatus.Complete);
        for (TileKey tile : TileUtils.buildTileLevelsInRange(RouteUtils.loadTrack(route).getGpsPoints(), 15, 15).levels.get(0).tiles) {
            assertTrue(TileCacheFiles.getGoogleTileFile(tile.getX(), tile.getY(), 15).length() > 0);
        }

        dialog = openDownloadDialog(detail);
        assertEquals("已下载", ((TextView) dialog.findViewById(R.id.smallTileLevelTv)).getText().toString());
        dialog.findViewById(R.id.downloadManagerTv).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentContainerActivity list = Robolectric.buildActivity(FragmentContainerActivity.class, next).setup().get();
        ViewGroup rows = list.findViewById(R.id.base_x_recycler_view);
        TestSupport.await(() -> RouteTestSupport.row(rows, R.id.nameTv, "河谷徒步") != null);
        TextView state = RouteTestSupport.row(rows, R.id.nameTv, "河谷徒步").findViewById(R.id.downloadTv);
        assertEquals("已下载", state.getText().toString());

        // The larger levels, downloaded from the detail while the list is open, show there as they run.
        dialog = openDownloadDialog(detail);
        dialog.findViewById(R.id.bigTileLevelTv).performClick();
        dialog.findViewById(R.id.downloadTv).performClick();
        assertEquals("0%", state.getText().toString());
        TestSupport.await(() -> "已下载".contentEquals(state.getText()));
    }

    private static Dialog openDownloadDialog(RouteDetailActivity detail) throws Exception {
        Dialog shown = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.downloadTv).performClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.smallTileLevelTv));
        return ShadowDialog.getLatestDialog();
    }
}
