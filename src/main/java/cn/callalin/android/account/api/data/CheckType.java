/*
 * Maps text to TRUE or FALSE ignoring case, so "true" gives TRUE; empty input or any other text
 * returns null.
 */
package cn.callalin.android.account.api.data;

import cn.callalin.android.core.utils.StringUtils;

public enum CheckType {
    TRUE,
    FALSE,;

    public static CheckType from(String name) {
        if(!StringUtils.isEmpty(name)){
            for (CheckType item : CheckType.values()) {
                if (item.name().equalsIgnoreCase(name)) {
                    return item;
                }
            }
        }
        return null;
    }

}
