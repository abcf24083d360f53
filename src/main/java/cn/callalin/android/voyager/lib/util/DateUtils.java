package cn.callalin.android.voyager.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as text. Timestamps are in milliseconds, durations in seconds.
 */
public class DateUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** The time of a text in the given pattern, in milliseconds; 0 when it can't be read. */
    public static long parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static String formatDateTime(long millis) {
        return formatDate(millis, "yyyy-MM-dd HH:mm");
    }

    public static String formatFileTimestamp() {
        return formatDate(System.currentTimeMillis(), "yyyyMMddHHmmss");
    }

    public static String formatDateWithWeekday(long millis) {
        return formatDate(millis, "yyyy年MM月dd日 EEEE");
    }

    /** Seconds as mm:ss, or as HH:mm:ss when {@code withHours} or when an hour is reached. */
    public static String formatDuration(long seconds, boolean withHours) {
        if (withHours || seconds >= 3600) {
            return formatDurationHms(seconds);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatDurationHms(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** 刚刚, x分钟前, x小时前, x天前 within a week, else the date. */
    public static String formatRelativeTime(long millis) {
        long passed = System.currentTimeMillis() - millis;
        if (passed < MINUTE) {
            return "刚刚";
        } else if (passed < HOUR) {
            return passed / MINUTE + "分钟前";
        } else if (passed < DAY) {
            return passed / HOUR + "小时前";
        } else if (passed < 7 * DAY) {
            return passed / DAY + "天前";
        }
        return formatDate(millis, "yyyy-MM-dd");
    }

    /** The day (今天, 明天 or MM月dd日) and the time (HH:mm) of a moment. */
    public static String[] splitDayAndTime(long millis) {
        Calendar today = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(millis);
        String day;
        if (sameDay(today, target)) {
            day = "今天";
        } else {
            today.add(Calendar.DAY_OF_YEAR, 1);
            day = sameDay(today, target) ? "明天" : formatDate(millis, "MM月dd日");
        }
        return new String[]{day, formatDate(millis, "HH:mm")};
    }

    /** Seconds or milliseconds since 1970 as milliseconds. */
    public static long normalizeTimestampMillis(long time) {
        return time < 100000000000L ? time * 1000 : time;
    }

    /** Whether two timestamps (text, seconds or milliseconds) fall on the same day. */
    public static boolean isSameDay(String time1, String time2) {
        try {
            Calendar c1 = Calendar.getInstance();
            c1.setTimeInMillis(normalizeTimestampMillis(Long.parseLong(time1)));
            Calendar c2 = Calendar.getInstance();
            c2.setTimeInMillis(normalizeTimestampMillis(Long.parseLong(time2)));
            return sameDay(c1, c2);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Whether a text is a date written as yyyyMMdd. */
    public static boolean isCompactDate(String text) {
        if (text == null || !text.matches("\\d{8}")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        format.setLenient(false);
        try {
            format.parse(text);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    private static boolean sameDay(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
