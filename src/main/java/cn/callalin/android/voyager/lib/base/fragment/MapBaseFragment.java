/*
 * Base fragment that hosts an AMap MapView with optional layer, zoom and location controls, and
 * forwards the fragment lifecycle to both the view and an AMapController. initView binds the
 * views, creates the map and builds a controller that reports camera moves back to this fragment.
 * Subclasses then call the show methods to reveal the controls they want, and those methods also
 * attach the shared click listener. Each finished camera move rewrites the zoom level text, and
 * every resume reapplies the cached map layer after the view and controller resume.
 */
package cn.callalin.android.voyager.lib.base.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.map.controller.AMapController;
import cn.callalin.android.voyager.lib.business.map.listener.MapLayerType;
import cn.callalin.android.voyager.lib.util.FormatUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;

public abstract class MapBaseFragment extends BaseLayoutFragment implements AMap.OnCameraChangeListener {

    protected FrameLayout mapRootLayout;

    private MapView mapView;
    private View layerLayout; // 图层按钮
    private View zoomLayout; // 缩放按钮
    private ImageView zoomInButton, zoomOutButton; // 缩放按钮
    private ImageView locationButton; // 定位按钮
    private TextView levelText; // 级别文字

    private AMapController mapController; // 地图控制类

    @Override
    public void initView(View rootView) {
        // If initView runs again, the old map view and controller are destroyed first, so they
        // don't keep running beside the new ones.
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (mapController != null) {
            mapController.destroy();
        }
        mapRootLayout = rootView.findViewById(R.id.map_view_root);
        mapView = rootView.findViewById(R.id.map_view);

        // Controls are looked up only inside the map root. A layout without them leaves the fields
        // null, and the show and hide methods then do nothing.
        if (mapRootLayout != null) {
            layerLayout = mapRootLayout.findViewById(R.id.map_layer_ll);
            zoomLayout = mapRootLayout.findViewById(R.id.map_layout_zoom);
            zoomInButton = mapRootLayout.findViewById(R.id.map_iv_zoom_in);
            zoomOutButton = mapRootLayout.findViewById(R.id.map_iv_zoom_out);
            locationButton = mapRootLayout.findViewById(R.id.map_iv_location);

            levelText = mapRootLayout.findViewById(R.id.layer_level_tv);
            if (layerLayout != null) {
                layerLayout.setOnClickListener(clickListener);
            }
        }

        // The map is created without a saved bundle, so no earlier map state is restored here.
        mapView.onCreate(null);

        // The controller wraps this map view. Registering this fragment as camera listener is what
        // drives the zoom level text in onCameraChangeFinish.
        mapController = new AMapController(mapView);
        mapController.addCameraChangeListener(this);
    }

    protected MapView getMapView() {
        return mapView;
    }

    protected AMapController getMapController() {
        return mapController;
    }

    protected void hideLayerLayout() {
        if (layerLayout != null) {
            layerLayout.setVisibility(View.GONE);
        }
    }

    protected void showLayerLayout(int topMargin) {
        if (layerLayout != null) {
            // The cast requires the layer view's parent to be a FrameLayout. The new top margin
            // only takes effect after requestLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layerLayout.getLayoutParams();
            params.topMargin = topMargin;
            layerLayout.requestLayout();
            layerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Zoom clicks are wired only when the buttons are shown, so hidden zoom controls get no
     * listener. The null check covers only the container, so a layout with the container must also
     * have both buttons.
     */
    protected void showZoomButtons() {
        if (zoomLayout != null) {
            zoomLayout.setVisibility(View.VISIBLE);
            zoomInButton.setOnClickListener(clickListener);
            zoomOutButton.setOnClickListener(clickListener);
        }
    }

    /**
     * The cast requires margin layout params. The location button only reacts to clicks once this
     * has run.
     */
    protected void showLocationButton(int bottomMargin) {
        if (locationButton != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) locationButton.getLayoutParams();
            params.bottomMargin = bottomMargin;
            locationButton.requestLayout();
            locationButton.setVisibility(View.VISIBLE);
            locationButton.setOnClickListener(clickListener);
        }
    }

    /**
     * One listener serves all four controls and picks the action by comparing the clicked view's
     * identity with each field.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == layerLayout) {
                toggleLayer();
            } else if (view == zoomInButton) {
                mapController.zoomIn();
            } else if (view == zoomOutButton) {
                mapController.zoomOut();
            } else if (view == locationButton) {
                locate();
            }
        }
    };

    /**
     * Subclasses can override this to change what the location button does. The default asks the
     * controller to update its overlay state.
     */
    protected void locate() {
        mapController.setOverlayState(false, true);
    }

    /**
     * Opens the controller's layer dialog. It does nothing before initView has created the
     * controller.
     */
    protected void toggleLayer() {
        if (mapController != null) {
            mapController.showMapLayerDialog(false);
        }
    }

    /**
     * 获取地图对象
     */
    public AMap getAMap() {
        return mapView.getMap();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (levelText != null) {
            // The camera zoom is formatted with one decimal place by FormatUtils and followed by
            // the level suffix.
            levelText.setText(String.format("%s级", FormatUtils.formatOneDecimal(cameraPosition.zoom)));
        }
    }

    /**
     * Applies the layer type kept in MapLayerType's cache, so the map shows the cached layer
     * choice each time the page resumes.
     */
    protected void applyCachedLayer() {
        if (mapController != null) {
            mapController.onLayerChanged(MapLayerType.getCache());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view and controller resume before the cached layer is applied.
        if (mapView != null) {
            mapView.onResume();
        }
        if (mapController != null) {
            mapController.onResume();
        }
        applyCachedLayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
        if (mapController != null) {
            mapController.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (mapView != null) {
            mapView.onSaveInstanceState(savedInstanceState);
        }
    }

    /**
     * Releases the map view and the controller when the fragment itself is destroyed. The fields
     * keep their references afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (mapController != null) {
            mapController.destroy();
        }
    }
}
