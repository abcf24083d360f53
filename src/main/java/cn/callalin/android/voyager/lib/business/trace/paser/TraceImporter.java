/*
 * Picks a parser from the lower-cased file name ending and runs it with the caller's callback: kml
 * goes to KmlParser2, kmz to KmzParser and gpx to GpxParser. An empty path gives error 1, an
 * unsupported ending gives error 3, and an exception thrown out of parse gives error 2.
 */
package cn.callalin.android.voyager.lib.business.trace.paser;

import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.business.trace.paser.kml.KmlParser2;

import java.io.File;

public class TraceImporter {

    /**
     * 根据文件格式指定不同的解析方式
     * 目前支持的文件格式包括：
     * - KML、KMZ、GPX
     *
     * @param filePath 文件路径
     * @param callback 回调接口
     */
    public static void importFile(String filePath, TraceParser.ParseCallback callback) {
        if (StringUtils.isEmpty(filePath)) {
            if (callback != null) {
                // 文件路径无效
                callback.onError(1);
            }
            return;
        }
        TraceParser parser = null;
        String fileName = new File(filePath).getName().toLowerCase();
        // The ending is matched without a dot, so both "Track.KML" and "trackkml" go to
        // KmlParser2.
        if (fileName.endsWith("kml")) {
            parser = new KmlParser2(filePath);
        } else if (fileName.endsWith("kmz")) {
            parser = new KmzParser();
        } else if (fileName.endsWith("gpx")) {
            parser = new GpxParser();
        } else {
            if (callback != null) {
                // 不支持的文件格式
                callback.onError(3);
            }
        }
        if (parser != null) {
            // Errors a parser reports itself reach the callback directly; only exceptions escaping
            // parse are turned into error 2 here.
            try {
                parser.parse(filePath, callback);
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(2);
                }
            }
        }
    }

}
