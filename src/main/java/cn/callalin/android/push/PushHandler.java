package cn.callalin.android.push;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送后端处理类
 * <p>
 * 处理和推送后端交互
 * </p>
 */
public abstract class PushHandler {

    protected Context context;

    /**
     * 设置context
     *
     * @param context 上下文
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 初始化
     */
    public abstract void onInit();

    /**
     * 状态改变
     */
    public abstract void onStatusChanged(int status);

    /**
     * 推送时间允许范围发生改变
     *
     * @param startHour   起始小时
     * @param startMinute 起始分钟
     * @param endHour     结束小时
     * @param endMinute   结束分钟
     */
    public abstract void onTimeRangeChanged(int startHour, int startMinute, int endHour, int endMinute);

    /**
     * 关闭推送
     */
    public abstract void onStop();

    /**
     * 销毁Handler，释放资源
     */
    public abstract void onDestroy();

    /**
     * 构建参数，包含pushId
     *
     * @return 参数表
     */
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("pushId", PushPreferences.getPushToken());
        return params;
    }

}
