package cn.callalin.android.core.permission.callback;

/** Whether the user confirmed (true) or closed (false) the permission guide. */
public interface GuideListener {
    void onGuideResult(boolean confirmed);
}
