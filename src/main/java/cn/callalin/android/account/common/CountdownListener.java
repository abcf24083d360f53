package cn.callalin.android.account.common;

public interface CountdownListener {
    /**
     * 心跳事件
     *
     * @param currentTime 剩余时间
     */
    void onTick(int currentTime);

    void onFinish();
}
