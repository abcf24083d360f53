package cn.callalin.android.core.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static <T> boolean isNotEmpty(T[] array) {
        return !isEmpty(array);
    }

    /** The item at index, or null when the list is null or too short. */
    public static <T> T getItem(List<T> list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /**
     * Keeps the first offset items of current and puts the new items after them, so a page that
     * is loaded again replaces its old rows.
     */
    public static <T> List<T> merge(List<T> current, List<T> items, int offset) {
        List<T> merged = new ArrayList<>();
        if (current != null) {
            merged.addAll(current.subList(0, Math.max(0, Math.min(offset, current.size()))));
        }
        if (items != null) {
            merged.addAll(items);
        }
        return merged;
    }
}
