package cn.callalin.android.voyager.lib.business.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.AMapCameraInfo;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.TileProjection;
import com.amap.api.maps.model.VisibleRegion;
import com.autonavi.amap.mapcore.AbstractCameraUpdateMessage;
import com.autonavi.amap.mapcore.interfaces.IAMap;
import com.autonavi.amap.mapcore.interfaces.IProjection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The test host's stand-in for AMap's map engine, whose native renderer doesn't load under
 * Robolectric (the map then stays at 0,0 whatever the app moves). This one keeps the camera the app
 * moves and tells the camera listener of each move; it projects between the map view's pixels and
 * the map by Web Mercator about the view's centre (north up, no tilt), and answers a screenshot
 * with a blank bitmap of the view's size. It gives the scale per pixel of the camera, lists the
 * markers added and not removed that lie in view as the screen's markers, and {@link #tap} tells
 * the app's marker or map click listener of a tap on a marker or a place. A test class takes it with
 * {@code @Config(shadows = ShadowAMap.class, instrumentedPackages = "com.amap.api.maps.AMap")}.
 */
@Implements(AMap.class)
public class ShadowAMap {

    @RealObject
    private AMap map;

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10, 0, 0);
    private AMap.OnCameraChangeListener cameraListener;
    private AMap.OnMarkerClickListener markerListener;
    private AMap.OnMapClickListener mapClickListener;
    private final List<Marker> markers = new CopyOnWriteArrayList<>();

    @Implementation
    protected CameraPosition getCameraPosition() {
        return camera;
    }

    @Implementation
    protected void setOnCameraChangeListener(AMap.OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    @Implementation
    protected void moveCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    @Implementation
    protected void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    @Implementation
    protected void animateCamera(CameraUpdate update, AMap.CancelableCallback callback) {
        animateCamera(update, 0, callback);
    }

    @Implementation
    protected void animateCamera(CameraUpdate update, long duration, AMap.CancelableCallback callback) {
        AbstractCameraUpdateMessage message = update.getCameraUpdateFactoryDelegate();
        LatLng target = camera.target;
        float zoom = camera.zoom;
        float tilt = camera.tilt;
        float bearing = camera.bearing;
        switch (message.nowType) {
            case zoomIn:
            case zoomOut:
            case zoomBy:
                zoom += message.amount;
                break;
            case zoomTo:
                zoom = message.zoom;
                break;
            case scrollBy:
                target = fromScreen(width() / 2.0 + message.xPixel, height() / 2.0 + message.yPixel);
                break;
            case newLatLngBounds:
            case newLatLngBoundsWithSize:
                LatLngBounds bounds = message.bounds;
                if (bounds == null) {
                    break;
                }
                target = new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2,
                        (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
                double spanX = Math.abs(x(bounds.northeast.longitude) - x(bounds.southwest.longitude));
                double spanY = Math.abs(y(bounds.northeast.latitude) - y(bounds.southwest.latitude));
                double room = Math.min((width() - message.paddingLeft - message.paddingRight) / Math.max(spanX, 1e-12),
                        (height() - message.paddingTop - message.paddingBottom) / Math.max(spanY, 1e-12));
                zoom = (float) (Math.log(room / 256) / Math.log(2));
                break;
            default:
                CameraPosition position = message.cameraPosition;
                if (position != null) {
                    target = position.target != null ? position.target : target;
                    zoom = Float.isNaN(position.zoom) ? zoom : position.zoom;
                    tilt = Float.isNaN(position.tilt) ? tilt : position.tilt;
                    bearing = Float.isNaN(position.bearing) ? bearing : position.bearing;
                } else if (message.geoPoint != null) {
                    // CameraUpdateFactory.changeLatLng: the target as level-20 pixels (256-pixel tiles).
                    double size = 256.0 * (1 << 20);
                    target = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * message.geoPoint.y / size)))),
                            message.geoPoint.x / size * 360 - 180);
                }
        }
        camera = new CameraPosition(target, Math.max(3, Math.min(20, zoom)), tilt, bearing);
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
            cameraListener.onCameraChangeFinish(camera);
        }
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** Meters per pixel at the camera's latitude and zoom (256-pixel Web Mercator tiles). */
    @Implementation
    protected float getScalePerPixel() {
        return (float) (40075016.686 * Math.cos(Math.toRadians(camera.target.latitude)) / (256 * Math.pow(2, camera.zoom)));
    }

    @Implementation
    protected Marker addMarker(MarkerOptions options) {
        Marker marker = reflector(AMapReflector.class, map).addMarker(options);
        markers.add(marker);
        return marker;
    }

    /** The markers added and not removed whose position is in the visible region. */
    @Implementation
    protected List<Marker> getMapScreenMarkers() {
        markers.removeIf(Marker::isRemoved);
        List<Marker> shown = new ArrayList<>();
        LatLngBounds region = getProjection().getVisibleRegion().latLngBounds;
        for (Marker marker : markers) {
            if (region.contains(marker.getPosition())) {
                shown.add(marker);
            }
        }
        return shown;
    }

    @Implementation
    protected void setOnMarkerClickListener(AMap.OnMarkerClickListener listener) {
        markerListener = listener;
    }

    @Implementation
    protected void setOnMapClickListener(AMap.OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** A tap on the map at that place, told to the app's listener as the engine does. */
    public void tap(LatLng latLng) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(latLng);
        }
    }

    /** A tap on the marker, told to the app's listener as the engine does; true when it was handled. */
    public boolean tap(Marker marker) {
        return markerListener != null && marker.isClickable() && markerListener.onMarkerClick(marker);
    }

    @ForType(AMap.class)
    interface AMapReflector {
        @Direct
        Marker addMarker(MarkerOptions options);
    }

    @Implementation
    protected Projection getProjection() {
        return new Projection(new IProjection() {
            @Override
            public LatLng fromScreenLocation(Point point) {
                return fromScreen(point.x, point.y);
            }

            @Override
            public Point toScreenLocation(LatLng latLng) {
                double scale = Math.pow(2, camera.zoom) * 256;
                return new Point((int) Math.round(width() / 2.0 + (x(latLng.longitude) - x(camera.target.longitude)) * scale),
                        (int) Math.round(height() / 2.0 + (y(latLng.latitude) - y(camera.target.latitude)) * scale));
            }

            @Override
            public PointF toMapLocation(LatLng latLng) {
                Point point = toScreenLocation(latLng);
                return new PointF(point.x, point.y);
            }

            @Override
            public VisibleRegion getVisibleRegion() {
                LatLng nearLeft = fromScreen(0, height());
                LatLng nearRight = fromScreen(width(), height());
                LatLng farLeft = fromScreen(0, 0);
                LatLng farRight = fromScreen(width(), 0);
                return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
            }

            @Override
            public float toMapLenWithWin(int pixels) {
                return pixels;
            }

            @Override
            public TileProjection fromBoundsToTile(LatLngBounds bounds, int offset, int tileSize) {
                return null;
            }

            @Override
            public LatLngBounds getMapBounds(LatLng center, float zoom) {
                return getVisibleRegion().latLngBounds;
            }

            @Override
            public AMapCameraInfo getCameraInfo() {
                return null;
            }

            @Override
            public float calculateMapZoomer(LatLng latLng, int pixels) {
                return camera.zoom;
            }
        });
    }

    @Implementation
    protected void getMapScreenShot(AMap.OnMapScreenShotListener listener) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width()), Math.max(1, height()), Bitmap.Config.ARGB_8888);
        new Handler(Looper.getMainLooper()).post(() -> listener.onMapScreenShot(bitmap, 1));
    }

    private View view() {
        try {
            return ((IAMap) ReflectionHelpers.getField(map, "mapDelegate")).getView();
        } catch (Exception e) {
            return null;
        }
    }

    private int width() {
        View view = view();
        return view == null ? 0 : view.getWidth();
    }

    private int height() {
        View view = view();
        return view == null ? 0 : view.getHeight();
    }

    /** The Web Mercator x of a longitude, 0 to 1 across the world. */
    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** The Web Mercator y of a latitude, 0 at the top of the world and 1 at the bottom. */
    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private LatLng fromScreen(double px, double py) {
        double scale = Math.pow(2, camera.zoom) * 256;
        double mx = x(camera.target.longitude) + (px - width() / 2.0) / scale;
        double my = y(camera.target.latitude) + (py - height() / 2.0) / scale;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(latitude, mx * 360 - 180);
    }
}
