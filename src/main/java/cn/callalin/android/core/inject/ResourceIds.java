/*
 * Turns annotation values into Android resource ids for layouts and clickable views. Each resolver
 * tries three sources in turn: an explicit numeric id, then the first non-empty resource name
 * among the annotation's name attributes, and last a name built from the class or method name in
 * snake case. ResourceIdUtils does the name-to-id lookup, and ViewInjector calls these helpers
 * while it sets up layouts, views and click targets.
 */
package cn.callalin.android.core.inject;

import android.content.Context;

import cn.callalin.android.core.annotation.ClickBinding;
import cn.callalin.android.core.annotation.PageLayout;
import cn.callalin.android.core.utils.ResourceIdUtils;
import cn.callalin.android.core.utils.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 资源管理
 */
public class ResourceIds {

    /**
     * 解析ContentView对应的布局id
     */
    public static int resolveContentViewId(Context context, Class<?> clazz, PageLayout contentView) {
        // An explicit positive id wins; otherwise a name is looked up, e.g. a class MainActivity
        // with no names set resolves the layout main_activity.
        if (contentView.id() > 0) {
            return contentView.id();
        } else {
            String name;
            String given = firstNonEmpty(contentView.resName(), contentView.layoutName(), contentView.name(), contentView.value());
            if (StringUtils.isNotEmpty(given)) {
                name = given;
                return ResourceIdUtils.getLayoutId(name);
            } else {
                name = toResourceName(clazz);
                return ResourceIdUtils.getLayoutId(name);
            }
        }
    }

    /**
     * 解析OnClick方法对应的点击事件多个Id
     */
    public static int[] resolveClickIds(Context context, Method method, ClickBinding onClick) {
        int[] idArr = onClick.ids();
        String[] nameArr = onClick.resNames();
        // The first name array that passes hasValidNames wins, checked as resNames, value,
        // idNames, names; once one is valid later arrays are ignored, and if none is valid nameArr
        // ends as names.
        for (String[] names : new String[][]{onClick.value(), onClick.idNames(), onClick.names()}) {
            if (!hasValidNames(nameArr)) {
                nameArr = names;
            }
        }
        // For a method submitClicked with nothing set, the fallback id name is submit.
        return resolveIds(context, idArr, nameArr, methodResourceName(method, "Clicked"));
    }

    /**
     * 解析Id的最优解
     */
    private static int[] resolveIds(Context context, int[] idArray, String[] names, String defaultName) {
        int[] ids;
        // Numeric ids come first, then names looked up one by one, then a single id from
        // defaultName; the result always has at least one entry.
        if (hasValidIds(idArray)) { // 有效的Id集
            ids = idArray;
        } else if (hasValidNames(names)) { // 有效的资源名
            ids = new int[names.length];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = ResourceIdUtils.getIdId(names[i]);
            }
        } else {
            ids = new int[1]; // defaultName
            ids[0] = ResourceIdUtils.getIdId(defaultName);
        }
        return ids;
    }

    /** The first of the names an annotation may be given under that is set, or "". */
    static String firstNonEmpty(String... names) {
        for (String name : names) {
            if (StringUtils.isNotEmpty(name)) {
                return name;
            }
        }
        return "";
    }

    private static boolean hasValidIds(int[] ids) {
        // Rejects null, empty, and a lone non-positive entry; {0} is invalid, but {0, 5} counts as
        // valid and is used as-is.
        return ids != null && ids.length >= 1 && !(ids.length == 1 && ids[0] <= 0);
    }

    private static boolean hasValidNames(String[] names) {
        // A single empty name means unset; longer arrays are accepted even if some entries are
        // empty.
        return names != null && names.length >= 1 && !(names.length == 1 && StringUtils.isEmpty(names[0]));
    }

    // ~ 以下单一解析

    public static String toResourceName(Class clazz) {
        return toSnakeCase(clazz.getSimpleName());
    }

    public static String methodResourceName(Method method, String methodSurfix) {
        String name = method.getName();
        // Only a trailing suffix is removed, so onSaveClicked becomes on_save while clickedSave
        // becomes clicked_save.
        if (name.endsWith(methodSurfix)) {
            name = name.substring(0, name.length() - methodSurfix.length());
        }
        return toSnakeCase(name);
    }

    public static String fieldResourceName(Field field) {
        return toSnakeCase(field.getName());
    }

    private static String toSnakeCase(String value) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char achar = value.charAt(i);
            // Each uppercase letter gets an underscore before it except at index 0, so URLView
            // becomes u_r_l_view.
            if (Character.isUpperCase(achar)) {
                if (i != 0) {
                    builder.append("_");
                }
                builder.append(Character.toLowerCase(achar));
            } else {
                builder.append(achar);
            }
        }
        return builder.toString();
    }
}
