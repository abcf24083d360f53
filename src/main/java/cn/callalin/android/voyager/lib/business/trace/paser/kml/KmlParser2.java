/*
 * Reads a KML file with a pull parser, keeps each Placemark that contains a LineString or Track,
 * and takes the first name text met outside any placemark as the route name. The number of kept
 * placemarks picks what happens next: none hands the file to KmlParser, one goes straight to
 * KmlMultiRouteParser, and several post a dialog asking whether to import one route or many. The
 * routes, placemarks and routeName fields are filled by parse and read by the import helpers, so
 * parse must run first; nothing here resets them between calls.
 */
package cn.callalin.android.voyager.lib.business.trace.paser.kml;

import android.util.Xml;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.IOUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.business.trace.paser.RouteViewModel;
import cn.callalin.android.voyager.lib.business.trace.paser.TraceParser;
import cn.callalin.android.voyager.lib.framework.dialog.ListDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class KmlParser2 implements TraceParser {
    /**
     * One RouteViewModel per kept placemark, built after the scan; its size decides the import
     * path and whether a date prefix is set.
     */
    private List<RouteViewModel> routes = new ArrayList<>();
    private List<Placemark> placemarks = new ArrayList<>();
    private String routeName;
    /**
     * Handed unchanged to every KmlMultiRouteParser this class creates.
     */
    private String sourcePath;

    public KmlParser2(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    @Override
    public void parse(final String path, final ParseCallback callback) {
        FileInputStream is = null;
        try {
            File file = new File(path);
            is = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "utf-8");
            int eventType = parser.getEventType();
            // The last start tag seen by this loop; it is not reset at end tags and misses tags
            // consumed inside parsePlacemark, so after a placemark it stays "Placemark" and names
            // inside placemarks never reach routeName.
            String tagName = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        if ("Placemark".equals(tagName)) {
                            // parsePlacemark consumes events up to the matching end tag, so the
                            // next() at the bottom of the loop resumes after the placemark.
                            Placemark placemark = parsePlacemark(parser);
                            if (placemark != null) {
                                placemarks.add(placemark);
                            }
                        }
                        break;

                    case XmlPullParser.TEXT:
                        // Only the first non-empty text sets routeName; a later document or folder
                        // name is ignored.
                        if ("name".equals(tagName) && StringUtils.isEmpty(routeName)) {
                            routeName = parser.getText();
                        }
                        break;

                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            // After reporting error 2, parsing stops and no placemarks are imported.
            if (callback != null) {
                callback.onError(2);
            }
            return;
        } finally {
            // Runs on both the success path and the early return after an error.
            IOUtils.closeQuietly(is);
        }

        for (int i = 0; i < placemarks.size(); i++) {
            if (StringUtils.isEmpty(placemarks.get(i).name)) {
                // Placeholder for placemarks with no or empty name text, so every model gets a
                // label.
                placemarks.get(i).name = "暂无名称";
            }
            RouteViewModel model = new RouteViewModel(placemarks.get(i).name, false);
            routes.add(model);
        }
        // For example, a file whose placemarks hold only points keeps none, and the whole file is
        // re-parsed by KmlParser with the same callback.
        if (routes.isEmpty()) {
            // 如果检测完成后没有路线，降级到KmlParser
            KmlParser parser = new KmlParser();
            parser.parse(path, callback);

        } else if (routes.size() > 1) {
            // The dialog is built inside a posted Runnable; the callback gets onFinished(false)
            // before it opens, and each choice later reports onFinished(true).
            ToastUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFinished(false);
                    }
                    showImportChoice(path, callback);
                }
            });
        } else {
            // 如果只有一条线，则按照多条线导入的方式导入
            importAsMultipleRoutes(path, callback);
        }
    }

    /**
     * The dialog offers two choices plus a cancel button; back presses and outside touches do not
     * dismiss it.
     */
    private void showImportChoice(final String path, final ParseCallback callback) {
        List<ListDialog.ListItem> items = new ArrayList<>();
        items.add(new ListDialog.ListItem("作为一条路线导入", new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (callback != null) {
                    callback.onFinished(true);
                }
                // The single-route import is run through executeTask rather than inside the click
                // handler.
                CallalinConfig.executeTask(new Runnable() {
                    @Override
                    public void run() {
                        importAsSingleRoute(path, callback);
                    }
                });
            }
        }));

        items.add(new ListDialog.ListItem("分成多条路线导入", new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (callback != null) {
                    callback.onFinished(true);
                }
                // No task is started here because importAsMultipleRoutes moves the work off the
                // main thread itself.
                importAsMultipleRoutes(path, callback);
            }
        }));

        ListDialog.DialogOptions options = new ListDialog.DialogOptions();
        options.gravity = ListDialog.ListGravity.CENTER;
        options.title = "该路线为多条路线组合，请选择导入方式";
        options.setShowCancel(true);

        ListDialog dialog = new ListDialog(CallalinConfig.getCurrentActivity(), options, items);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Uses the same multi-route parser as the other path, but always sets the date prefix and
     * memory-only mode.
     */
    private void importAsSingleRoute(String path, ParseCallback callback) {
        KmlMultiRouteParser parser = new KmlMultiRouteParser(sourcePath);
        parser.setPrefix(routeName);
        parser.setDatePrefix(true);
        parser.setMemoryOnly(true);
        parser.parse(path, callback);
    }

    private void importAsMultipleRoutes(final String path, final ParseCallback callback) {
        // On the main thread the parse goes through executeTask; otherwise, as when called from
        // parse, it runs inline; both branches set up the parser the same way.
        if (ToastUtils.isMainThread()) {
            CallalinConfig.executeTask(new Runnable() {
                @Override
                public void run() {
                    KmlMultiRouteParser parser = new KmlMultiRouteParser(sourcePath);
                    parser.setPrefix(routeName);
                    // The date prefix is set only for multi-placemark files, so the
                    // single-placemark path from parse never sets it.
                    if (routes.size() > 1) {
                        parser.setDatePrefix(true);
                    }
                    parser.parse(path, callback);
                }
            });
        } else {
            KmlMultiRouteParser parser = new KmlMultiRouteParser(sourcePath);
            parser.setPrefix(routeName);
            if (routes.size() > 1) {
                parser.setDatePrefix(true);
            }
            parser.parse(path, callback);
        }
    }

    /**
     * Expects the parser on a Placemark start tag, otherwise returns null without reading; the
     * placemark is kept if a LineString or Track start tag appears anywhere inside it, and each
     * name tag overwrites the last.
     */
    private Placemark parsePlacemark(XmlPullParser parser) {
        if ("Placemark".equals(parser.getName())) {
            boolean done = false;
            Placemark placemark = new Placemark();
            boolean add = false;
            while (!done) {
                try {
                    String tag = null;
                    int eventType = parser.next();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            tag = parser.getName();
                            if ("name".equals(tag)) {
                                placemark.name = readText(parser);
                            } else if ("LineString".equals(tag)) {
                                add = true;
                            } else if ("Track".equals(tag)) {
                                add = true;
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            if ("Placemark".equals(parser.getName())) {
                                done = true;
                            }
                            break;

                        case XmlPullParser.END_DOCUMENT:
                            // Falls through to the default branch, which only breaks.
                            done = true;

                        default:
                            break;
                    }
                } catch (Exception e) {
                    LogUtils.error("", e.getMessage());
                    break;
                }
            }
            return add ? placemark : null;
        }
        return null;
    }

    /**
     * Advances exactly one event and returns its text, which for <name>text</name> is the element
     * content.
     */
    private String readText(XmlPullParser parser) {
        try {
            parser.next();
        } catch (Exception e) {
            LogUtils.error("", e.getMessage());
            return null;
        }
        return parser.getText();
    }


}
