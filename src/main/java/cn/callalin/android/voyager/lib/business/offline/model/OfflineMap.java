/*
 * Serializable record of one offline map: its name, local and download ids, download status,
 * progress and size, zoom range, bounding rectangle and point list, all public and mutable.
 */
package cn.callalin.android.voyager.lib.business.offline.model;

import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus;

import java.io.Serializable;
import java.util.List;

public class OfflineMap implements Serializable {
    public double bottomRightLat;
    public double bottomRightLng;
    public long downloadId;
    public TaskStatus downloadStatus;
    public long localId;
    public int maxLevel;
    public int minLevel;
    public String name;
    public List<VygLatLng> points;
    public long progress;
    public long size;
    public double topLeftLat;
    public double topLeftLng;
}
