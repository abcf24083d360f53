package cn.callalin.android.voyager.lib.business.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.business.point.fragment.PointSaveCallback;
import cn.callalin.android.voyager.lib.business.route.RouteTestSupport;
import cn.callalin.android.voyager.lib.business.route.detail.api.RouteApi;
import cn.callalin.android.voyager.lib.business.sync.point.PointSyncRequest;
import cn.callalin.android.voyager.lib.framework.db.dao.PointDao;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.task.TaskIds;
import cn.callalin.android.voyager.lib.framework.task.TaskManager;
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus;
import cn.callalin.android.voyager.lib.framework.task.upload.RouteUploadTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Background sync: a route recorded and a point made while signed out are uploaded once the user
 * signs in, and the server then holds them under the ids the local copies are given; a route whose
 * upload fails keeps its stored points.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteSyncTest {

    private Server server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aRouteRecordedSignedOutIsUploadedOnSignIn() throws Exception {
        VygRoute route = RouteTestSupport.storeLocalRoute("离线记录的路线");
        VygPoint point = new VygPoint();
        point.style = VygPoint.TYPE_TEXT;
        point.description = "泉水";
        point.lat = 39.905;
        point.lng = 116.30;
        PointDao.getInstance().save(point);
        signIn("hiker-1");

        TestSupport.await(() -> RouteDao.getInstance().getRouteByLocalId(route.localId).rid > 0);
        long rid = RouteDao.getInstance().getRouteByLocalId(route.localId).rid;
        assertEquals("离线记录的路线", new RouteApi().getRoute(rid).title);
        // An uploaded loose point leaves the device: it comes back from the server's point sync.
        TestSupport.await(() -> PointDao.getInstance().findById(point.localId) == null);
        assertEquals("泉水", new PointSyncRequest().createRequest("").get(0).description);
    }

    @Test
    public void aRouteWhoseUploadFailsKeepsItsPoints() throws Exception {
        VygRoute route = RouteTestSupport.storeLocalRoute("断网时上传的路线");
        VygPoint point = new VygPoint();
        point.style = VygPoint.TYPE_TEXT;
        point.description = "垭口";
        point.rid = route.localId;
        PointDao.getInstance().save(point);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        signIn("hiker-2");

        long taskId = TaskIds.routeLocalId(route);
        TaskManager.getInstance().addTask(new RouteUploadTask(taskId, route, null));
        TestSupport.await(() -> !TaskManager.getInstance().containsTask(taskId));

        VygRoute stored = RouteDao.getInstance().getRouteByLocalId(route.localId);
        assertEquals(TaskStatus.Fail, stored.uploadStatus);
        List<VygPoint> points = stored.points;
        assertEquals(1, points.size());
        assertEquals(point.localId, points.get(0).localId);
        assertEquals("垭口", points.get(0).description);
    }

    @Test
    public void aPointWhoseUploadFailsStaysStored() throws Exception {
        signIn("hiker-2");
        // The server can't be reached: the upload fails.
        server.stop();
        VygPoint point = new VygPoint();
        point.style = VygPoint.TYPE_TEXT;
        point.description = "山顶营地";
        point.lat = 39.91;
        point.lng = 116.31;
        new PointSaveCallback().onPoint(point);

        TestSupport.await(() -> PointDao.getInstance().findById(point.localId) == null
                || PointDao.getInstance().findById(point.localId).uploadStatus == TaskStatus.Fail);
        VygPoint stored = PointDao.getInstance().findById(point.localId);
        assertNotNull(stored);
        assertEquals("山顶营地", stored.description);
    }

    private static void signIn(String callalinId) {
        AuthUser user = new AuthUser();
        user.setCallalinId(callalinId);
        user.setAuthToken("token-of-" + callalinId);
        AccountManager.getInstance().login(user);
    }
}
