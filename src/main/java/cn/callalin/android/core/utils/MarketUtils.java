package cn.callalin.android.core.utils;

import android.content.Intent;
import android.net.Uri;

import cn.callalin.android.core.config.CallalinConfig;

public class MarketUtils {
    public static void openAppMarket() {
        try {
            Intent in = new Intent(Intent.ACTION_VIEW);
            in.setData(Uri.parse("market://details?id=" + CallalinConfig.getContext().getPackageName()));
            // NEW_TASK is required when starting an activity from a non-Activity context such as
            // the one CallalinConfig supplies.
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CallalinConfig.getContext().startActivity(in);
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
            ToastUtils.showToast("当前手机不支持应用市场！");
        }
    }
}
