package cn.callalin.android.voyager.lib.business.route.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.core.NewProcessPlugin;
import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.server.PlaceEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.place.PlaceTestSupport;
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailApi;
import cn.callalin.android.voyager.lib.business.point.MakePointActivity;
import cn.callalin.android.voyager.lib.business.point.PointDetailActivity;
import cn.callalin.android.voyager.lib.business.route.RouteTestSupport;
import cn.callalin.android.voyager.lib.business.route.detail.api.RouteApi;
import cn.callalin.android.voyager.lib.business.route.detail.api.RouteSaveApi;
import cn.callalin.android.voyager.lib.framework.db.dao.PointDao;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * Route detail as Navigator.openRouteDetail opens it: the stored route's header shows, the delete
 * action asks through DeleteRouteDialog and removes the route, "more data" opens its figures, a
 * point edited then deleted from the points tab shows so there, and the places tab lists the
 * places the route is linked to.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteDetailTest {

    private VygRoute route;
    private RouteDetailActivity activity;

    @Before
    public void openDetail() throws Exception {
        route = RouteTestSupport.storeLocalRoute("河谷徒步");
        activity = RouteTestSupport.openDetail(route);
    }

    @Test
    public void detailShowsTheRouteAndDeletesIt() throws Exception {
        assertEquals("河谷徒步", ((TextView) activity.findViewById(R.id.routeTitleTv)).getText().toString());

        ((CommonToolBar) activity.findViewById(R.id.common_toolbar)).getRightTextView().performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.confirmTv).performClick();

        TestSupport.await(() -> RouteDao.getInstance().getRouteByLocalId(route.localId) == null && activity.isFinishing());
    }

    @Test
    public void aRouteDeletedWithoutItsPointsLeavesThemAsLoosePoints() throws Exception {
        VygPoint point = new VygPoint();
        point.lat = 39.905;
        point.lng = 116.30;
        point.rid = route.localId;
        PointDao.getInstance().save(point);

        ((CommonToolBar) activity.findViewById(R.id.common_toolbar)).getRightTextView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTv).performClick();

        TestSupport.await(() -> RouteDao.getInstance().getRouteByLocalId(route.localId) == null && activity.isFinishing());
        assertEquals(0, PointDao.getInstance().findById(point.localId).rid);
    }

    @Test
    public void moreDataShowsTheRouteFigures() throws Exception {
        activity.findViewById(R.id.moreDataLl).performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentContainerActivity more = Robolectric.buildActivity(FragmentContainerActivity.class, next).setup().get();
        assertEquals("河谷徒步", ((TextView) more.findViewById(R.id.dataTitleTv)).getText().toString());
        assertEquals("1.11", ((TextView) more.findViewById(R.id.dataDistanceTv)).getText().toString());
    }

    @Test
    // The detail's plain layout stacks map, header and tabs unscrolled: a screen tall enough to leave the points tab room.
    @Config(qualifiers = "w360dp-h1400dp")
    public void aPointEditedThenDeletedFromThePointsTabShowsSoInTheDetail() throws Exception {
        VygPoint point = new VygPoint();
        point.lat = 39.905;
        point.lng = 116.30;
        point.description = "观景台";
        point.style = VygPoint.TYPE_TEXT;
        point.rid = route.localId;
        point.isCurrentDevice = true;
        point.setUser();
        PointDao.getInstance().save(point);
        RouteDetailActivity detail = RouteTestSupport.openDetail(route);

        PlaceTestSupport.click(detail, "观景台");
        ActivityController<PointDetailActivity> pointPage = Robolectric.buildActivity(PointDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Activity pointDetail = pointPage.get();
        PlaceTestSupport.text(pointDetail, "观景台");
        pointDetail.findViewById(R.id.pointEditLl).performClick();
        Intent editIntent = shadowOf(pointDetail).peekNextStartedActivity();
        Activity edit = PlaceTestSupport.started(MakePointActivity.class);
        ((EditText) edit.findViewById(R.id.descEt)).setText("东侧观景台");
        edit.findViewById(R.id.saveTv).performClick();
        shadowOf(pointDetail).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        pointPage.pause().resume();
        PlaceTestSupport.text(pointDetail, "东侧观景台");
        // The detail reads the route again: its points tab, and the points a photo match then saves, are the stored ones.
        PlaceTestSupport.text(detail, "东侧观景台");

        PlaceTestSupport.deleteFromMenu(pointDetail.findViewById(R.id.pointFunctionIv));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightTv).performClick();
        PlaceTestSupport.until(pointDetail::isFinishing);

        ArrayList<View> shown = new ArrayList<>();
        PlaceTestSupport.until(() -> {
            shown.clear();
            detail.getWindow().getDecorView().findViewsWithText(shown, "东侧观景台", View.FIND_VIEWS_WITH_TEXT);
            return shown.isEmpty();
        });
        assertTrue(shown.isEmpty());
        assertTrue(PointDao.getInstance().findByRid(route.localId).isEmpty());
    }

    @Test
    // The detail's plain layout stacks map, header and tabs unscrolled: a screen tall enough to leave the places tab room.
    @Config(qualifiers = "w360dp-h1400dp")
    public void thePlacesTabListsThePlacesTheRouteIsLinkedTo() throws Exception {
        Server server = NewProcessPlugin.server();
        VygRoute uploaded = new VygRoute();
        uploaded.title = "香山穿越";
        uploaded.routeTrace = server.baseUrl() + "/trace/xiangshan.txt";
        uploaded.rid = new RouteSaveApi().createRoute(uploaded).rid;
        // Read before the link: the detail shows it once the route is linked.
        RouteTestSupport.openDetail(uploaded);
        long siteId = PlaceEndpoints.of(server).put("site", JSON.parseObject(
                "{title:'香山公园', geoPoint:{lat:39.99, lng:116.19, cityName:'北京市'}}")).getLongValue("siteId");
        assertTrue(new PlaceDetailApi().addRouteToSite(siteId, uploaded.rid));

        RouteDetailActivity detail = RouteTestSupport.openDetail(uploaded);
        PlaceTestSupport.click(detail, "途经点");
        PlaceTestSupport.text(detail, "经过1个城市，1个途经点");
        PlaceTestSupport.text(detail, "香山公园");
    }

    @Test
    public void aPrivateRouteLeftPrivateInTheSharePopupStaysPrivate() throws Exception {
        Server server = NewProcessPlugin.server();
        AccountTestSupport.login(server, "13900001271");
        VygRoute mine = new VygRoute();
        mine.title = "山脊线";
        mine.routeTrace = server.baseUrl() + "/trace/xiangshan.txt";
        long rid = new RouteSaveApi().createRoute(mine).rid;
        mine.rid = rid;
        RouteDetailActivity detail = RouteTestSupport.openDetail(mine);
        TestSupport.await(() -> "山脊线".contentEquals(((TextView) detail.findViewById(R.id.routeTitleTv)).getText()));

        detail.findViewById(R.id.shareTv).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's switch turned to private, then confirmed.
        popup.findViewById(R.id.setOpenRl).performClick();
        popup.findViewById(R.id.confirmTv).performClick();
        PlaceTestSupport.until(() -> new RouteApi().getRoute(rid).open);
        assertFalse(new RouteApi().getRoute(rid).open);
    }
}
