package cn.callalin.android.voyager.lib.business.search.presenter;

/**
 * 描述：地图区域
 */

public final class MapRegion {

    /**
     * Start and end are kept as separate corners; nothing here orders them or checks that start is
     * below end.
     */
    private double startLat, endLat;
    private double startLng, endLng;
    /**
     * The center is stored on its own, not computed from the corners, so moving the corners leaves
     * it unchanged.
     */
    private double centerLat, centerLng;

    public double getStartLat() {
        return startLat;
    }

    public void setStartLat(double startLat) {
        this.startLat = startLat;
    }

    public double getStartLng() {
        return startLng;
    }

    public void setStartLng(double startLng) {
        this.startLng = startLng;
    }

    public double getEndLat() {
        return endLat;
    }

    public void setEndLat(double endLat) {
        this.endLat = endLat;
    }

    public double getEndLng() {
        return endLng;
    }

    public void setEndLng(double endLng) {
        this.endLng = endLng;
    }

    public double getCenterLat() {
        return centerLat;
    }

    public void setCenterLat(double centerLat) {
        this.centerLat = centerLat;
    }

    public double getCenterLng() {
        return centerLng;
    }

    public void setCenterLng(double centerLng) {
        this.centerLng = centerLng;
    }
}
