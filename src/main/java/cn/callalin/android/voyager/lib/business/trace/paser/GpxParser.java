/*
 * Imports a GPX file as one recorded route. parse streams the XML once and sends metadata, trkpt
 * and wpt elements to their own readers. Each accepted track point feeds RouteStatsCalculator for
 * distance, climb and altitude range, and is appended to a text buffer through RouteTextWriter;
 * waypoints with non-numeric names are collected as text points. After parsing, TraceFileWriter
 * writes the buffer, and buildRoute assembles a VygRoute from the written path, the statistics and
 * the first and last point times, then inserts it through RouteDao. The callback gets a one-route
 * list on success, error 6 for too little point text, and error 2 when writing or inserting fails.
 */
package cn.callalin.android.voyager.lib.business.trace.paser;

import android.util.Xml;

import cn.callalin.android.core.utils.IOUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.business.route.track.RouteTextWriter;
import cn.callalin.android.voyager.lib.business.route.track.TraceFileWriter;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.login.AccountHelper;
import cn.callalin.android.voyager.lib.framework.location.LocationUtils;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo;
import cn.callalin.android.voyager.lib.util.DateUtils;

import com.amap.api.location.AMapLocation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * GPX文件解析
 */
public class GpxParser extends BaseTraceParser {
    /**
     * Starts as the file name without its last extension; a name element inside metadata replaces
     * it.
     */
    private String routeName = null;
    /**
     * Waypoint text markers gathered by parseWaypoint and attached to the route in buildRoute,
     * where their count becomes route.pointCount.
     */
    private List<VygPoint> points = new ArrayList<>();
    /**
     * Created fresh in each parse call; the path it reports after writeTrace becomes
     * route.routeTrace.
     */
    private TraceFileWriter routeTrace;
    private RouteStatsCalculator statsCalculator;
    /**
     * Counts accepted track points. The value 0 marks the first one, whose time text becomes
     * startTimeText, and the final count becomes route.gpsCount.
     */
    long pointCount = 0;
    /**
     * Time strings of the first and last accepted track points, after T and Z are replaced;
     * buildRoute parses them again to get start, end and duration.
     */
    String startTimeText = "";
    String endTimeText = "";

    @Override
    public void parse(final String filePath, final ParseCallback callback) {
        File gpxFile = new File(filePath);
        routeName = gpxFile.getName();
        // Only the last extension is removed: "my.trip.gpx" becomes "my.trip", and a name without
        // a dot is kept whole.
        if (routeName.contains(".")) {
            routeName = routeName.substring(0, routeName.lastIndexOf("."));
        }
        statsCalculator = new RouteStatsCalculator();
        routeTrace = new TraceFileWriter();
        // Collects the text of every accepted track point; it is only read after the whole file
        // has been walked.
        StringBuilder tmp = new StringBuilder();

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(gpxFile);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(fis, "utf-8");
            int type = parser.getEventType();
            // Only start tags are dispatched. Each reader consumes part of its element, and the
            // loop then continues from wherever that reader left the parser.
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if ("metadata".equals(tag)) {
                            parseMetadata(parser);
                        } else if ("trkpt".equals(tag)) {
                            parseTrackPoint(parser, tmp);
                        } else if ("wpt".equals(tag)) {
                            parseWaypoint(parser);
                        }
                        break;
                    default:
                        break;
                }
                type = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            LogUtils.error("", e.getMessage());
        } finally {
            IOUtils.closeQuietly(fis);
        }
        // This local shadows the routeTrace field, which is why the writer is reached below as
        // this.routeTrace.
        String routeTrace = tmp.toString();
        // An empty buffer splits into one empty piece, so a file without accepted track points
        // ends here with error 6.
        if (routeTrace.split(" ").length < 2) {
            if (callback != null) {
                // 轨迹点不足
                callback.onError(6);
            }
            return;
        }

        // The trace must be written before buildRoute, which reads its path. buildRoute can return
        // null (no path or insert failed), and that null is reported as a write failure.
        VygRoute route = null;
        if (this.routeTrace.writeTrace(routeTrace)) {
            route = buildRoute();
        }
        if (route != null) {
            // Success always delivers a list holding exactly this one route.
            List<VygRoute> routeList = new ArrayList<>();
            routeList.add(route);
            if (callback != null) {
                callback.onSuccess(routeList);
            }
        } else {
            if (callback != null) {
                // 轨迹写入失败
                callback.onError(2);
            }
        }
    }

    /**
     * Called with the parser on the metadata START_TAG; it walks until the matching END_TAG. tag
     * remembers the currently open child element, so only text inside a name element sets
     * routeName.
     */
    private void parseMetadata(final XmlPullParser xpp) {
        try {
            boolean end = false;
            int type = xpp.next();
            String tag = xpp.getName();

            while (!end) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        tag = xpp.getName();
                        if ("author".equals(tag)) {
                            // author is skipped whole so that a name nested inside it cannot
                            // replace the route name.
                            skipToEndTag(xpp, "author");
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if ("name".equals(tag)) {
                            String text = xpp.getText();
                            routeName = text;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Clearing tag at the child's end keeps whitespace text after </name> from
                        // overwriting routeName.
                        if (tag != null && tag.equals(xpp.getName())) {
                            tag = null;
                        }
                        break;
                    default:
                        break;
                }
                type = xpp.next();
                // The end check runs after each advance, so the loop stops on </metadata> without
                // processing it in the switch.
                if (type == XmlPullParser.END_TAG && "metadata".equals(xpp.getName())) {
                    end = true;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on a trkpt START_TAG. It reads the lat and lon attributes, then expects ele and time
     * as the next child elements in that order. A missing attribute or a bad number throws, and
     * the exception is logged and the point dropped. A point that fails the coordinate check is
     * skipped without being counted.
     */
    private void parseTrackPoint(final XmlPullParser xpp, StringBuilder sb) {
        String lat = xpp.getAttributeValue("", "lat");
        String lon = xpp.getAttributeValue("", "lon");
        try {
            double latitude = Double.parseDouble(lat);
            double longitude = Double.parseDouble(lon);
            if (!LocationUtils.isValidCoordinate(longitude, latitude)) {
                return;
            }
            // Skips one whitespace TEXT event between tags so the next check sees the child's
            // START_TAG.
            int type = xpp.next();
            if (type == XmlPullParser.TEXT) {
                type = xpp.next();
            }
            double altitude = 0;
            if (type == XmlPullParser.START_TAG && "ele".equals(xpp.getName())) {
                String ele = xpp.nextText();
                altitude = Double.parseDouble(ele);
            }
            // After nextText the parser is on </ele>, so this advance moves toward the time
            // element.
            type = xpp.next();
            if (type == XmlPullParser.TEXT) {
                type = xpp.next();
            }
            String timeText = "";
            long saveTime = 0;
            if (type == XmlPullParser.START_TAG && "time".equals(xpp.getName())) {
                timeText = xpp.nextText();
                if (StringUtils.isNotEmpty(timeText)) {
                    // 去掉 ISO 时间中的 T 和 Z
                    timeText = timeText.replace("T", " ").replace("Z", "");
                }
            }

            // The first accepted point fixes the start time. The end time is overwritten by every
            // point, including with an empty string when a point has no time.
            if (pointCount == 0) {
                startTimeText = timeText;
            }
            endTimeText = timeText;
            if (StringUtils.isNotEmpty(timeText)) {
                // Divided by 1000 so the point text carries seconds; parseWaypoint keeps the full
                // parseDate value.
                saveTime = DateUtils.parseDate(timeText, "yyyy-MM-dd HH:mm:ss") / 1000;
            }
            // Only latitude, longitude and altitude are set because the calculator is used for
            // distance and altitude only; buildRoute takes times from the text fields.
            AMapLocation loc = new AMapLocation("");
            loc.setLatitude(latitude);
            loc.setLongitude(longitude);
            loc.setAltitude(altitude);
            statsCalculator.addLocation(loc);
            pointCount++;
            RouteTextWriter.appendPoint(sb, longitude, latitude, altitude, saveTime, 0, 0);
        } catch (Exception e) {
            LogUtils.error("", e.getMessage());
        }
    }

    /**
     * Called on a wpt START_TAG. It expects ele, time and name as the next child elements in that
     * order, skipping single whitespace texts between them. Unlike track points, coordinates are
     * not range-checked here, and any exception drops the waypoint.
     */
    private void parseWaypoint(final XmlPullParser xpp) {
        String lat = xpp.getAttributeValue("", "lat");
        String lon = xpp.getAttributeValue("", "lon");
        String description = "";
        try {
            double latitude = Double.parseDouble(lat);
            double longitude = Double.parseDouble(lon);
            int type = xpp.next();
            if (type == XmlPullParser.TEXT) {
                type = xpp.next();
            }
            double altitude = 0;
            if (type == XmlPullParser.START_TAG && "ele".equals(xpp.getName())) {
                String ele = xpp.nextText();
                altitude = Double.parseDouble(ele);
            }

            type = xpp.next();
            if (type == XmlPullParser.TEXT) {
                type = xpp.next();
            }
            String timeText = "";
            long saveTime = 0;
            if (type == XmlPullParser.START_TAG && "time".equals(xpp.getName())) {
                timeText = xpp.nextText();
                if (StringUtils.isNotEmpty(timeText)) {
                    // 去掉 ISO 时间中的 T 和 Z
                    timeText = timeText.replace("T", " ").replace("Z", "");
                }
            }
            if (StringUtils.isNotEmpty(timeText)) {
                saveTime = DateUtils.parseDate(timeText, "yyyy-MM-dd HH:mm:ss");
            }

            type = xpp.next();
            if (type == XmlPullParser.TEXT) {
                type = xpp.next();
            }
            if (type == XmlPullParser.START_TAG && "name".equals(xpp.getName())) {
                description = xpp.nextText();
            }

            if (StringUtils.isNotEmpty(description)) {
                // Names that parse as an int, such as "12" or "-3", are discarded. Names such as
                // "A12" or "12.5" become text points.
                boolean isNumeric = false;
                try {
                    Integer.parseInt(description);
                    isNumeric = true;
                } catch (Exception e) {
                    // ignore
                }

                if (!isNumeric) {
                    VygPoint p = new VygPoint();
                    p.description = description;
                    p.lat = latitude;
                    p.lng = longitude;
                    p.alt = altitude;
                    p.saveTime = saveTime;
                    p.style = VygPoint.TYPE_TEXT;
                    points.add(p);
                }
            }
        } catch (Exception e) {
            LogUtils.error("", e.getMessage());
        }
    }

    /**
     * Returns null when the writer has no path or the database insert does not return a positive
     * id, and parse reports both as error 2.
     */
    private VygRoute buildRoute() {
        if (StringUtils.isEmpty(routeTrace.getTracePath())) {
            return null;
        }
        VygRoute route = new VygRoute();
        route.title = routeName;
        route.createTime = System.currentTimeMillis();
        route.routeTrace = routeTrace.getTracePath();

        // The casts truncate, so a total of 1234.9 is stored as 1234.
        route.distance = (long) statsCalculator.getInfo().totalDistance;
        route.accClimb = (long) statsCalculator.getInfo().totalUp;
        route.accDescend = (long) statsCalculator.getInfo().totalDown;
        route.gpsCount = pointCount;
        route.startTime = DateUtils.parseDate(startTimeText, "yyyy-MM-dd HH:mm:ss");
        route.endTime = DateUtils.parseDate(endTimeText, "yyyy-MM-dd HH:mm:ss");
        // The start and end values come from parseDate and are divided by 1000 to give seconds.
        route.duration = (route.endTime - route.startTime) /1000;
        // Record and move time both take the full span between the first and last point; no pauses
        // are subtracted.
        route.recordTime = route.duration;
        route.moveTime = route.duration;
        route.maxAlt = statsCalculator.getInfo().maxAlt;
        route.minAlt = statsCalculator.getInfo().minAlt;
        route.startLat = statsCalculator.getInfo().startLat;
        route.startLng = statsCalculator.getInfo().startLng;
        route.endLat = statsCalculator.getInfo().endLat;
        route.endLng = statsCalculator.getInfo().endLng;
        // avgSpeed is left at its default when the duration is not positive. Example: distance
        // 3600 and duration 1200 give 3 × 3.6 = 10.8.
        if (route.duration > 0) {
            route.avgSpeed = (float) route.distance / route.duration * 3.6f;
        }
        route.routeVersion = VygRoute.ROUTE_VERSION_1;
        route.points = points;
        // pointCount counts waypoint markers, while gpsCount above counts track points.
        route.pointCount = points.size();
        route.open = true;
        route.type = VygRoute.TYPE_RECORD;
        route.sourceType = VygRoute.SOURCE_TYPE_IMPORT;
        route.updateTime = System.currentTimeMillis();
        route.isCurrentDevice = true;
        // The user block is attached only for a logged-in account and is otherwise left unset.
        if (AccountHelper.isLoggedIn()) {
            VygUserInfo userInfo = new VygUserInfo();
            route.user = userInfo;
            userInfo.uid = AccountHelper.getCurrentUser().getCallalinId();
            userInfo.nickName = AccountHelper.getCurrentUser().getNickname();
            userInfo.avatar = AccountHelper.getCurrentUser().getAvatar();
        }
        // 写入数据库
        long routeId = RouteDao.getInstance().insertRoute(route);
        if (routeId > 0) {
            return route;
        }
        return null;
    }

}
