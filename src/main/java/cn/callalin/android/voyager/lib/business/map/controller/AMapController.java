/*
 * Wraps one AMap MapView as a single event hub. The constructor sets the UI options and registers
 * this object as the map's camera, marker, map-click and polyline listener, plus an inline touch
 * listener. It then applies the cached layer type. Each map event is passed on to a lazily created
 * HashSet of subscribers managed through the add and remove methods. Manual touch, zoomIn and
 * zoomOut turn off location following through MyLocationController and tell MapStateListeners. A
 * layer chosen in the dialogs comes back through onLayerChanged, which sets the base map type,
 * hands the type to the TileOverlayController and notifies layer listeners.
 */
package cn.callalin.android.voyager.lib.business.map.controller;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.voyager.lib.business.map.layer.LayerMenuDialog;
import cn.callalin.android.voyager.lib.business.map.layer.LayerSwitchDialog;
import cn.callalin.android.voyager.lib.business.map.listener.MapLayerListener;
import cn.callalin.android.voyager.lib.business.map.listener.MapLayerType;
import cn.callalin.android.voyager.lib.business.map.listener.MapStateListener;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.HashSet;
import java.util.Set;

/**
 * 对地图封装的管理器, 本意是对对地图进行管理
 */
public class AMapController implements MapLayerListener,
        AMap.OnCameraChangeListener,
        AMap.OnMapClickListener,
        AMap.OnMarkerClickListener,
        AMap.OnPolylineClickListener {

    private static final String TAG = AMapController.class.getSimpleName();

    /**
     * Created in the constructor with this controller as its second argument, and only exposed
     * through getGestureHandler.
     */
    private MapView mapView;
    private OverlayManager gestureHandler;
    /**
     * The layer currently applied; the dialogs open with it selected, and applyLayerType compares
     * against it to skip a repeat selection.
     */
    private MapLayerType layerType;

    /**
     * Each subscriber set starts as null and is created on the first add, so every dispatch checks
     * for null or empty first. Because these are HashSets, duplicates are ignored and the dispatch
     * order is unspecified.
     */
    private Set<AMap.OnCameraChangeListener> cameraListeners;
    private Set<AMap.OnMapTouchListener> touchListeners;
    private Set<MapLayerListener> layerChangeListeners;
    private Set<AMap.OnMarkerClickListener> markerListeners;
    private Set<AMap.OnMapClickListener> mapClickListeners;
    private Set<AMap.OnPolylineClickListener> polylineListeners;
    private Set<MapStateListener> mapStateListeners;
    /**
     * Null until initOverlayController runs; while it is null, setOverlayVisible, setOverlayState,
     * onResume and onPause do nothing.
     */
    private MyLocationController overlayController;
    /**
     * Created on first access by getOverlayManager.
     */
    private MapCardController overlayManager;
    private LocationSource.OnLocationChangedListener locationListener;
    private TileOverlayController tileOverlayController;

    public AMapController(MapView mapView) {
        this.mapView = mapView;
        // Must be built before setupMap, because applyLayerType calls into it.
        this.tileOverlayController = new TileOverlayController(getAMap());

        gestureHandler = new OverlayManager(mapView.getContext(), this);
        setupMap();
    }

    private void setupMap() {
        // 初始化状态
        getAMap().getUiSettings().setScaleControlsEnabled(true);
        getAMap().getUiSettings().setRotateGesturesEnabled(false);
        getAMap().getUiSettings().setTiltGesturesEnabled(false);
        getAMap().getUiSettings().setZoomControlsEnabled(false);

        // 事件
        getAMap().setOnCameraChangeListener(this);
        getAMap().setOnMarkerClickListener(this);
        // On every touch, following is cancelled first and then the event goes to every registered
        // touch listener.
        getAMap().setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                setOverlayState(false, false); // 手动滑动地图, 取消定位跟随
                if (CollectionUtils.isNotEmpty(touchListeners)) {
                    for (AMap.OnMapTouchListener listener : touchListeners) {
                        listener.onTouch(motionEvent);
                    }
                }
            }
        });
        getAMap().setOnMapClickListener(this);
        getAMap().setOnPolylineClickListener(this);

        // 选用缓存的层
        this.layerType = MapLayerType.getCache();
        // first is true so the cached type is applied even though layerType was just set to the
        // same value; with false the equality check in applyLayerType would return at once and
        // nothing would be set up.
        applyLayerType(layerType, true);
    }

    public MapView getMapView() {
        return mapView;
    }

    public AMap getAMap() {
        return mapView.getMap();
    }

    /**
     * Same as getAMap, spelled with different capitalisation.
     */
    public AMap getAmap() {
        return getAMap();
    }

    public OverlayManager getGestureHandler() {
        return gestureHandler;
    }

    /**
     * Returns the same MapCardController on each call, creating it with this controller on first
     * use.
     */
    public MapCardController getOverlayManager() {
        if (overlayManager == null) {
            overlayManager = new MapCardController(this);
        }
        return overlayManager;
    }

    /**
     * Must run before location visibility, following or the lifecycle methods have any effect;
     * repeated calls keep the first instance.
     */
    public void initOverlayController() {
        if (overlayController == null) {
            overlayController = new MyLocationController(getMapView(), getAMap());
        }
    }

    /**
     * 设置当前位置是否可见
     */
    public void setOverlayVisible(boolean visible) {
        if (overlayController != null) {
            overlayController.setLocationVisible(visible);
        }
    }

    /**
     * 设置当前位置是否跟随, 并通知地图状态监听
     */
    public void setOverlayState(boolean visible, boolean tryDetect) {
        // Listeners hear onVisibleChanged, carrying the following flag, only when the location
        // controller exists, so nothing is reported before initOverlayController.
        if (overlayController != null) {
            overlayController.setFollowing(visible, tryDetect);
            if (CollectionUtils.isNotEmpty(mapStateListeners)) {
                for (MapStateListener listener : mapStateListeners) {
                    listener.onVisibleChanged(visible);
                }
            }
        }
    }

    public void zoomIn() {
        getAMap().moveCamera(CameraUpdateFactory.zoomIn());
        setOverlayState(false, false); // 手动缩放地图, 取消定位跟随
    }

    public void zoomOut() {
        getAMap().moveCamera(CameraUpdateFactory.zoomOut());
        setOverlayState(false, false); // 手动缩放地图, 取消定位跟随
    }

    /**
     * Levels outside the map's min–max range are silently ignored; with a range of 3 to 19, for
     * example, zoomTo(20) does nothing. Unlike zoomIn and zoomOut, this leaves location following
     * as it is.
     */
    public void zoomTo(float level) {
        if (!(level < getAMap().getMinZoomLevel()) && !(level > getAMap().getMaxZoomLevel())) {
            getAMap().moveCamera(CameraUpdateFactory.zoomTo(level));
        }
    }

    /**
     * Broadcasts onEnabledChanged to the map state listeners; unlike setOverlayState, it does not
     * depend on the location controller existing.
     */
    public void notifyMapStateChanged(boolean enable) {
        if (CollectionUtils.isNotEmpty(mapStateListeners)) {
            for (MapStateListener listener : mapStateListeners) {
                listener.onEnabledChanged(enable);
            }
        }
    }

    // --menu----------------------------

    public void showMapLayerDialog(boolean showDetail) {
        // The dialog starts from the current layerType and reports the user's choice back through
        // this object's onLayerChanged.
        new LayerSwitchDialog(mapView.getContext(), layerType, showDetail, this).show();
    }

    public void showMapTypeDialog(boolean showDetail) {
        // Same contract as showMapLayerDialog, but using the menu-style dialog.
        new LayerMenuDialog(mapView.getContext(), layerType, showDetail, this).show();
    }

    /**
     * 设置地图内部子view的x和y偏移量
     */
    public void setOverlayTranslation(float tx, float ty) {
        // Reaches into the MapView's view tree: the first child must be a ViewGroup, and that
        // group's child at index 3 is the one shifted. If either is missing, nothing moves.
        View view = mapView.getChildAt(0);
        if (view instanceof ViewGroup) {
            View mapViews = ((ViewGroup) view).getChildAt(3); // 特么的只能通过子view的位置来定位
            if (mapViews != null) {
                mapViews.setTranslationX(tx);
                mapViews.setTranslationY(ty);
            }
        }
    }

    // --callback----------------------------

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Both camera callbacks pass the same CameraPosition to every registered camera listener.
        if (!CollectionUtils.isEmpty(cameraListeners)) {
            for (AMap.OnCameraChangeListener listener : cameraListeners) {
                listener.onCameraChange(cameraPosition);
            }
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (!CollectionUtils.isEmpty(cameraListeners)) {
            for (AMap.OnCameraChangeListener listener : cameraListeners) {
                listener.onCameraChangeFinish(cameraPosition);
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Listeners are asked in HashSet order, which is unspecified, so when several could
        // consume the same marker, which one gets it is not defined.
        if (CollectionUtils.isNotEmpty(markerListeners)) {
            for (AMap.OnMarkerClickListener listener : markerListeners) {
                // 如果有一个返回true, 则不需要继续向其它listeners通知了
                if (listener.onMarkerClick(marker)) {
                    return true;
                }
            }
            // 如果全为false, 则由高德默认响应
            return false;
        } else {
            return false;
        }
    }

    // 点击轨迹后忽略随之而来的一次地图点击
    @Override
    public void onMapClick(LatLng latLng) {
        // The flag is consumed by whichever map click comes next. It is only set when polyline
        // listeners exist, so without them every map click passes through.
        if (polylineClicked) {
            polylineClicked = false;
        } else if (CollectionUtils.isNotEmpty(mapClickListeners)) {
            for (AMap.OnMapClickListener listener : mapClickListeners) {
                listener.onMapClick(latLng);
            }
        }
    }

    /**
     * Set by onPolylineClick and cleared by the next onMapClick.
     */
    private boolean polylineClicked = false;

    @Override
    public void onPolylineClick(Polyline polyline) {
        if (CollectionUtils.isNotEmpty(polylineListeners)) {
            polylineClicked = true;
            for (AMap.OnPolylineClickListener listener : polylineListeners) {
                listener.onPolylineClick(polyline);
            }
        }
    }

    // --layer----------------------------

    private void applyLayerType(MapLayerType layerType, boolean first) {
        // Example: choosing GOOGLE_2D while GOOGLE_2D is active returns here without touching the
        // map, the tiles or the listeners.
        if (!first && this.layerType == layerType) {
            return;
        }
        this.layerType = layerType;

        // 修改地图类型
        switch (layerType) {
            // The third-party and placeholder layers keep the normal base map underneath; only
            // GAODE_EARTH switches to satellite.
            case GAODE_2D:
                getAMap().setMapType(AMap.MAP_TYPE_NORMAL);
                break;
            case GAODE_EARTH:
                getAMap().setMapType(AMap.MAP_TYPE_SATELLITE);
                break;
            case GOOGLE_2D:
            case GOOGLE_EARTH:
            case OPEN_CYCLE:
                getAMap().setMapType(AMap.MAP_TYPE_NORMAL);
                break;
            case DEFAULT_LOADING:
                getAMap().setMapType(AMap.MAP_TYPE_NORMAL);
                break;
        }

        // 加载第三方的瓦片地图
        tileOverlayController.setLayerType(layerType);

        // 回调
        if (CollectionUtils.isNotEmpty(layerChangeListeners)) {
            // The initial apply from the constructor reaches no listener, since none can be added
            // before the constructor returns.
            for (MapLayerListener listener : layerChangeListeners) {
                listener.onLayerChanged(layerType);
            }
        }
    }

    public MapLayerType getLayerType() {
        return layerType;
    }

    @Override
    public void onLayerChanged(MapLayerType layerType) {
        // Entry point for the layer dialogs; it goes through the equality check, so re-selecting
        // the current layer does nothing.
        applyLayerType(layerType, false);
    }

    // --listener----------------------------

    /**
     * 添加地图层发生改变的监听
     */
    public void addLayerChangeListener(MapLayerListener listener) {
        // A null listener is rejected with a NullPointerException rather than ignored. The other
        // add methods follow the same pattern, except addPolylineClickListener, which skips null.
        if (listener != null) {
            if (layerChangeListeners == null) {
                layerChangeListeners = new HashSet<>();
            }
            layerChangeListeners.add(listener);
        } else {
            throw new NullPointerException("layerChangeListener can not null");
        }
    }

    /**
     * 移除地图层发生改变的监听
     */
    public void removeLayerChangeListener(MapLayerListener listener) {
        // Removal does nothing for null, for an unregistered listener, or when the set was never
        // created.
        if (listener != null && !CollectionUtils.isEmpty(layerChangeListeners) && layerChangeListeners.contains(listener)) {
            layerChangeListeners.remove(listener);
        }
    }

    /**
     * 添加地图触摸的监听
     */
    public void addMapTouchListener(AMap.OnMapTouchListener listener) {
        if (listener != null) {
            if (touchListeners == null) {
                touchListeners = new HashSet<>();
            }
            touchListeners.add(listener);
        } else {
            throw new NullPointerException("layerChangeListener can not null");
        }
    }

    /**
     * 添加地图相机发生改变的监听
     */
    public void addCameraChangeListener(AMap.OnCameraChangeListener listener) {
        if (listener != null) {
            if (cameraListeners == null) {
                cameraListeners = new HashSet<>();
            }
            cameraListeners.add(listener);
        } else {
            throw new NullPointerException("cameraChangeListener can not null");
        }
    }

    /**
     * 移除地图相机发生改变的监听
     */
    public void removeCameraChangeListener(AMap.OnCameraChangeListener listener) {
        if (listener != null && !CollectionUtils.isEmpty(cameraListeners) && cameraListeners.contains(listener)) {
            cameraListeners.remove(listener);
        }
    }

    /**
     * 添加marker点击的监听
     */
    public void addMarkerClickListener(AMap.OnMarkerClickListener listener) {
        if (listener != null) {
            if (markerListeners == null) {
                markerListeners = new HashSet<>();
            }
            markerListeners.add(listener);
        } else {
            throw new NullPointerException("onMarkerClickListener can not null");
        }
    }

    /**
     * 移除marker点击的监听
     */
    public void removeMarkerClickListener(AMap.OnMarkerClickListener listener) {
        if (listener != null && !CollectionUtils.isEmpty(markerListeners) && markerListeners.contains(listener)) {
            markerListeners.remove(listener);
        }
    }

    public void addMapClickListener(AMap.OnMapClickListener listener) {
        if (listener != null) {
            if (mapClickListeners == null) {
                mapClickListeners = new HashSet<>();
            }
            mapClickListeners.add(listener);
        } else {
            throw new NullPointerException("onMarkerClickListener can not null");
        }
    }

    public void removeMapClickListener(AMap.OnMapClickListener listener) {
        if (listener != null && !CollectionUtils.isEmpty(mapClickListeners) && mapClickListeners.contains(listener)) {
            mapClickListeners.remove(listener);
        }
    }

    /**
     * 添加地图状态的监听
     */
    public void addMapStateListener(MapStateListener listener) {
        if (listener != null) {
            if (mapStateListeners == null) {
                mapStateListeners = new HashSet<>();
            }
            mapStateListeners.add(listener);
        } else {
            throw new NullPointerException("onMarkerClickListener can not null");
        }
    }

    /**
     * 移除地图状态的监听
     */
    public void removeMapStateListener(MapStateListener listener) {
        if (listener != null && !CollectionUtils.isEmpty(mapStateListeners) && mapStateListeners.contains(listener)) {
            mapStateListeners.remove(listener);
        }
    }

    /**
     * 添加地图轨迹点击的事件
     */
    public void addPolylineClickListener(AMap.OnPolylineClickListener listener) {
        // Null is silently ignored here.
        if (listener != null) {
            if (polylineListeners == null) {
                polylineListeners = new HashSet<>();
            }
            polylineListeners.add(listener);
        }
    }

    public void removePolylineClickListener(AMap.OnPolylineClickListener listener) {
        if (polylineListeners != null && !CollectionUtils.isEmpty(polylineListeners) && polylineListeners.contains(listener)) {
            polylineListeners.remove(listener);
        }
    }

    // ---- lifecycle --

    public void onResume() {
        // Starts the location controller; call it from the host's resume, paired with onPause.
        if (overlayController != null) {
            overlayController.start();
        }
    }

    public void onPause() {
        if (overlayController != null) {
            overlayController.stop();
        }
    }

    /**
     * Releases the location controller and empties the state, layer, touch and camera subscriber
     * sets; calling an add method afterwards recreates its set.
     */
    public void destroy() {
        if (locationListener != null) {
            locationListener = null;
        }
        if (mapStateListeners != null) {
            mapStateListeners.clear();
            mapStateListeners = null;
        }
        if (layerChangeListeners != null) {
            layerChangeListeners.clear();
            layerChangeListeners = null;
        }
        if (touchListeners != null) {
            touchListeners.clear();
            touchListeners = null;
        }
        if (cameraListeners != null) {
            cameraListeners.clear();
            cameraListeners = null;
        }
        // Set to null after release, so later visibility, following and lifecycle calls do nothing
        // until initOverlayController runs again.
        if (overlayController != null) {
            overlayController.release();
            overlayController = null;
        }
    }

    public int cameraMoveCount = 0;

}
