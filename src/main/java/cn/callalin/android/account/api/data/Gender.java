/*
 * Parses a gender name ignoring case, so "male" or "FEMALE" resolve to Male or Female; empty or
 * unknown text returns null.
 */
package cn.callalin.android.account.api.data;

import cn.callalin.android.core.utils.StringUtils;

public enum Gender {
    Male,
    Female,;

    public static Gender from(String name) {
        if (!StringUtils.isEmpty(name)) {
            for (Gender item : Gender.values()) {
                if (item.name().equalsIgnoreCase(name)) {
                    return item;
                }
            }
        }
        return null;
    }

}
