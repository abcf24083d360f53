/*
 * Derives numeric task ids by hashing a type-specific string prefix together with model keys, so
 * the same route, point, moment or location always maps to the same id, and upload and download
 * ids use separate prefixes.
 */
package cn.callalin.android.voyager.lib.framework.task;

import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import java.util.Objects;

public class TaskIds {
    public static long routeId(VygRoute model) {
        // Objects.hash returns an int, so every id here lies in int range despite the long return
        // type.
        return Objects.hash("download_route_rid_", model.rid, model.routeTrace);
    }

    public static long routeLocalId(VygRoute model) {
        return Objects.hash("upload_route_local_id_" + model.localId);
    }

    public static long pointId(VygPoint model) {
        return Objects.hash("point_" + model.localId + "_" + model.rid);
    }

    public static long momentLocalId(long momentLocalId) {
        return Objects.hash("upload_moment_local_id_" + momentLocalId);
    }

    public static long locationLocalId(long locationLocalId) {
        return Objects.hash("upload_loc_local_id_" + locationLocalId);
    }
}
