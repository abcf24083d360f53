package cn.callalin.android.core.permission.model;

import cn.callalin.android.core.permission.mvp.PermissionItemModel;

import java.util.List;

/** What the permission guide shows: title, text, the button's text, and the permissions. */
public class PermissionGuideModel {

    private final String title;
    private final String desc;
    private final String bottomDesc;
    private final List<PermissionItemModel> list;
    private boolean showClose;

    public PermissionGuideModel(String title, String desc, String bottomDesc, List<PermissionItemModel> list) {
        this.title = title;
        this.desc = desc;
        this.bottomDesc = bottomDesc;
        this.list = list;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getBottomDesc() {
        return bottomDesc;
    }

    public List<PermissionItemModel> getList() {
        return list;
    }

    public boolean isShowClose() {
        return showClose;
    }
}
