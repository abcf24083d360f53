/*
 * Describes one repeatable change to a named string group in KVStore, so a caller can first ask
 * checkSatisfied whether the store already reflects it and only then call execute. Both methods
 * switch on the same operation type and do nothing when the type or group key is null.
 */
package cn.callalin.android.push.kvstore;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.push.kvstore.store.KVStore;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * @description : 一系列基于KVStore的操作
 */
public class KVStoreOperation {
    public static String TAG = KVStoreOperation.class.getSimpleName();

    public enum ValueOperationType {
        /**
         * 增加value，如果不存在
         */
        ADD,
        /**
         * 删除value
         */
        DELETE,
        /**
         * 清除该组的所有value
         */
        CLEAR,
        /**
         * 所有value全部替换成本次指定的value
         */
        REPLACE
    }

    private ValueOperationType type;
    private String groupKey;
    /**
     * Filled from the caller's list in the constructor, so later changes to that list do not
     * affect the operation; null or empty values leave it empty.
     */
    private List<String> items = new ArrayList<>();


    private KVStoreOperation(ValueOperationType operationType, String g, List<String> values) {
        this.type = operationType;
        this.groupKey = g;
        if (CollectionUtils.isNotEmpty(values)) {
            this.items.addAll(values);
        }
    }

    /**
     * 检查该操作是否已经执行
     */
    public final boolean checkSatisfied() {
        boolean isSatisfied = false;
        if (type != null && groupKey != null) {
            switch (type) {
                case ADD: {
                    // An empty item list counts as contained, so ADD with no items is always
                    // satisfied.
                    isSatisfied = KVStore.containsItems(groupKey, items);
                }
                break;
                case DELETE: {
                    // Negates containsAll, so DELETE reports satisfied once any one listed item is
                    // absent; with an empty list containsItems returns true, so an empty DELETE is
                    // never satisfied, although execute then does nothing.
                    if (!KVStore.containsItems(groupKey, items)) {
                        isSatisfied = true;
                    }
                }
                break;
                case CLEAR:
                    isSatisfied = KVStore.isGroupEmpty(groupKey);
                    break;
                case REPLACE:
                    // Items [a,b] match a stored {a,b} but not {a,b,c}, and items [a,a] never
                    // match {a} because the sizes differ.
                    isSatisfied = KVStore.isGroupExactly(groupKey, items);
                    break;
                default:
                    break;
            }

            StringBuilder logs = new StringBuilder(type.name());
            logs.append(" isSatisfied:").append(isSatisfied).append(" GroupKey:").append(groupKey);
            if (CallalinConfig.isDebuggable()) {
                logs.append(" items:").append(JSON.toJSONString(items));
            }
            LogUtils.debug(TAG, logs.toString());
        }
        return isSatisfied;
    }

    /**
     * 执行该操作
     */
    public final void execute() {
        if (type != null && groupKey != null) {
            switch (type) {
                case ADD:
                    KVStore.addItems(groupKey, items);
                    break;
                case DELETE:
                    KVStore.removeItems(groupKey, items);
                    break;
                case CLEAR:
                    KVStore.clearGroup(groupKey);
                    break;
                case REPLACE:
                    KVStore.replaceItems(groupKey, items);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 创建一个新的操作
     *
     * @param operationType 操作类型
     * @param groupKey      操作对应的group
     * @param values        操作的values
     */
    public static KVStoreOperation create(ValueOperationType operationType, String groupKey, List<String> values) {
        // A null type or key is only logged; the object is still built, and it then reports
        // unsatisfied and executes nothing.
        if (operationType == null || groupKey == null) {
            LogUtils.error(TAG, "operationType == null || groupKey == null");
        }
        return new KVStoreOperation(operationType, groupKey, values);
    }
}
