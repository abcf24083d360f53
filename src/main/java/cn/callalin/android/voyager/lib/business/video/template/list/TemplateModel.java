/*
 * Serializable container for one template listing: a nullable list of categories and a nullable
 * list of template items. Each list is stored and returned by reference through its getter and
 * setter, with no checks.
 */
package cn.callalin.android.voyager.lib.business.video.template.list;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class TemplateModel implements Serializable {
    @Nullable
    private List<TemplateCategory> categories;                  //所有分类

    /**
     * Template entries for the listing; may be null when none were given.
     */
    @Nullable
    private List<TemplateData> itemList;

    @Nullable
    public final List<TemplateCategory> getCategories() {
        return categories;
    }

    public final void setCategories(@Nullable List<TemplateCategory> categories) {
        this.categories = categories;
    }

    @Nullable
    public final List<TemplateData> getItemList() {
        return itemList;
    }

    public final void setItemList(@Nullable List<TemplateData> itemList) {
        this.itemList = itemList;
    }
}
