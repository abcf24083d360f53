package cn.callalin.android.voyager.lib.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Numbers as text: fixed decimals (always with a dot), coordinates, byte sizes and distances.
 */
public class FormatUtils {

    public static String formatFixedDecimals(double value, int digits) {
        return String.format(Locale.US, "%." + digits + "f", value);
    }

    /** At most {@code digits} decimals, without trailing zeros. */
    public static String formatOptionalDecimals(double value, int digits) {
        BigDecimal decimal = BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).stripTrailingZeros();
        return decimal.scale() < 0 ? decimal.setScale(0).toPlainString() : decimal.toPlainString();
    }

    public static String formatOneDecimal(double value) {
        return formatFixedDecimals(value, 1);
    }

    public static String formatOneDecimal(float value) {
        return formatFixedDecimals(value, 1);
    }

    public static String formatTwoDecimals(double value) {
        return formatFixedDecimals(value, 2);
    }

    public static String formatTwoDecimal(double value) {
        return formatTwoDecimals(value);
    }

    public static String formatSixDecimal(double value) {
        return formatFixedDecimals(value, 6);
    }

    public static String formatPrecise(double value) {
        return formatOptionalDecimals(value, 8);
    }

    public static String formatCoordinates(double lat, double lng) {
        return formatSixDecimal(lat) + "," + formatSixDecimal(lng);
    }

    public static String format(double value) {
        return formatOptionalDecimals(value, 1);
    }

    /** Bytes as B, KB, MB or GB with one decimal. */
    public static String formatByteSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        return kiloBytesText(bytes / 1024.0);
    }

    public static String formatKiloByteSize(long kiloBytes) {
        return kiloBytesText(kiloBytes);
    }

    private static String kiloBytesText(double kiloBytes) {
        if (kiloBytes < 1024) {
            return formatOneDecimal(kiloBytes) + "KB";
        }
        if (kiloBytes < 1024 * 1024) {
            return formatOneDecimal(kiloBytes / 1024) + "MB";
        }
        return formatOneDecimal(kiloBytes / 1024 / 1024) + "GB";
    }

    /** Meters under 1000 as whole meters, else kilometers with two decimals. */
    public static String formatDistanceWithUnits(int meters, String meterUnit, String kilometerUnit) {
        return meters < 1000 ? meters + meterUnit : formatTwoDecimals(meters / 1000.0) + kilometerUnit;
    }

    public static String formatDistance(double meters) {
        return formatDistanceWithUnits((int) Math.round(meters), "米", "公里");
    }
}
