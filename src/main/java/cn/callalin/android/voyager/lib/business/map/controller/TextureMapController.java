/*
 * Creates a TextureMapView sized to a square with the screen width in pixels as its side, and
 * inserts it as the container's first child. The view is styled from the cached layer type, with
 * its own TileOverlayController for third-party tiles. onDestroy must be called to destroy the map
 * view and detach it from the container.
 */
package cn.callalin.android.voyager.lib.business.map.controller;

import android.widget.FrameLayout;

import cn.callalin.android.voyager.lib.business.map.listener.MapLayerType;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;

/**
 * 在容器中加载以屏幕宽度为边长的纹理地图
 */
public class TextureMapController {

    private TextureMapView mapView;
    private FrameLayout container;
    private TileOverlayController tileOverlayController;

    public TextureMapController(FrameLayout container) {
        mapView = new TextureMapView(container.getContext());
        this.container = container;
        tileOverlayController = new TileOverlayController(mapView.getMap());

        int w = container.getContext().getResources().getDisplayMetrics().widthPixels;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, w);
        mapView.setLayoutParams(layoutParams);
        // Index 0 places the map beneath any views already in the container.
        container.addView(mapView, 0);

        applyMapType(MapLayerType.getCache());
    }

    public TextureMapView getMapView() {
        return mapView;
    }

    public void onDestroy() {
        mapView.onDestroy();
        container.removeView(mapView);
    }

    private void applyMapType(MapLayerType type) {
        // DEFAULT_LOADING matches no case, so the map type is left as it is while the tile
        // controller still adds its placeholder.
        switch (type) {
            case GAODE_2D:
            case GOOGLE_2D:
            case OPEN_CYCLE:
                mapView.getMap().setMapType(AMap.MAP_TYPE_NORMAL);
                break;
            case GAODE_EARTH:
            case GOOGLE_EARTH:
                mapView.getMap().setMapType(AMap.MAP_TYPE_SATELLITE);
                break;
        }

        tileOverlayController.setLayerType(type);
    }

}
