/*
 * Fetches a template's details by id inside a loading dialog's task, then opens the material
 * selection page with the result through MainThreadUtils.post. A failed fetch is logged and
 * reported with a toast.
 */
package cn.callalin.android.voyager.lib.business.video.template

import android.app.Activity

import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.MainThreadUtils
import cn.callalin.android.voyager.lib.util.ToastUtils
import cn.callalin.android.voyager.lib.business.video.template.list.TemplateApi
import cn.callalin.android.voyager.lib.framework.dialog.LoadingDialogManager
import cn.callalin.android.voyager.lib.framework.route.PageNavigator

object TemplateLoader {

    @JvmStatic
    fun loadTemplate(activity: Activity?, templateId: Long) {
        // Nothing is shown or fetched for a null or destroyed activity.
        if (activity == null || activity.isDestroyed) return
        val dialog = LoadingDialogManager(activity)
        dialog.show(object : LoadingDialogManager.Task {
            override fun run() {
                // Any exception from the fetch is logged and turned into null, so a thrown error
                // and a null result both lead to the toast.
                val templateData = try {
                    TemplateApi().fetchTemplateDetail(templateId)
                } catch (e: Exception) {
                    LogUtils.error("TemplateUtils", e.message)
                    null
                }
                if (templateData != null) {
                    // Navigation goes through MainThreadUtils.post instead of being called
                    // directly inside the task.
                    MainThreadUtils.post {
                        PageNavigator.openMaterialSelect(templateData, null, true)
                    }
                } else {
                    ToastUtils.showToast("视频模板数据加载失败")
                }
            }
        }, "加载中")
    }

}
