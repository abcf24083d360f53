/*
 * String helpers: the blank checks used across this package, string resource lookup through
 * CallalinConfig, a pinyin letter conversion built on PinyinUtils tokens, and a per-character
 * Chinese check. isEmpty treats whitespace-only text as empty, and isNotEmpty and isEmptyOrNull
 * build on it.
 */
package cn.callalin.android.core.utils;

import cn.callalin.android.core.config.CallalinConfig;

import java.util.ArrayList;

public class StringUtils {

    /**
     * 根据资源 ID 获取字符串
     */
    public static String getStringById(int strId) {
        return CallalinConfig.getContext().getString(strId);
    }


    /**
     * 汉字转拼音字母
     *
     * @param str 汉字
     * @return 小写的拼音字母
     */
    public static String getPinyinLetters(String str) {
        ArrayList<PinyinUtils.PinyinToken> tokens = PinyinUtils.getInstance().getTokens(str);

        StringBuilder sb = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {

            for (PinyinUtils.PinyinToken token : tokens) {
                // Tokens of type 2 contribute their target text and all others their source text.
                // Afterwards everything is lower-cased and every run of characters outside a–z is
                // removed, so digits, spaces and unconverted characters disappear; tokens "Zhang"
                // and "3" give "zhang".
                if (2 == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        return sb.toString().toLowerCase().replaceAll("[^a-z]+", "");
    }


    /**
     * 是否中文汉字，空字符串也返回 true
     */
    public static java.lang.Boolean isChinese(String str) {
        Boolean result = true;

        if (isNotEmpty(str)) {
            for (int i = 0; i < str.length(); i++) {
                String s = str.substring(i, i + 1);
                if (!s.matches("[\u0391-\uFFE5]")) {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * 判断字符串不为null或空值
     */
    public static boolean isNotEmpty(String string) {
        return !isEmpty(string);
    }

    /**
     * 判断字符串是为null或空值
     */
    public static boolean isEmpty(String string) {
        // Because of trim, "  " counts as empty as well as null and "".
        return string == null || string.trim().length() == 0;
    }

    /**
     * @return true代表空或者是文本"null"
     */
    public static boolean isEmptyOrNull(String text) {
        // "null" is matched exactly and case-sensitively; "NULL" or " null" with spaces is not.
        return isEmpty(text) || "null".equals(text);
    }
}
