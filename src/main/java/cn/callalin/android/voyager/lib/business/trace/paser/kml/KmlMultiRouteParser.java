/*
 * Imports a KML file as routes and points. The XML is pulled once, and each Placemark element is
 * read into a Placemark record. The records are then split into standalone points (Point
 * coordinates) and tracks (LineString, MultiGeometry or gx:Track/gx:MultiTrack data). Each track
 * is written to its own trace file through TraceFileWriter while a RouteStatsCalculator gathers
 * its statistics, and addRoute combines both into a VygRoute. The setters are read during parse,
 * and the lists are not cleared beforehand, so a second parse on one instance adds to the first
 * one's results.
 */
package cn.callalin.android.voyager.lib.business.trace.paser.kml;

import android.util.Xml;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.FileUtils2;
import cn.callalin.android.core.utils.IOUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel;
import cn.callalin.android.voyager.lib.business.route.track.RouteTextWriter;
import cn.callalin.android.voyager.lib.business.route.track.RouteUtils;
import cn.callalin.android.voyager.lib.business.route.track.TraceFileWriter;
import cn.callalin.android.voyager.lib.business.trace.paser.BaseTraceParser;
import cn.callalin.android.voyager.lib.business.trace.paser.RouteStatsCalculator;
import cn.callalin.android.voyager.lib.business.trace.paser.TraceParser;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.location.LocationUtils;
import cn.callalin.android.voyager.lib.framework.login.AccountHelper;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo;
import cn.callalin.android.voyager.lib.framework.route.GeoHashUtil;
import cn.callalin.android.voyager.lib.framework.route.MapUtilsKt;
import cn.callalin.android.voyager.lib.util.DateUtils;

import com.amap.api.location.AMapLocation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class KmlMultiRouteParser extends BaseTraceParser {
    /**
     * Base name of the imported file without its last extension, e.g. "walk.day1.kml" gives
     * "walk.day1". It stays null when the path has no name, and mergeRoutes uses it as the merged
     * route's title.
     */
    private String fileName;
    private String prefix;
    /**
     * When true, a non-empty prefix is joined to each route name as "prefix-name"; see
     * buildRouteTitle.
     */
    private boolean datePrefix;
    /**
     * While set, only placemarks whose name appears in filterNames are kept; matched names are
     * removed from that list as they are used.
     */
    private boolean filterEnabled;
    /**
     * When true, addRoute only lists routes instead of inserting them, and parse ends with
     * mergeRoutes rather than assignPointsToRoutes.
     */
    private boolean memoryOnly = false;
    private List<String> filterNames;
    private List<VygRoute> routes = new ArrayList<>();
    /**
     * Geohash sets built by assignPointsToRoutes, appended in the same order as routes so the
     * indexes line up.
     */
    private List<Set<String>> routePointSets = new ArrayList<>();
    /**
     * Standalone points from Point placemarks, capped at 500 by addPoint.
     */
    private List<VygPoint> points = new ArrayList<>();
    /**
     * Placemarks in document order, possibly narrowed by the name filter.
     */
    private List<Placemark> placemarks = new ArrayList<>();

    /**
     * Only records the file name here; parse opens its own path argument separately.
     */
    public KmlMultiRouteParser(String filePath) {
        String name = new File(filePath).getName();

        // A path with an empty last segment leaves fileName null, and mergeRoutes then builds a
        // title with buildRouteTitle instead.
        if (!StringUtils.isNotEmpty(name)) {
            return;
        }

        if (name.contains(".")) {
            this.fileName = name.substring(0, name.lastIndexOf("."));
        } else {
            this.fileName = name;
        }
    }

    public void setMemoryOnly(boolean memoryOnly) {
        this.memoryOnly = memoryOnly;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setDatePrefix(boolean datePrefix) {
        this.datePrefix = datePrefix;
    }

    /**
     * Runs the whole import: pulls every Placemark into placemarks, converts them with
     * collectPlacemarks, then either merges the routes or attaches the points, reporting through
     * callback, which may be null. A read or XML error reports onError(2) and returns before any
     * route is built.
     */
    @Override
    public void parse(String filePath, TraceParser.ParseCallback callback) {
        File file = new File(filePath);
        FileInputStream fileInputStream = null;
        try {
            //创建XmlPull解析器
            //初始化XmlPull解析器
            fileInputStream = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            // With an explicit encoding the stream is decoded as UTF-8, whatever encoding the XML
            // declaration names.
            parser.setInput(fileInputStream, "utf-8");

            //获取解析的事件类型
            int eventType = parser.getEventType();

            //判断当前事件类型是否为文档结束事件
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        //判断当前标签是否为需要的标签
                        String tagName = parser.getName();
                        if ("Placemark".equals(tagName)) {
                            // readPlacemark consumes events up to the matching </Placemark>, so
                            // the next parser.next() resumes after this placemark, and its child
                            // tags never reach this loop.
                            Placemark placemark = readPlacemark(parser);
                            if (filterEnabled) {
                                //地点名字过滤
                                if (filterNames.contains(placemark.name)) {
                                    placemarks.add(placemark);
                                    filterNames.remove(placemark.name);
                                }
                            } else {
                                placemarks.add(placemark);
                            }
                        }
                    }
                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(2);
            }
            return;
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(2);
            }
            return;
        } finally {
            // Runs on the success and both error paths; everything after this works only on the
            // collected placemarks.
            IOUtils.closeQuietly(fileInputStream);
        }

        //收集坐标点和轨迹
        collectPlacemarks();

        // In memory-only mode all the points go to the one route that merges the parsed
        // routes. Otherwise each route was already inserted by addRoute, and points are then
        // spread across the routes.
        if (memoryOnly) {
            mergeRoutes(callback);
        } else {
            //分配路线和点的关系
            assignPointsToRoutes();
            // Reported even when routes is empty, e.g. for a file holding only Point placemarks,
            // where assignPointsToRoutes returns early.
            if (callback != null) {
                callback.onSuccess(routes);
            }
        }
    }

    /**
     * Called with the parser on <TimeStamp>. Returns the text of its <when> child and leaves the
     * parser on </TimeStamp>, or returns null on a parse error or if the document ends first.
     */
    private String readTimeStamp(XmlPullParser parser) {
        String time = null;
        try {
            String text;
            String tagName = null;
            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        break;
                    case XmlPullParser.TEXT:
                        if ("when".equals(tagName)) {
                            text = parser.getText();
                            time = text;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTagName = parser.getName();
                        if ("TimeStamp".equals(endTagName)) {
                            return time;
                        }
                        // Clearing tagName on every end tag keeps the whitespace text between
                        // elements from overwriting the value just read.
                        tagName = null;
                        break;
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            LogUtils.error("", e.getMessage());
        }
        // 未读到结束标签时返回null
        return null;
    }

    /**
     * Same scan as readTimeStamp, bounded by </Point>. Returns the <coordinates> text, e.g.
     * "10.5,20.25,50", which readPlacemark stores in styleUrl for addPoint to split.
     */
    private String readPointCoordinates(XmlPullParser parser) {
        String result = null;
        try {
            String text;
            String tagName = null;
            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        break;
                    case XmlPullParser.TEXT:
                        if ("coordinates".equals(tagName)) {
                            text = parser.getText();
                            result = text;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTagName = parser.getName();
                        if ("Point".equals(endTagName)) {
                            return result;
                        }
                        tagName = null;
                        break;
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            LogUtils.error("", e.getMessage());
        }
        // 未读到结束标签时返回null
        return null;
    }

    /**
     * Advances one event and returns getText for it, so it expects the element's text to follow
     * its start tag directly. The parser is left on that text event, and readPlacemark's next call
     * then sees </name>, which it ignores.
     */
    private String readElementText(XmlPullParser parser) {
        String name = null;
        try {
            parser.next();
            name = parser.getText();
        } catch (Exception e) {
            LogUtils.error("", e.getMessage());
        }
        return name;
    }

    /**
     * Joins the <coordinates> text of every geometry inside a MultiGeometry, each followed by a
     * space. For example, blocks "1,2,0 3,4,0" and "5,6,0" give "1,2,0 3,4,0 5,6,0 ", so
     * parseCoordinateString treats them as one track. Returns "" if no coordinates come before
     * </MultiGeometry>, and null on an error or at document end.
     */
    private String readMultiGeometryCoordinates(XmlPullParser parser) {
        String result = "";
        try {
            String text;
            String tagName = null;
            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        break;
                    case XmlPullParser.TEXT:
                        if ("coordinates".equals(tagName)) {
                            text = parser.getText();
                            result += text + " ";
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTagName = parser.getName();
                        if ("MultiGeometry".equals(endTagName)) {
                            return result;
                        }
                        tagName = null;
                        break;
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            LogUtils.error("", e.getMessage());
        }
        // 未读到结束标签时返回null
        return null;
    }

    /**
     * Bounded by </LineString>; if several <coordinates> texts occur, the last one read is
     * returned.
     */
    private String readLineStringCoordinates(XmlPullParser parser) {
        String result = null;
        try {
            String text;
            String tagName = null;
            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        break;
                    case XmlPullParser.TEXT:
                        if ("coordinates".equals(tagName)) {
                            text = parser.getText();
                            result = text;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTagName = parser.getName();
                        if ("LineString".equals(endTagName)) {
                            return result;
                        }
                        tagName = null;
                        break;
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            LogUtils.error("", e.getMessage());
        }
        // 未读到结束标签时返回null
        return null;
    }

    /**
     * Fills placemark.coordinates with each gx:coord text and placemark.tracks with each when
     * text, in document order, so parseGxCoordinates can pair them by index. Both lists are
     * recreated here, so a second Track in the same placemark replaces the first.
     */
    private void readTrack(XmlPullParser parser, Placemark placemark) {
        try {
            placemark.coordinates = new ArrayList<>();
            placemark.tracks = new ArrayList<>();
            String text;
            String tagName = null;
            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        break;
                    case XmlPullParser.TEXT:
                        if ("gx:coord".equals(tagName) || "coord".equals(tagName)) {
                            text = parser.getText();
                            placemark.coordinates.add(text);
                        } else if ("when".equals(tagName)) {
                            text = parser.getText();
                            placemark.tracks.add(text);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTagName = parser.getName();
                        if ("gx:Track".equals(endTagName) || "Track".equals(endTagName)) {
                            return;
                        }
                        tagName = null;
                        break;
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            LogUtils.error("", e.getMessage());
        }
    }

    /**
     * Works like readTrack but runs to </gx:MultiTrack>, so the coords and whens of every nested
     * track land in one pair of lists and become a single route.
     */
    private void readMultiTrack(XmlPullParser parser, Placemark placemark) {
        try {
            placemark.coordinates = new ArrayList<>();
            placemark.tracks = new ArrayList<>();
            String text;
            String tagName = null;
            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        break;
                    case XmlPullParser.TEXT:
                        if ("gx:coord".equals(tagName) || "coord".equals(tagName)) {
                            text = parser.getText();
                            placemark.coordinates.add(text);
                        } else if ("when".equals(tagName)) {
                            text = parser.getText();
                            placemark.tracks.add(text);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTagName = parser.getName();
                        if ("gx:MultiTrack".equals(endTagName) || "MultiTrack".equals(endTagName)) {
                            return;
                        }
                        tagName = null;
                        break;
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            LogUtils.error("", e.getMessage());
        }
    }

    /**
     * Reads one placemark from its start tag to </Placemark>, handing each known child to a reader
     * that consumes through that child's end tag. LineString and MultiGeometry text go to
     * description, where a later one overwrites an earlier one. Point text goes to styleUrl,
     * TimeStamp to extendedData, and track data to coordinates and tracks. Returns null only when
     * the parser is not on a Placemark start tag.
     */
    private Placemark readPlacemark(XmlPullParser parser) {
        String tagName = parser.getName();
        if ("Placemark".equals(tagName)) {
            Placemark placemark = new Placemark();
            boolean finishRead = false;
            while (!finishRead) {
                try {
                    int eventType = parser.next();
                    switch (eventType) {
                        case XmlPullParser.END_DOCUMENT:
                            finishRead = true;
                            break;
                        case XmlPullParser.START_TAG:
                            tagName = parser.getName();
                            if ("name".equals(tagName)) {
                                placemark.name = readElementText(parser);
                            } else if ("LineString".equals(tagName)) {
                                placemark.description = readLineStringCoordinates(parser);
                            } else if ("gx:Track".equals(tagName) || "Track".equals(tagName)) {
                                readTrack(parser, placemark);
                            } else if ("MultiGeometry".equals(tagName)) {
                                placemark.description = readMultiGeometryCoordinates(parser);
                            } else if ("gx:MultiTrack".equals(tagName) || "MultiTrack".equals(tagName)) {
                                readMultiTrack(parser, placemark);
                            } else if ("TimeStamp".equals(tagName)) {
                                placemark.extendedData = readTimeStamp(parser);
                            } else if ("Point".equals(tagName)) {
                                placemark.styleUrl = readPointCoordinates(parser);
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            String endTagName = parser.getName();
                            if ("Placemark".equals(endTagName)) {
                                finishRead = true;
                            }
                            break;
                    }
                } catch (Exception e) {
                    LogUtils.error("", e.getMessage());
                    break;
                }
            }
            return placemark;
        }
        return null;
    }

    /**
     * Chooses a title from the placemark name regi. With datePrefix and a non-empty prefix, the
     * result is "prefix-regi", e.g. "Trip" and "Day1" give "Trip-Day1". Otherwise a non-empty regi
     * is kept as is. An empty regi falls back to prefix when datePrefix is off, or to the current
     * day formatted yyyyMMdd when no prefix applies.
     */
    private String buildRouteTitle(String regi) {
        String title = regi;
        if (datePrefix) {
            if (StringUtils.isNotEmpty(prefix)) {
                title = prefix + "-" + regi;
            } else if (!StringUtils.isNotEmpty(regi)) {
                title = DateUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd");
            }
        } else {
            if (!StringUtils.isNotEmpty(regi)) {
                if (StringUtils.isNotEmpty(prefix)) {
                    title = prefix;
                } else {
                    title = DateUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd");
                }
            }
        }

        return title;
    }

    /**
     * Turns one written track into a VygRoute, taking statistics from calculator and the file path
     * from writer. In memory-only mode the route is only listed. Otherwise it is inserted and
     * listed only when insertRoute returns a positive id, so a failed insert drops the route from
     * the import.
     */
    private void addRoute(String regi, TraceFileWriter writer, RouteStatsCalculator calculator) {
        LogUtils.error("KMLMultiRouteParse", "addVygRoute");
        VygRoute routeModel = new VygRoute();
        routeModel.title = buildRouteTitle(regi);
        routeModel.routeTrace = writer.getTracePath();
        routeModel.isCurrentDevice = true;
        // The long casts truncate the calculator's totals, e.g. 1234.9 becomes 1234.
        routeModel.distance = (long) calculator.getInfo().totalDistance;
        routeModel.accClimb = (long) calculator.getInfo().totalUp;
        routeModel.accDescend = (long) calculator.getInfo().totalDown;
        routeModel.gpsCount = calculator.getInfo().gpsCount;
        routeModel.startTime = calculator.getInfo().startTime;
        routeModel.endTime = calculator.getInfo().endTime;
        routeModel.createTime = System.currentTimeMillis();
        // Dividing by 1000 turns millisecond start and end times into seconds; record time and
        // move time reuse the same value.
        routeModel.duration = (routeModel.endTime - routeModel.startTime) / 1000;
        routeModel.recordTime = routeModel.duration;
        routeModel.moveTime = routeModel.duration;
        routeModel.maxAlt = calculator.getInfo().maxAlt;
        routeModel.minAlt = calculator.getInfo().minAlt;
        routeModel.startLat = calculator.getInfo().startLat;
        routeModel.startLng = calculator.getInfo().startLng;
        routeModel.endLat = calculator.getInfo().endLat;
        routeModel.endLng = calculator.getInfo().endLng;
        routeModel.routeVersion = VygRoute.ROUTE_VERSION_1;
        if (routeModel.duration > 0) {
            // Distance per second times 3.6: 3600 over 1200 s gives 3 per second, i.e. 10.8, which
            // is km/h when distance is in metres. A zero or negative duration leaves avgSpeed
            // unset.
            routeModel.avgSpeed = routeModel.distance / (float) routeModel.duration * 3.6f;
        }
        routeModel.type = VygRoute.TYPE_RECORD;
        routeModel.open = true;
        routeModel.sourceType = VygRoute.SOURCE_TYPE_IMPORT;
        routeModel.updateTime = System.currentTimeMillis();
        // The signed-in account, if any, is copied onto the route as its user.
        if (AccountHelper.isLoggedIn()) {
            routeModel.user = new VygUserInfo();
            routeModel.user.uid = AccountHelper.getCurrentUser().getCallalinId();
            routeModel.user.nickName = AccountHelper.getCurrentUser().getNickname();
            routeModel.user.avatar = AccountHelper.getCurrentUser().getAvatar();
        }

        if (memoryOnly) {
            routes.add(routeModel);
        } else {
            long affectedId = RouteDao.getInstance().insertRoute(routeModel);
            if (affectedId > 0) {
                routes.add(routeModel);
            }
        }
    }

    /**
     * Parses a Point's "lon,lat[,alt]" text into a VygPoint labelled with name, and ignores any
     * call after 500 points are stored. A number that fails to parse leaves itself and every later
     * field at 0, e.g. "10.5,x" keeps longitude 10.5 and latitude 0. The point is then kept only
     * if LocationUtils.isValidCoordinate accepts the pair.
     */
    private void addPoint(String name, String styleUrl) {
        if (points.size() >= 500) {
            return;
        }
        LogUtils.error("KMLMultiRouteParse", "addVygPoint");
        if (StringUtils.isEmpty(styleUrl)) {
            return;
        }

        String[] split = styleUrl.split(",");
        double longitude = 0;
        double latitude = 0;
        double altitude = 0;
        if (split != null && split.length >= 2) {
            try {
                longitude = Double.parseDouble(split[0]);
                latitude = Double.parseDouble(split[1]);
                if (split.length >= 3) {
                    altitude = Double.parseDouble(split[2]);
                }
            } catch (Exception e) {
                // 解析失败时保留已解析出的值
            }
        }
        if (!LocationUtils.isValidCoordinate(longitude, latitude)) {
            return;
        }
        VygPoint pointsModel = new VygPoint();
        pointsModel.description = name;
        pointsModel.lat = latitude;
        pointsModel.lng = longitude;
        pointsModel.alt = altitude;
        pointsModel.style = VygPoint.TYPE_TEXT;
        points.add(pointsModel);
    }

    /**
     * Sorts each placemark by which field its reader filled, checked in this priority: styleUrl
     * (Point) makes a point, description (LineString/MultiGeometry) makes a route, and coordinates
     * (gx:Track) makes a route with timestamps. Each route gets its own TraceFileWriter and
     * RouteStatsCalculator. The callback passes each point that RouteTextWriter accepts to the
     * calculator, so the statistics cover exactly the points written to the file.
     */
    private void collectPlacemarks() {
        for (int i = 0;i<placemarks.size();i++) {
            if (StringUtils.isNotEmpty(placemarks.get(i).styleUrl)) {
                String name = placemarks.get(i).name;

                if (StringUtils.isNotEmpty(name)) {
                    try {
                        // parseInt accepts only names that fit an int, e.g. "12" or "-3"; "12a" or
                        // "99999999999" throws, and such names go on as ordinary points.
                        Integer.parseInt(name);
                        //名称为纯数字的点忽略
                        continue;
                    } catch (Exception e) {
                        //非数字名称，按普通点处理
                    }
                }
                // A point with an empty name is dropped too.
                if (StringUtils.isNotEmpty(placemarks.get(i).name)) {
                    addPoint(placemarks.get(i).name, placemarks.get(i).styleUrl);
                }
            } else if (StringUtils.isNotEmpty(placemarks.get(i).description)) {
                TraceFileWriter writer = new TraceFileWriter();
                final RouteStatsCalculator calculator = new RouteStatsCalculator();
                String content = parseCoordinateString(placemarks.get(i).description, new TraceFileWriter.LocationCallback() {
                    @Override
                    public void onLocation(AMapLocation location) {
                        calculator.addLocation(location);
                    }
                });
                // The trace text must split on spaces into at least two pieces, and writeTrace
                // must succeed, before a route is created; otherwise this placemark yields
                // nothing.
                if (StringUtils.isNotEmpty(content) && content.split(" ").length >= 2) {
                    if (writer.writeTrace(content)) {
                        addRoute(placemarks.get(i).name, writer, calculator);
                    }
                }
            } else if (CollectionUtils.isNotEmpty(placemarks.get(i).coordinates)) {
                TraceFileWriter writer = new TraceFileWriter();
                final RouteStatsCalculator calculator = new RouteStatsCalculator();
                String content = parseGxCoordinates(placemarks.get(i).coordinates, placemarks.get(i).tracks, new TraceFileWriter.LocationCallback() {
                    @Override
                    public void onLocation(AMapLocation location) {
                        calculator.addLocation(location);
                    }
                });
                if (StringUtils.isNotEmpty(content) && content.split(" ").length >= 2) {
                    if (writer.writeTrace(content)) {
                            addRoute(placemarks.get(i).name, writer, calculator);
                    }
                }
            }
        }
    }

    /**
     * With one route, that route gets every point. With several, each route's loaded track points
     * are reduced to a set of 6-character geohashes, and a point is added to each route whose set
     * contains the point's own geohash, so a point may land on several routes or on none. Routes
     * are then saved with their points unless memoryOnly is set.
     */
    private void assignPointsToRoutes() {
        if (CollectionUtils.isEmpty(routes) || CollectionUtils.isEmpty(points)) {
            return;
        }

        // 如果只有一条路线，则直接将点关联上去
        if (routes.size() == 1) {
            routes.get(0).points = points;
            routes.get(0).pointCount = points.size();
            if (!memoryOnly) {
                RouteDao.getInstance().updateRouteWithPoints(routes.get(0));
            }
        } else {
            // 计算每条路线轨迹点的geohash集合，与路线一一对应
            for (int i = 0; i < routes.size(); i++) {
                VygRoute route = routes.get(i);
                Set<String> geoSet = new HashSet<>();
                List<VygLatLng> gpsPoints = RouteUtils.loadTrackPath(route.routeVersion, route.routeTrace).getGpsPoints();
                if (!CollectionUtils.isEmpty(gpsPoints)) {
                    for (VygLatLng vygLatLng : gpsPoints) {
                        // Precision 6 makes cells of about 1.2 km by 0.6 km, so a point matches a
                        // route only when the route passes through the point's own cell, not one
                        // just across a cell edge.
                        geoSet.add(GeoHashUtil.encode(vygLatLng.lat, vygLatLng.lng, 6));
                    }
                }
                routePointSets.add(geoSet);
            }

            // 遍历点，并将其放到相应的位置
            for (int i = 0; i < points.size(); i++) {
                String geoCode = GeoHashUtil.encode(points.get(i).lat, points.get(i).lng, 6);
                if (StringUtils.isEmpty(geoCode)) {
                    continue;
                }
                // Index j means the same route in routePointSets and routes, because the sets were
                // appended in route order above.
                for (int j = 0; j < routePointSets.size(); j++) {
                    if (routePointSets.get(j).contains(geoCode)) {
                        if (routes.get(j).points == null) {
                            routes.get(j).points = new ArrayList<>();
                        }
                        routes.get(j).points.add(points.get(i));
                        routes.get(j).pointCount = routes.get(j).points.size();
                    }
                }
            }
            if (!memoryOnly) {
                for (int i = 0; i < routes.size(); i++) {
                    RouteDao.getInstance().updateRouteWithPoints(routes.get(i));
                }
            }
        }
    }

    /**
     * Converts KML "lon,lat,alt" tuples into RouteTextWriter text, with every time written as 0.
     * Tuples are split on spaces if the string has any, else on newlines. A tuple needs all three
     * numbers, e.g. "10.5,20.25,50", so two-value tuples are skipped. Only tuples that appendPoint
     * accepts are passed to callback.
     */
    private String parseCoordinateString(String coordinates, TraceFileWriter.LocationCallback callback) {
        String[] split = null;
        if (coordinates.contains(" ")) {
            split = coordinates.split(" ");
        } else if (coordinates.contains("\n")) {
            split = coordinates.split("\n");
        } else {
            split = coordinates.split(" ");
        }
        StringBuilder builder = new StringBuilder();
        if (split != null && split.length > 0) {
            for (int i = 0; i < split.length; i++) {
                String[] data = split[i].split(",");
                if (data != null && data.length >= 3) {
                    try {
                        double lon = Double.parseDouble(data[0]);
                        double lat = Double.parseDouble(data[1]);
                        double alt = Double.parseDouble(data[2]);
                        boolean result = RouteTextWriter.appendPoint(builder, lon, lat, alt, 0, 0, 0);
                        if (result) {
                            AMapLocation location = new AMapLocation("");
                            location.setLatitude(lat);
                            location.setLongitude(lon);
                            location.setAltitude(alt);
                            if (callback != null) {
                                callback.onLocation(location);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.error("KMLMultiRouteParse", "某一个点解析失败，只丢弃这一个点");
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * Converts gx:coord texts, which separate lon, lat and alt with spaces, into RouteTextWriter
     * text. Entries that are empty, or whose longitude or latitude fails to parse, are skipped,
     * and a bad altitude stays 0.
     */
    private String parseGxCoordinates(List<String> coordinates, List<String> tracks, TraceFileWriter.LocationCallback callback) {

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < coordinates.size(); i++) {
            double lon = 0;
            double lat = 0;
            double alt = 0;
            long time = 0;
            if (StringUtils.isEmpty(coordinates.get(i))) {
                continue;
            }
            String[] data = coordinates.get(i).split(" ");
            if (data != null) {
                if (data.length >= 2) {
                    try {
                        lon = Double.parseDouble(data[0]);
                        lat = Double.parseDouble(data[1]);
                    } catch (Exception e) {
                        LogUtils.warn("", e.getMessage());
                        continue;
                    }
                }
                if (data.length >= 3) {
                    try {
                        alt = Double.parseDouble(data[2]);
                    } catch (Exception e) {
                        LogUtils.warn("", e.getMessage());
                    }
                }
            }
            // Times are paired with coords purely by position, and an entry beyond the end of
            // tracks gets time 0.
            if (CollectionUtils.isNotEmpty(tracks) && i < tracks.size()) {
                // Dropping T and Z turns a value shaped like "yyyy-MM-ddTHH:mm:ssZ" into the
                // "yyyy-MM-dd HH:mm:ss" pattern. The parsed milliseconds are stored as seconds in
                // the trace and multiplied back to milliseconds for the location.
                String date = tracks.get(i).replace("T", " ").replace("Z", "");
                if (StringUtils.isNotEmpty(date)) {
                    time = DateUtils.parseDate(date, "yyyy-MM-dd HH:mm:ss") / 1000;
                }
            }
            boolean result = RouteTextWriter.appendPoint(builder, lon, lat, alt, time, 0, 0);
            if (result) {
                AMapLocation location = new AMapLocation("");
                location.setLatitude(lat);
                location.setLongitude(lon);
                location.setAltitude(alt);
                location.setTime(time * 1000);
                if (callback != null) {
                    callback.onLocation(location);
                }
            }
        }
        return builder.toString();
    }

    /**
     * Finishes memory-only imports. No route reports onError(4). A single route gets all points
     * and is reported as is. Several routes are combined into one new route, which is inserted; on
     * success the routes list is replaced by that route before onSuccess.
     */
    private void mergeRoutes(TraceParser.ParseCallback callback) {
        int size = routes.size();
        if (size == 0) {
            if (callback != null) {
                callback.onError(4);
            }
        } else if (size == 1) {
            routes.get(0).points = points;
            routes.get(0).pointCount = points.size();
            if (callback != null) {
                callback.onSuccess(routes);
            }
        } else {
            VygRoute routeModel = new VygRoute();
            routeModel.points = new ArrayList<>();
            // The file name is preferred as the title; buildRouteTitle is used only when it is
            // empty, and then falls back to prefix or the current day.
            if (StringUtils.isNotEmpty(fileName)) {
                routeModel.title = fileName;
            } else {
                routeModel.title = buildRouteTitle(fileName);
            }
            routeModel.open = true;
            routeModel.type = VygRoute.TYPE_RECORD;
            routeModel.sourceType = VygRoute.SOURCE_TYPE_IMPORT;
            routeModel.updateTime = System.currentTimeMillis();
            routeModel.routeVersion = VygRoute.ROUTE_VERSION_1;
            routeModel.points = points;
            if (AccountHelper.isLoggedIn()) {
                routeModel.user = new VygUserInfo();
                routeModel.user.uid = AccountHelper.getCurrentUser().getCallalinId();
                routeModel.user.nickName = AccountHelper.getCurrentUser().getNickname();
                routeModel.user.avatar = AccountHelper.getCurrentUser().getAvatar();
            }
            routeModel.isCurrentDevice = true;
            routeModel.createTime = System.currentTimeMillis();

            int currentIndex = 0;
            // Routes are in document order. Totals are summed, the start time comes from the first
            // route and the end time from the last. The first route seeds the altitude extremes,
            // so the new route's initial values never take part in the comparison.
            for (VygRoute router : routes) {

                routeModel.distance += router.distance;
                routeModel.accClimb += router.accClimb;
                routeModel.accDescend += router.accDescend;
                routeModel.gpsCount += router.gpsCount;
                if (currentIndex == 0) {
                    routeModel.startTime = router.startTime;
                }
                if (currentIndex == size - 1) {
                    routeModel.endTime = router.endTime;
                }
                if (currentIndex == 0 || router.maxAlt > routeModel.maxAlt) {
                    routeModel.maxAlt = router.maxAlt;
                }
                if (currentIndex == 0 || router.minAlt < routeModel.minAlt) {
                    routeModel.minAlt = router.minAlt;
                }
                currentIndex++;
            }
            // Duration runs from the first route's start to the last route's end, so gaps between
            // tracks count as time; avgSpeed uses the same 3.6 factor as addRoute.
            routeModel.duration = (routeModel.endTime - routeModel.startTime) / 1000;
            routeModel.recordTime = routeModel.duration;
            routeModel.moveTime = routeModel.duration;
            if (routeModel.duration > 0) {
                routeModel.avgSpeed = routeModel.distance / (float) routeModel.duration * 3.6f;
            }
            try {
                // Has to run before the insert: it sets routeTrace and the start and end
                // coordinates, and it deletes the per-route trace files.
                attachMergedTrack(routeModel);
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(2);
                }
                LogUtils.errorWithThrowable("KMLMultiRouteParse", "mergeTraceFile", e);
                return;
            }
            if (StringUtils.isEmpty(routeModel.routeTrace)) {
                if (callback != null) {
                    callback.onError(2);
                }
                LogUtils.error("KMLMultiRouteParse", "mergeTraceFile routeTrace is null");

            } else {
                RouteDao.getInstance().insertRoute(routeModel);                          //创建路线
                // Success is judged by routeModel.localId being positive after insertRoute.
                if (routeModel.localId > 0) {
                    if (callback != null) {
                        routes.clear();
                        routes.add(routeModel);
                        callback.onSuccess(routes);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(2);
                    }
                }
            }
        }
    }

    /**
     * Builds the merged trace by appending each route's trace items in order, retagging each with
     * type 7. It saves the combined list through a new TraceFileWriter whose path becomes
     * routeTrace. Start coordinates come from the first route that has items, end coordinates from
     * the last.
     */
    private void attachMergedTrack(VygRoute routeModel) {
        TrackModel trackModel = new TrackModel();
        List<TrackModel.TrackItemModel> traceList = new ArrayList<>();
        VygLatLng first = null;
        VygLatLng last = null;
        for (VygRoute route : routes) {
            TrackModel subModel = RouteUtils.loadTrack(route);
            if (subModel != null && CollectionUtils.isNotEmpty(subModel.getTraceList())) {
                for (TrackModel.TrackItemModel item : subModel.getTraceList()) {
                    item.setType(7);
                    traceList.add(item);
                }
                if (first == null) {
                    first = subModel.getFirstPoint();
                }
                last = subModel.getLastPoint();
            }
            //删除子文件
            FileUtils2.deleteFile(route.routeTrace);
        }

        if (first != null) {
            routeModel.startLat = first.lat;
            routeModel.startLng = first.lng;
        }

        if (last != null) {
            routeModel.endLat = last.lat;
            routeModel.endLng = last.lng;
        }

        // With no items, routeTrace stays unset, and mergeRoutes reports that as an error.
        if (CollectionUtils.isNotEmpty(traceList)) {
            TraceFileWriter traceFileWriter = new TraceFileWriter();
            trackModel.setTraceList(traceList);
            MapUtilsKt.saveTrackFile(traceFileWriter, trackModel.toTrackFileModel());
            routeModel.routeTrace = traceFileWriter.getTracePath();
        }
    }
}
