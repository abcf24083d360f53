/*
 * Draws two markers on one coordinate, converted to GCJ-02 as DevMapFragment does, with different
 * vertical anchors so their offset from the point can be compared by eye. All work happens once in
 * initView, which also centers the camera there without changing zoom.
 */
package cn.callalin.android.voyager.lib.business.dev;

import android.view.View;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.fragment.MapBaseFragment;
import cn.callalin.android.voyager.lib.framework.location.CoordinateTransform;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

/**
 * 定位点偏移测试
 */
public class DevMapTestFragment extends MapBaseFragment {

    /**
     * Only the first marker is kept; the second is added and not stored.
     */
    private MarkerOptions markerOptions;
    private Marker marker;

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        VygLatLng wgsLatLng = new VygLatLng(48.19721832923314, 129.5835751124359);
        // 原坐标转成GCJ-02后的坐标
        VygLatLng gcj02LatLng = CoordinateTransform.toGcj02(wgsLatLng.lng, wgsLatLng.lat);
        // 转换后的坐标，锚点在图标底部
        markerOptions = new MarkerOptions().position(gcj02LatLng.toLatLng());
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.vyg__map_icon_anchor));
        // Anchor 1.0 puts the point at the icon's bottom edge.
        markerOptions.anchor(0.5f, 1.0f);
        marker = getAMap().addMarker(markerOptions);

        // 相同坐标的第二个标记，锚点上移
        MarkerOptions newMarkerOptions = new MarkerOptions().position(gcj02LatLng.toLatLng());
        newMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.vyg__map_icon_anchor));
        // Anchor 2.0 lies one icon height below the icon, so this icon is drawn a full height
        // above the first.
        newMarkerOptions.anchor(0.5f, 2.0f);
        getAMap().addMarker(newMarkerOptions);

        // 地图移动到转换后的坐标处
        getAMap().moveCamera(CameraUpdateFactory.changeLatLng(gcj02LatLng.toLatLng()));
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.vyg__dev_map_test_fragment;
    }

}
