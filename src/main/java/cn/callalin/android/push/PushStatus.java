package cn.callalin.android.push;

/**
 * What became of a tapped push: opened, or nothing could open it.
 */
public enum PushStatus {
    OPEN, ILLEGAL
}
