/*
 * Stores named groups of strings as string sets in the kv_store SharedPreferences, offering add,
 * remove, clear and replace writes plus membership queries used by KVStoreOperation. Each write
 * copies the stored set, changes the copy and saves it with apply, which updates memory at once
 * and writes to disk in the background.
 */
package cn.callalin.android.push.kvstore.store;

import android.content.SharedPreferences;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.SharedPrefsUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KVStore {

    private static SharedPreferences getPrefs() {
        return PrefsHolder.prefs;
    }

    /**
     * The holder class delays loading the preferences until getPrefs is first called, and class
     * initialisation makes that load happen once, even across threads.
     */
    private static final class PrefsHolder {
        private static SharedPreferences prefs = SharedPrefsUtils.getPreferences("kv_store");
    }

    /**
     * 增加多个值,如果该值已经在list中,那就不会再增加
     *
     * @param key    将要添加到的分组
     * @param values 将要添加的值列表
     */
    public static synchronized void addItems(String key, List<String> values) {
        // A null or empty list returns early without touching the store.
        if (CollectionUtils.isEmpty(values)) {
            return;
        }
        Set<String> keySets = getPrefs().getStringSet(key, new HashSet<String>());
        // The set returned by getStringSet must not be modified in place, so every write works on
        // a new HashSet copy.
        Set<String> tempSet = new HashSet<>(keySets);
        tempSet.addAll(values);
        getPrefs().edit().putStringSet(key, tempSet).apply();
    }


    /**
     * 删除多个值,如果该值不存在,那就什么都不会发生
     *
     * @param key    将要删除的组
     * @param values 将要删除的值列表
     */
    public static synchronized void removeItems(String key, List<String> values) {
        if (CollectionUtils.isEmpty(values)) {
            return;
        }
        Set<String> keySets = getPrefs().getStringSet(key, new HashSet<String>());
        Set<String> tempSet = new HashSet<>(keySets);
        tempSet.removeAll(values);
        getPrefs().edit().putStringSet(key, tempSet).apply();
    }

    /**
     * 清空该组的所有值
     *
     * @param key 批量删除该组的所有值
     */
    public static synchronized void clearGroup(String key) {
        getPrefs().edit().putStringSet(key, new HashSet<String>()).apply();
    }

    /**
     * 将key对应的组列表替换为values值对应的列表
     */
    public static synchronized void replaceItems(String key, List<String> values) {
        // Null or empty values store an empty set, which is the same result as clearGroup.
        Set<String> tempSet = new HashSet<>();
        if (CollectionUtils.isNotEmpty(values)) {
            tempSet.addAll(values);
        }
        getPrefs().edit().putStringSet(key, tempSet).apply();
    }

    /**
     * 组列表中是否已经包含了指定的items数组
     *
     * @param groupKey 将要查询的分组Key
     * @param items    多个值列表
     * @return 如果包含了该值,则返回true,否则返回false
     */
    public static synchronized boolean containsItems(String groupKey, List<String> items) {
        // Null or empty items count as contained, so asking about nothing returns true.
        if (CollectionUtils.isEmpty(items)) {
            return true;
        }

        Set<String> keySets = getPrefs().getStringSet(groupKey, new HashSet<String>());
        return keySets.containsAll(items);
    }

    /**
     * 查询该组列表是否为空,里面是否存在对应的值
     *
     * @param groupKey 将要查询的分组Key
     * @return 如果为空, 则返回true, 否则返回false
     */
    public static synchronized boolean isGroupEmpty(String groupKey) {
        Set<String> keySets = getPrefs().getStringSet(groupKey, new HashSet<String>());
        return CollectionUtils.isEmpty(keySets);
    }

    /**
     * 查询该组列表中的内容, 是否和指定的值完全等于? 如果完全相等, 则返回true, 如果不相等,则返回false
     *
     * @param groupKey 将要查询的分组Key
     * @return 如果完全相等, 则返回true, 如果不相等,则返回false
     */
    public static boolean isGroupExactly(String groupKey, List<String> values) {
        // A null list matches only an empty group; otherwise the group must contain every value
        // and have the same size, so duplicate values make a match impossible.
        Set<String> keySets = getPrefs().getStringSet(groupKey, new HashSet<String>());
        if (values == null) {
            return keySets.size() == 0;
        } else {
            return keySets.containsAll(values) && keySets.size() == values.size();
        }
    }


}
