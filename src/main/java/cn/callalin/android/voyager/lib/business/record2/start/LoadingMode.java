/*
 * Start mode for a fresh recording with no earlier route. prepare builds a new record route, gives
 * it a new trace directory and inserts it into the database. The start reason is DEFAULT.
 */
package cn.callalin.android.voyager.lib.business.record2.start;

import cn.callalin.android.voyager.lib.business.record2.model.StartReason;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.route.VoyagerDirs;
import cn.callalin.android.voyager.lib.util.DateUtils;
import cn.callalin.android.voyager.lib.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class LoadingMode extends RecordStartMode {

    public LoadingMode() {
        this.startRoute = new VygRoute();
    }

    @Override
    public void prepare() {
        startRoute.type = VygRoute.TYPE_RECORD;
        startRoute.startTime = System.currentTimeMillis();
        startRoute.sourceType = VygRoute.SOURCE_TYPE_RECORD;
        startRoute.routeVersion = VygRoute.ROUTE_VERSION_1;
        startRoute.open = true;
        startRoute.isInRecord = true;
        // The name joins a formatted timestamp with System.nanoTime, so two starts within the same
        // timestamp still get different directories.
        File trace = new File(VoyagerDirs.getTraceDir(),
                DateUtils.formatFileTimestamp() + "-" + System.nanoTime());
        FileUtils.recreateDir(trace);
        // The path is stored only after recreateDir has run on it.
        startRoute.routeTrace = trace.getAbsolutePath();
        // Unlike NewRouteMode, this mode also sets open and starts with an empty
        // trackItemModelList.
        startRoute.trackItemModelList = new ArrayList<>();
        // prepare is called from begin's background task, so this insert runs off the main thread.
        RouteDao.getInstance().insertRoute(startRoute);
    }

    @Override
    public StartReason getStartReason() {
        return StartReason.DEFAULT;
    }

    @Override
    public String getStatusText() {
        return "正在加载中";
    }
}
