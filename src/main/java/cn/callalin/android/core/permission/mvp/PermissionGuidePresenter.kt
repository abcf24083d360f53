/*
 * Fills a permission guide row from its model by copying the description and title text. The image
 * is shown only when the model has a positive resource id; otherwise it is removed from the
 * layout.
 */
package cn.callalin.android.core.permission.mvp

import android.view.View

import cn.callalin.android.ui.framework.mvp.BasePresenter2

class PermissionGuidePresenter(view: PermissionGuideItemView) :
    BasePresenter2<PermissionGuideItemView, PermissionItemModel>(view) {

    override fun bindModel(model: PermissionItemModel) {
        view.permissionItemDesc.text = model.desc
        view.permissionItemName.text = model.title
        if (model.img > 0) {
            view.permissionItemImg.visibility = View.VISIBLE
            view.permissionItemImg.setImageResource(model.img)
        } else {
            view.permissionItemImg.visibility = View.GONE
        }
    }
}
