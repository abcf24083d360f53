package cn.callalin.android.voyager.lib.business.search.fragment.mypoint;

import cn.callalin.android.voyager.lib.framework.model.VygPoint;

import org.jetbrains.annotations.NotNull;

/**
 * 类描述：打点记录点击事件
 */
public interface PointSelectListener {

    /**
     * 点击点坐标事件
     *
     * @param point 坐标项
     */
    void onPointSelected(@NotNull VygPoint point);
}
