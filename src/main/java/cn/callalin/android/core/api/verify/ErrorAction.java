/*
 * Lists the error pages the client can route to. Each has a full URL under BASE_URL, the highest
 * version it handles and, for the verification pages, the server error code that selects it.
 * shouldIntercept decides from an error code whether a response goes to one of these pages.
 * isActionSupported checks a requested URL and version against the matching entry.
 */
package cn.callalin.android.core.api.verify;

import cn.callalin.android.core.utils.StringUtils;

public enum ErrorAction {
    DIALOG_DEFAULT("/dialog/default", "1.1"),
    VERIFY_SMS("/verify/sms", "1.0", 444),
    VERIFY_GEETEST("/verify/geetest", "1.0", 445),
    VERIFY_CAPTCHA("/verify/dun", "1.0", 446),;

    public static final String BASE_URL = "http://error.nav.example";

    public final String url;
    public final String version;
    public final Integer errorCode;

    ErrorAction(String url, String version) {
        this(url, version, null);
    }

    /**
     * BASE_URL is prepended here, so isActionSupported compares full URLs.
     */
    ErrorAction(String url, String version, Integer errorCode) {
        this.url = BASE_URL + url;
        this.version = version;
        this.errorCode = errorCode;
    }

    public static boolean shouldIntercept(int errorCode) {
        // every code in [50000, 60000) is intercepted
        if (errorCode >= 50000 && errorCode < 60000) {
            return true;
        }

        // Outside the range only 444, 445 and 446 match. DIALOG_DEFAULT has no code and never
        // matches here.
        for (ErrorAction errorAction : ErrorAction.values()) {
            if (errorAction.errorCode != null && errorAction.errorCode == errorCode) {
                return true;
            }
        }

        return false;
    }

    public static boolean isActionSupported(String url, String version) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }

        ErrorAction targetAction = null;
        ErrorAction[] errorActions = ErrorAction.values();

        // The first entry in declaration order whose URL is a prefix of the given one wins. Query
        // strings or extra path segments after that prefix still match.
        for (ErrorAction errorAction : errorActions) {
            if (url.startsWith(errorAction.url)) {
                targetAction = errorAction;
                break;
            }
        }

        if (targetAction == null) {
            return false;
        }

        if (StringUtils.isEmpty(version)) {
            return false;
        }

        // Supported when the entry's version is at least the requested one: "1.1" handles "1.0"
        // and "1.1" but not "1.2". A non-numeric segment such as "1.x" makes parsing throw, and
        // the result is false.
        boolean supported = false;
        try {
            supported = compareVersions(targetAction.version, version) >= 0;
        } catch (NumberFormatException e) {
            // ignore
        }
        return supported;
    }

    private static int compareVersions(String left, String right) throws NumberFormatException {
        String[] leftArr = left.split("\\.");
        String[] rightArr = right.split("\\.");

        // Missing segments count as 0, so "1.0" and "1.0.0" are equal. The first differing segment
        // decides, compared as numbers: "1.10" is greater than "1.9".
        for (int i = 0, length = Math.max(leftArr.length, rightArr.length); i < length; i++) {
            Integer leftVal = i < leftArr.length ? Integer.parseInt(leftArr[i]) : 0;
            Integer rightVal = i < rightArr.length ? Integer.parseInt(rightArr[i]) : 0;
            int ret = leftVal.compareTo(rightVal);
            if (ret != 0) {
                return ret;
            }
        }

        return 0;
    }
}
