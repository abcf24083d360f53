/*
 * Sets the contract for the KML, KMZ and GPX importers: parse reads a file and reports through
 * ParseCallback. onError receives integer codes such as 1, 2, 3 and 6 from TraceImporter and the
 * parsers.
 */
package cn.callalin.android.voyager.lib.business.trace.paser;

import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import java.util.List;

public interface TraceParser {

    void parse(String filePath, ParseCallback callback);

    public interface ParseCallback{

        void onFinished(boolean showDialog);

        void onError(int code);

        void onPoints(List<VygPoint> points);

        void onSuccess(List<VygRoute> routeList);

    }
}
