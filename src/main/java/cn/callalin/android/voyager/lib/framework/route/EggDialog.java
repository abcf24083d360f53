/*
 * Shows a numeric prompt and opens DevModeSettingActivity when the entry matches a code built from
 * today's date. isEggCode formats the current time as yyyyMMdd and appends a dot and the sum of
 * its digits from digitSum. Debuggable builds also accept the bare date string.
 */
package cn.callalin.android.voyager.lib.framework.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.voyager.lib.business.dev.DevModeSettingActivity;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.voyager.lib.util.DateUtils;

/**
 * 彩蛋弹窗工具类
 */
public class EggDialog {

    /**
     * Shows a number prompt. A matching code opens the developer settings, and any other entry reopens the
     * prompt until the user taps cancel.
     */
    public static void showEggDialog(final Activity activity){
        final EditText input = new EditText(activity);
        // TYPE_NUMBER_FLAG_DECIMAL lets the user type the dot that separates the date from its
        // digit sum.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        new AlertDialog.Builder(activity)
                .setTitle("芝麻开门")                    //设置显示的title
                .setView(input)                          //在title下面显示一个EditText
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {       //监听确定button
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String password = input.getText().toString();
                        if(isEggCode(password)){         // 密码正确时跳转
                            activity.startActivity(new Intent(activity, DevModeSettingActivity.class));
                        }else{                           // 密码错误时再次弹出
                            // This call runs from the click callback after the old dialog has been
                            // shown and returned, so each wrong entry builds a fresh dialog and
                            // input without deepening the stack.
                            showEggDialog(activity);
                        }
                    }
                })
                .setNegativeButton("取消", null)           //否定button
                .setCancelable(false)                    //点击外部不消失
                .create()                                //创建对话框
                .show();
    }

    private static boolean isEggCode(String str){
        // For example, for a date string whose eight digits add up to 14, the code accepted in
        // every build is that string followed by ".14".
        String todcode = DateUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd"); // 获取今日日期
        if(CallalinConfig.isDebuggable()){
            if(todcode.equals(str) || (todcode + "." + digitSum(todcode)).equals(str)){
                return true;
            }
        }else{
            if((todcode + "." + digitSum(todcode)).equals(str)){
                return true;
            }
        }
        return false;
    }

    // 对字符串求和：12 => 1+2
    private static String digitSum(String text){
        int sum = 0;
        for(int i=0 ; i<text.length(); i++){
            try {
                // Parses one character at a time, so a non-digit character is logged and skipped
                // and adds nothing to the sum.
                sum += Integer.parseInt(text.substring(i, i + 1));
            } catch (NumberFormatException e) {
                LogUtils.error("egg", e.getMessage());
            }
        }
        return String.valueOf(sum);
    }
}
