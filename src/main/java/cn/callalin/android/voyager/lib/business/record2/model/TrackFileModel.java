/*
 * Serializable description of a recorded track: node points plus a list of trace-file entries,
 * each with a name, type, distance and trace string. The nested entry type is Serializable too, as
 * list elements must be for the whole model to serialize.
 */
package cn.callalin.android.voyager.lib.business.record2.model;

import cn.callalin.android.voyager.lib.framework.model.VygLatLng;

import java.io.Serializable;
import java.util.List;

public class TrackFileModel implements Serializable {
    public List<VygLatLng> nodePoints;          // 轨迹点列表
    public List<TrackFileItemModel> traceList;  // 轨迹文件列表
    public String extend;

    public static class TrackFileItemModel implements Serializable {
        public String name;
        public int type;
        public long distance;
        public String trace;
    }

}
