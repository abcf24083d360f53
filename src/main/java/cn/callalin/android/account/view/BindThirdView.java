package cn.callalin.android.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.callalin.android.framework.core.R;

/**
 * The page that offers to bind WeChat or QQ after login (layout account__view_bind_third).
 */
public class BindThirdView extends LinearLayout {

    public BindThirdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static BindThirdView create(Context context) {
        return (BindThirdView) View.inflate(context, R.layout.account__view_bind_third, null);
    }

    public View getBtnBack() {
        return findViewById(R.id.title_bar_left);
    }

    public View getBindQq() {
        return findViewById(R.id.bind_qq);
    }

    public View getBindWechat() {
        return findViewById(R.id.bind_wechat);
    }

    public View getBtnQuit() {
        return findViewById(R.id.btn_quit);
    }
}
