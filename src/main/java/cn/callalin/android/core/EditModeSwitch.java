package cn.callalin.android.core;

/** Whether click events are being edited (the debug white-list editor turns it off while open). */
public class EditModeSwitch {

    private static volatile boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        EditModeSwitch.enabled = enabled;
    }
}
