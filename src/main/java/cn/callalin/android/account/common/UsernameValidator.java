/*
 * Accepts a non-empty username made only of CJK ideographs in the range U+4E00 to U+9FA5, ASCII
 * letters, digits and underscores.
 */
package cn.callalin.android.account.common;

import cn.callalin.android.core.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证用户名是否合法
 */
public class UsernameValidator {

    private static final Pattern PATTERN = Pattern.compile("^[\\u4e00-\\u9fa5_a-zA-Z0-9]+$");

    public static boolean isValidUsername(String username) {
        Matcher m = PATTERN.matcher(username);
        return StringUtils.isNotEmpty(username) && m.matches();
    }
}
