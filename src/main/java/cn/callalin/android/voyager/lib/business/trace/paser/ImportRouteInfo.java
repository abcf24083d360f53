package cn.callalin.android.voyager.lib.business.trace.paser;

import java.io.Serializable;

public class ImportRouteInfo implements Serializable {

    public double startLat;
    public double startLng;
    public double endLat;
    public double endLng;

    /**
     * maxAlt and minAlt start at the ends of the double range so that the first Math.max and
     * Math.min in RouteStatsCalculator.addLocation take the first altitude.
     */
    public double maxAlt = -Double.MAX_VALUE,
            minAlt = Double.MAX_VALUE,
            alt,
            avgAlt = Double.MAX_VALUE;

    public float maxSpeed;
    public float avgSpeed;

    // 累计爬升、累计下降
    public double totalUp, totalDown, totalAlt;
    // 有效高度个数
    public long validAltCount;
    // 合计距离
    public float totalDistance;

    // 时间
    public long startTime = System.currentTimeMillis();
    /**
     * endTime and totalTime stay 0 until a second point has been added.
     */
    public long endTime;
    public long totalTime;

    // 定位点个数
    public long gpsCount;

    // 0速度的耗时
    public long speed0Duration;
}
