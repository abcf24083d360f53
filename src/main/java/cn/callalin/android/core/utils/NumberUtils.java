/*
 * Lenient parsing of strings into numeric types. Each method returns the parsed value, or a
 * default or null when the input is null or does not parse, and never throws
 * NumberFormatException. The standard wrapper parsers are used, so integer types reject
 * surrounding whitespace and out-of-range values, while Float and Double parsing trims whitespace.
 * For example, toInt("3000000000") returns the default.
 */
package cn.callalin.android.core.utils;

public class NumberUtils {

    /**
     * Also accepts other forms Float.valueOf allows, such as "1e3", "NaN" or "1f".
     */
    public static Float toFloat(String numStr) {
        Float ret = null;
        if (numStr != null) {
            try {
                ret = Float.valueOf(numStr);
            } catch (NumberFormatException ignore) {
            }
        }
        return ret;
    }

    public static double toDouble(String numStr, double defaultNum) {
        double ret = defaultNum;
        if (numStr != null) {
            try {
                ret = Double.parseDouble(numStr);
            } catch (NumberFormatException ignore) {
            }
        }
        return ret;
    }

    public static Double toDoubleOrNull(String numStr) {
        Double ret = null;
        if (numStr != null) {
            try {
                ret = Double.valueOf(numStr);
            } catch (NumberFormatException ignore) {
            }
        }
        return ret;
    }

    public static long toLong(String numStr, long defaultNum) {
        long ret = defaultNum;
        if (numStr != null) {
            try {
                ret = Long.parseLong(numStr);
            } catch (NumberFormatException ignore) {
            }
        }
        return ret;
    }

    public static Long toLongOrNull(String numStr) {
        Long ret = null;
        if (numStr != null) {
            try {
                ret = Long.valueOf(numStr);
            } catch (NumberFormatException ignore) {
            }
        }
        return ret;
    }

    public static int toInt(String numStr) {
        // Unparseable input gives 0, so "0" and "abc" return the same value.
        return toInt(numStr, 0);
    }

    public static int toInt(String numStr, int defaultNum) {
        int ret = defaultNum;
        if (numStr != null) {
            try {
                ret = Integer.parseInt(numStr);
            } catch (NumberFormatException ignore) {
            }
        }
        return ret;
    }

    public static Integer toIntOrNull(String integerStr) {
        Integer ret = null;
        if (integerStr != null) {
            try {
                ret = Integer.valueOf(integerStr);
            } catch (NumberFormatException ignore) {
            }
        }
        return ret;
    }

    public static boolean isInteger(String numStr) {
        // True only for values within int range; "2147483648" gives false.
        return toIntOrNull(numStr) != null;
    }

    public static Short toShortOrNull(String numStr) {
        Short target = null;
        if (numStr != null) {
            try {
                target = Short.valueOf(numStr);
            } catch (NumberFormatException ignore) {
            }
        }
        return target;
    }

    public static Byte toByteOrNull(String numStr) {
        Byte target = null;
        if (numStr != null) {
            try {
                // Byte range is -128 to 127, so "200" gives null.
                target = Byte.valueOf(numStr);
            } catch (NumberFormatException ignore) {
            }
        }
        return target;
    }
}
