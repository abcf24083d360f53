/*
 * A dialog with delete and edit-remark actions, sized to the screen width minus a horizontal
 * margin on both sides. Each action dismisses the dialog before running its callback.
 */
package cn.callalin.android.voyager.lib.business.ucenter.collection.loc

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.util.DisplayUtils

class LocEditDialog(
    context: Context,
    val delete: () -> Unit,
    val editRemark: () -> Unit
) : Dialog(context, R.style.vyg_dialog_style) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vyg__loc_edit_dialog)

        // For example, a 1080 px screen with a 48 px margin gives a content width of 984 px.
        val contentWidth = context.resources.displayMetrics.widthPixels - DisplayUtils.dimenToPx(R.dimen.vyg__dialog_margin_horizontal) * 2
        window?.setLayout(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

        findViewById<TextView>(R.id.deleteTv).setOnClickListener {
            dismiss()
            delete()
        }

        findViewById<TextView>(R.id.editRemarkTv).setOnClickListener {
            dismiss()
            editRemark()
        }
    }
}
