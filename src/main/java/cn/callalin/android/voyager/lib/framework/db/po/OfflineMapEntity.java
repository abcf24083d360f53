/*
 * Plain record of an offline map area: a zoom-level range, a box given by two corner coordinates,
 * a points string, a name, and size, progress and status counters, all held in public fields with
 * no logic of its own.
 */
package cn.callalin.android.voyager.lib.framework.db.po;

import cn.callalin.android.core.db.IdEntity;

public class OfflineMapEntity extends IdEntity {

    /**
     * 下载编号
     */
    public long downloadId;

    /**
     * 最小缩放级别
     */
    public int minLevel;

    /**
     * 最大缩放级别
     */
    public int maxLevel;

    /**
     * 左上角纬度
     */
    public double topLeftLat;

    /**
     * 左上角经度
     */
    public double topLeftLng;

    /**
     * 右下角纬度
     */
    public double bottomRightLat;

    /**
     * 右下角经度
     */
    public double bottomRightLng;

    public String points;

    /**
     * 名称
     */
    public String name;

    /**
     * 占用空间
     */
    public long size;

    /**
     * 进度
     */
    public long progress;

    /**
     * 下载状态
     */
    public int downloadStatus;

}
