/*
 * Parses a dotted version name into three numeric parts and orders versions by one combined code.
 */
package cn.callalin.android.core.update;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.NumberUtils;

public class Version implements Comparable {
    private int major;
    private int minor;
    private int patch;

    @Override
    public int compareTo(Object another) {
        return compareVersion((Version) another);
    }

    /**
     * Missing parts stay 0. A null string throws inside the try, is logged, and leaves the version
     * at 0.0.0.
     */
    public Version(String version) {
        try {
            String[] ss = version.split("\\.");
            this.major = parseVersionPart(ss, 0);
            minor = parseVersionPart(ss, 1);
            patch = parseVersionPart(ss, 2);
        } catch (Exception e) {
            LogUtils.exception("默认替换", e);
        }
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }

    private static int parseVersionPart(String[] ss, int idx) {
        int val = 0;

        if (idx <= ss.length - 1) {
            int part = NumberUtils.toInt(ss[idx], 0);
            // Unparsable, negative or over-999 parts become 0, so each part fits in three decimal
            // digits of the code.
            val = (part > 999 || part < 0) ? 0 : part;
        }
        return val;
    }

    private static int toVersionCode(Version version) {
        // Example: 2.10.3 becomes 2010003.
        return version.major * 1000000 + version.minor * 1000 + version.patch;
    }

    public int compareVersion(Version rhs) {
        // Positive when this version is newer, zero when equal, negative when older.
        return toVersionCode(this) - toVersionCode(rhs);
    }
}
