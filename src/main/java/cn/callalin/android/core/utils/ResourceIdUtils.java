/*
 * Resolves resource names to ids at runtime through Resources.getIdentifier, using the package
 * name from CallalinConfig. The Resources object and package name are fetched lazily on first use
 * and then kept in static fields for the life of the process. A lookup returns 0 when no resource
 * with that name and type exists.
 */
package cn.callalin.android.core.utils;

import android.content.res.Resources;

import cn.callalin.android.core.config.CallalinConfig;

/**
 * 资源ID工具类
 */

public class ResourceIdUtils {

    private static String cachedPackageName;
    private static Resources cachedResources;

    /**
     * 获取String 资源文件中定义的资源ID
     *
     * @param id 资源名称
     * @return 资源ID
     */
    public static final int getStringId(String id) {
        return getIdentifier(id, "string");
    }

    /**
     * 获取id 资源文件中定义的资源ID
     *
     * @param id id.xml 文件中定义的名称
     * @return 资源ID
     */
    public static final int getIdId(String id) {
        return getIdentifier(id, "id");
    }

    /**
     * 获取layout 资源文件中定义的资源ID
     *
     * @param id 布局名称
     * @return 资源ID
     */
    public static final int getLayoutId(String id) {
        return getIdentifier(id, "layout");
    }

    /**
     * Takes the Resources of the CallalinConfig context on the first call; later calls reuse that
     * object.
     */
    public static Resources getResources() {
        if (cachedResources == null) {
            cachedResources = CallalinConfig.getContext().getResources();
        }
        return cachedResources;
    }

    /**
     * Cached on first call in the same way as getResources.
     */
    private static final String getPackageName() {
        if (cachedPackageName == null) {
            cachedPackageName = CallalinConfig.getPackageName();
        }
        return cachedPackageName;
    }

    private static final int getIdentifier(String id, String type) {
        // The null check only decides whether to go through getResources(); once the cache is set,
        // both branches query the same Resources object.
        return cachedResources != null ?
                cachedResources.getIdentifier(id, type, getPackageName())
                : getResources().getIdentifier(id, type, getPackageName());
    }

}
