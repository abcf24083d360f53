package cn.callalin.android.push;

import android.app.Notification;
import android.content.SharedPreferences;

/**
 * Push设置项
 * <p>
 * 从SharedPreferences加载各个设置项
 * </p>
 */
public class PushSettings {

    private final SharedPreferences prefs;

    // 是否接收
    private boolean accept = true;

    // 声音和震动设置
    private boolean sound = true;
    private boolean vibrate = true;
    private boolean lights = true;

    // 接收消息的时间段
    private int startHour = -1;
    private int startMinute = -1;
    private int endHour = -1;
    private int endMinute = -1;

    public PushSettings(SharedPreferences prefs) {
        this.prefs = prefs;
        loadSettings();
    }

    public boolean isAccept() {
        return accept;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    private void loadSettings() {
        accept = prefs.getBoolean("__accept", true);
        sound = prefs.getBoolean("__sound", true);
        vibrate = prefs.getBoolean("__vibrate", true);
        lights = prefs.getBoolean("__lights", true);
        startHour = prefs.getInt("__start_hour", 0);
        startMinute = prefs.getInt("__start_minute", 0);
        endHour = prefs.getInt("__end_hour", 23);
        endMinute = prefs.getInt("__end_minute", 59);
    }

    /**
     * 读取defaults
     *
     * @return 通知的defaults标志位
     */
    public int getDefaults() {
        int defaults = 0x0;
        defaults |= (sound ? Notification.DEFAULT_SOUND : 0x0);
        defaults |= (vibrate ? Notification.DEFAULT_VIBRATE : 0x0);
        defaults |= (lights ? Notification.DEFAULT_LIGHTS : 0x0);
        return defaults;
    }
}
