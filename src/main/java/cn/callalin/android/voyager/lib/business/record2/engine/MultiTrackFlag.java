/*
 * Serializable pair of flags saying whether the current fix and the fix before it count as normal
 * points.
 */
package cn.callalin.android.voyager.lib.business.record2.engine;

import java.io.Serializable;

/**
 * 一次行车中多段轨迹的分类，目前是正常轨迹和异常轨迹
 */
public class MultiTrackFlag implements Serializable {
    public boolean currentPointIsNormal;
    public boolean lastPointIsNormal;
}
