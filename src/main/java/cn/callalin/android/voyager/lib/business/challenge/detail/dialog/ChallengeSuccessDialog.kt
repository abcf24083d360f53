/*
 * Shows a transparent-styled dialog filled from a FeedSection's title, description and icon, sized
 * to the screen width less a horizontal margin on each side. Its one action runs the caller's
 * publish callback and then closes the dialog.
 */
package cn.callalin.android.voyager.lib.business.challenge.detail.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.util.DisplayUtils

class ChallengeSuccessDialog(context: Context?,
                             private val notify: FeedSection,
                             val publish: () -> Unit)
    : Dialog(context, R.style.vyg_dialog_style_transparent) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vyg__dialog_challenge_success)
        // The margin dimension is taken twice, once per side; for example, a 1080 px screen with a
        // 48 px margin gives 984 px, while the height follows the content.
        val width = context.resources.displayMetrics.widthPixels - DisplayUtils.dimenToPx(R.dimen.vyg__dialog_margin_horizontal) * 2
        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.titleTv).text = notify.title
        findViewById<TextView>(R.id.descTv).text = notify.description
        AsImage.ofBitmap(notify.icon)
                .into(findViewById(R.id.iconIv))
        // publish runs before dismiss, so the callback still sees the dialog open.
        findViewById<TextView>(R.id.postTv).setOnClickListener {
            publish()
            dismiss()
        }
    }

}
