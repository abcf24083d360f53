/*
 * Reads a KML file with an XmlPullParser and turns its Point placemarks into VygPoint entries.
 * parse scans for Placemark elements and hands each one to readPlacemark. readPlacemark passes
 * child tags to small readers, and each reader consumes events up to its own end tag. After the
 * scan, addPointsFromPlacemarks sends every placemark that has point coordinates through addPoint,
 * which parses "lng,lat,alt", checks the values and names unnamed points. The two lists are
 * instance fields, so a second parse call on the same instance adds to what earlier calls
 * collected.
 */
package cn.callalin.android.voyager.lib.business.trace.paser.kml;

import android.util.Xml;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.IOUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.business.search.PoiSearchHelper;
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress;
import cn.callalin.android.voyager.lib.business.trace.paser.BaseTraceParser;
import cn.callalin.android.voyager.lib.business.trace.paser.TraceParser.ParseCallback;
import cn.callalin.android.voyager.lib.framework.location.LocationUtils;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.util.DateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class KmlParser extends BaseTraceParser {
    /**
     * addPoint stops at 500 entries, and that count includes points from earlier parse calls on
     * this instance.
     */
    private List<VygPoint> points = new ArrayList<>();
    private List<Placemark> placemarks = new ArrayList<>();

    @Override
    public void parse(String path, ParseCallback callback) {
        File file = new File(path);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            // The input encoding is passed explicitly as UTF-8 rather than left for the parser to
            // detect.
            parser.setInput(fis, "utf-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if ("Placemark".equals(name)) {
                            // readPlacemark consumes events through the first </Placemark>, so the
                            // next() below resumes after that placemark and this loop never sees
                            // its children.
                            Placemark placemark = readPlacemark(parser);
                            placemarks.add(placemark);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            if (callback != null) {
                // Both exception types report error code 2 and leave the loop. Placemarks read
                // before the failure stay in the list.
                callback.onError(2);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(2);
            }
        } finally {
            IOUtils.closeQuietly(fis);
        }
        // This runs whether or not an exception was caught, so onError(2) can be followed by
        // onPoints with the placemarks read so far.
        addPointsFromPlacemarks();
        if (callback != null) {
            callback.onPoints(points);
        }
    }

    /**
     * Called just after a <TimeStamp> start tag. It returns the <when> text once </TimeStamp> is
     * reached, or null if the document ends or the parser throws. Resetting tagName on every end
     * tag keeps the whitespace between elements from replacing the value.
     */
    private String readTimeStamp(XmlPullParser parser) {
        String result = null;
        String tagName = null;
        String when = null;
        try {
            int ev;
            while ((ev = parser.next()) != XmlPullParser.END_DOCUMENT) {
                switch (ev) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        break;
                    case XmlPullParser.TEXT: {
                        if ("when".equals(tagName)) {
                            when = parser.getText();
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG:
                        tagName = null;
                        if ("TimeStamp".equals(parser.getName())) {
                            return when;
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            LogUtils.error("", ex.getMessage());
        }
        return result;
    }

    /**
     * The same pattern for <Point>: it returns the text of its <coordinates> child, which
     * readPlacemark stores in styleUrl. If that text arrives in several TEXT events, only the last
     * one is kept.
     */
    private String readPointCoordinates(XmlPullParser parser) {
        String result = null;
        String tagName = null;
        String coordinates = null;
        try {
            int ev;
            while ((ev = parser.next()) != XmlPullParser.END_DOCUMENT) {
                switch (ev) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        break;
                    case XmlPullParser.TEXT: {
                        if ("coordinates".equals(tagName)) {
                            coordinates = parser.getText();
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG:
                        tagName = null;
                        if ("Point".equals(parser.getName())) {
                            return coordinates;
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            LogUtils.error("", ex.getMessage());
        }
        return result;
    }

    /**
     * Steps one event past the current start tag and returns getText() for that event, so
     * <name>Home</name> gives "Home". The parser is left on that event, not on the end tag. An
     * exception is logged and yields null.
     */
    private String readText(XmlPullParser parser) {
        String result = null;
        try {
            parser.next();
            return parser.getText();
        } catch (Exception ex) {
            LogUtils.error("", ex.getMessage());
        }
        return result;
    }

    /**
     * Unlike the Point and LineString readers, this appends every text event under any coordinates
     * element in the MultiGeometry directly, in document order.
     */
    private String readMultiGeometryCoordinates(XmlPullParser parser) {
        String result = null;
        String tagName = null;
        String coordinates = null;
        try {
            int ev;
            while ((ev = parser.next()) != XmlPullParser.END_DOCUMENT) {
                switch (ev) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        break;
                    case XmlPullParser.TEXT:
                        if ("coordinates".equals(tagName)) {
                            coordinates = coordinates == null ? parser.getText() : coordinates + parser.getText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = null;
                        if ("MultiGeometry".equals(parser.getName())) {
                            return coordinates;
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            LogUtils.error("", ex.getMessage());
        }
        return result;
    }

    /**
     * Returns the <coordinates> text when </LineString> is reached. readPlacemark stores it in
     * description, where a later MultiGeometry in the same placemark would replace it.
     */
    private String readLineStringCoordinates(XmlPullParser parser) {
        String result = null;
        String tagName = null;
        String coordinates = null;
        try {
            int ev;
            while ((ev = parser.next()) != XmlPullParser.END_DOCUMENT) {
                switch (ev) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        break;
                    case XmlPullParser.TEXT:
                        if ("coordinates".equals(tagName)) {
                            coordinates = parser.getText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = null;
                        if ("LineString".equals(parser.getName())) {
                            return coordinates;
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            LogUtils.error("", ex.getMessage());
        }
        return result;
    }

    /**
     * Replaces both lists on the placemark. Each coord text then goes into coordinates and each
     * when text into tracks, in document order, until the track's end tag. A second track in the
     * same placemark discards the first one's values.
     */
    private void readTrack(XmlPullParser parser, Placemark placemark) {
        try {
            placemark.coordinates = new ArrayList<>();
            placemark.tracks = new ArrayList<>();
            String tagName = null;
            int ev;
            while ((ev = parser.next()) != XmlPullParser.END_DOCUMENT) {
                switch (ev) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        break;
                    case XmlPullParser.TEXT:
                        // Both the prefixed and the plain tag names are matched, so this works
                        // whether getName() reports the gx prefix or not.
                        if ("gx:coord".equals(tagName) || "coord".equals(tagName)) {
                            String coord = parser.getText();
                            placemark.coordinates.add(coord);
                        } else if ("when".equals(tagName)) {
                            String when = parser.getText();
                            placemark.tracks.add(when);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = null;
                        if ("gx:Track".equals(parser.getName()) || "Track".equals(parser.getName())) {
                            return;
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            LogUtils.error("", ex.getMessage());
        }
    }

    /**
     * Collects the same way as readTrack, but stops only at the MultiTrack end tag. A nested
     * track's end tag does not stop it, so all inner tracks fill one pair of lists.
     */
    private void readMultiTrack(XmlPullParser parser, Placemark placemark) {
        try {
            placemark.coordinates = new ArrayList<>();
            placemark.tracks = new ArrayList<>();
            String tagName = null;
            int ev;
            while ((ev = parser.next()) != XmlPullParser.END_DOCUMENT) {
                switch (ev) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        break;
                    case XmlPullParser.TEXT:
                        if ("gx:coord".equals(tagName) || "coord".equals(tagName)) {
                            String coord = parser.getText();
                            placemark.coordinates.add(coord);
                        } else if ("when".equals(tagName)) {
                            String when = parser.getText();
                            placemark.tracks.add(when);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = null;
                        if ("gx:MultiTrack".equals(parser.getName()) || "MultiTrack".equals(parser.getName())) {
                            return;
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            LogUtils.error("", ex.getMessage());
        }
    }

    /**
     * Returns null without moving the parser unless it is positioned on a <Placemark> start tag.
     * Otherwise each recognised child goes to its reader, other tags are stepped over, and the
     * loop ends at </Placemark> or at the end of the document.
     */
    private Placemark readPlacemark(XmlPullParser parser) {
        String name = parser.getName();
        if ("Placemark".equals(name)) {
            Placemark placemark = new Placemark();
            boolean end = false;
            int ev;
            while (!end) {
                try {
                    ev = parser.next();
                    switch (ev) {
                        case XmlPullParser.END_DOCUMENT:
                            end = true;
                            break;
                        case XmlPullParser.START_TAG:
                            name = parser.getName();
                            // A <name> nested inside any element not handled below also sets the
                            // name, and a later one replaces an earlier one.
                            if ("name".equals(name)) {
                                placemark.name = readText(parser);
                            } else if ("TimeStamp".equals(name)) {
                                // Where values go: the TimeStamp text into extendedData, Point
                                // coordinates into styleUrl, and LineString or MultiGeometry
                                // coordinates into description.
                                placemark.extendedData = readTimeStamp(parser);
                            } else if ("Point".equals(name)) {
                                placemark.styleUrl = readPointCoordinates(parser);
                            } else if ("LineString".equals(name)) {
                                placemark.description = readLineStringCoordinates(parser);
                            } else if ("gx:Track".equals(name) || "Track".equals(name)) {
                                readTrack(parser, placemark);
                            } else if ("gx:MultiTrack".equals(name) || "MultiTrack".equals(name)) {
                                readMultiTrack(parser, placemark);
                            } else if ("MultiGeometry".equals(name)) {
                                placemark.description = readMultiGeometryCoordinates(parser);
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if ("Placemark".equals(parser.getName())) {
                                end = true;
                            }
                            break;
                    }
                } catch (Exception ex) {
                    // This break is outside the switch, so it leaves the loop. The placemark is
                    // returned with whatever was filled before the exception.
                    LogUtils.error("", ex.getMessage());
                    break;
                }
            }
            return placemark;
        }
        return null;
    }

    /**
     * 解析格式为"经度，纬度，海拔"的字符串，并添加到轨迹点集合（最多500个）
     *
     * @param name        轨迹点名称，为空时将自动由经纬度信息转换地址为名称
     * @param coordinates 经纬度字符串
     */
    private void addPoint(String name, String coordinates) {
        // Once 500 points exist, later calls add nothing. A file with 600 point placemarks yields
        // the first 500 in document order.
        if (points.size() >= 500) {
            return;
        }
        if (StringUtils.isEmpty(coordinates)) {
            return;
        }
        // Example: "116.39,39.90,43.5" gives lng 116.39, lat 39.90, alt 43.5, and "116.39,39.90"
        // leaves alt at 0. parseDouble trims surrounding whitespace, so the newlines around KML
        // coordinates do no harm. "1,2,0 3,4,0" fails on its third part, which keeps lng 1 and lat
        // 2 with alt 0.
        String[] tmp = coordinates.split(",");
        double lng = 0;
        double lat = 0;
        double alt = 0;
        if (tmp != null && tmp.length >= 2) {
            try {
                lng = Double.parseDouble(tmp[0]);
                lat = Double.parseDouble(tmp[1]);
                if (tmp.length >= 3) {
                    alt = Double.parseDouble(tmp[2]);
                }
            } catch (Exception ex) {
                // 解析失败时海拔按0处理，经纬度保留已解析的值
            }
        }
        // A value that failed to parse stays 0, and LocationUtils.isValidCoordinate alone decides
        // whether it is kept.
        if (!LocationUtils.isValidCoordinate(lng, lat)) {
            return;
        }

        // The name comes from the placemark name, then the reverse-geocoded address, then the
        // current date as yyyyMMdd. reverseGeocode is called once for each unnamed point.
        if (StringUtils.isEmpty(name)) {
            PoiAddress poiAddress = PoiSearchHelper.reverseGeocode(CallalinConfig.getContext(), lng, lat, false);
            if (poiAddress != null) {
                name = poiAddress.address;
            }
            if (StringUtils.isEmpty(name)) {
                name = DateUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd");
            }
        }

        // Every point parsed from KML gets the same style and isCurrentDevice flag. Only position,
        // altitude and name vary.
        VygPoint pt = new VygPoint();
        pt.description = name;
        pt.lat = lat;
        pt.lng = lng;
        pt.alt = alt;
        pt.style = VygPoint.TYPE_TEXT;
        pt.isCurrentDevice = true;
        points.add(pt);
    }

    /**
     * Placemarks are walked in document order. Only one with a non-empty styleUrl, meaning it held
     * <Point> coordinates, becomes a point.
     */
    private void addPointsFromPlacemarks() {
        for (int i = 0; i < placemarks.size(); ++i) {
            if (StringUtils.isNotEmpty(placemarks.get(i).styleUrl)) {
                addPoint(placemarks.get(i).name, placemarks.get(i).styleUrl);
            } else if (!StringUtils.isNotEmpty(placemarks.get(i).description)
                    && CollectionUtils.isNotEmpty(placemarks.get(i).coordinates)) {
                // 线路及轨迹坐标暂不解析为轨迹点
            }
        }
    }
}
