package cn.callalin.android.core.permission.mvp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.framework.core.R;
import cn.callalin.android.ui.framework.mvp.ViewProvider;

/** A row of the permission guide: icon, name and reason. */
public class PermissionGuideItemView extends LinearLayout implements ViewProvider {

    private TextView permissionItemName;
    private TextView permissionItemDesc;
    private ImageView permissionItemImg;

    public PermissionGuideItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static PermissionGuideItemView newInstance(ViewGroup parent) {
        return (PermissionGuideItemView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.core__permission_guide_item, parent, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        permissionItemName = findViewById(R.id.permission_item_name);
        permissionItemDesc = findViewById(R.id.permission_item_desc);
        permissionItemImg = findViewById(R.id.permission_item_img);
    }

    public TextView getPermissionItemName() {
        return permissionItemName;
    }

    public TextView getPermissionItemDesc() {
        return permissionItemDesc;
    }

    public ImageView getPermissionItemImg() {
        return permissionItemImg;
    }

    @Override
    public View getView() {
        return this;
    }
}
