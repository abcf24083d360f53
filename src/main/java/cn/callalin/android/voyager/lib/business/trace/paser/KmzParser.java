/*
 * Imports a KMZ file. FileUtils.unzipKml extracts its KML, and the extracted file is handed to
 * KmlParser2, with each callback event relayed to the caller. The extracted KML is deleted after
 * the inner parser calls onError or onSuccess. It is not deleted after onFinished or onPoints, or
 * when extraction fails.
 */
package cn.callalin.android.voyager.lib.business.trace.paser;

import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.business.trace.paser.kml.KmlParser2;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.util.FileUtils;

import java.io.File;
import java.util.List;

/**
 * KMZ文件解析
 */
public class KmzParser implements TraceParser {
    private KmlParser2 kmlParser;

    @Override
    public void parse(final String filePath, final ParseCallback callback) {
        // An empty extraction path and a path to a missing file are both reported as error 2. On
        // these early returns the callback is used without a null check, so it must be non-null.
        final String kmlPath = FileUtils.unzipKml(filePath);
        if (StringUtils.isEmpty(kmlPath)) {
            callback.onError(2);
            return;
        }
        File kmlFile = new File(kmlPath);
        if (!kmlFile.exists()) {
            callback.onError(2);
            return;
        }
        // KmlParser2 is constructed with the original KMZ path, while the extracted KML path is
        // what gets parsed.
        kmlParser = new KmlParser2(filePath);
        kmlParser.parse(kmlPath, new ParseCallback() {
            @Override
            public void onFinished(boolean showDialog) {
                if (callback != null) {
                    callback.onFinished(showDialog);
                }
            }

            @Override
            public void onError(int code) {
                if (callback != null) {
                    callback.onError(code);
                }
                // Cleanup runs after the caller has been notified.
                File file = new File(kmlPath);
                if (file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onPoints(List<VygPoint> points) {
                if (callback != null) {
                    callback.onPoints(points);
                }
            }

            @Override
            public void onSuccess(List<VygRoute> routeList) {
                if (callback != null) {
                    callback.onSuccess(routeList);
                }
                File file = new File(kmlPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        });
    }
}
