/*
 * Binds one notice row from model.messageNoticeModel: the cover icon, the title, the creation date
 * as an absolute year-month-day string, and a row click that opens navProtocol through
 * RouterFacade.
 */
package cn.callalin.android.voyager.lib.business.msg.item

import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.route.RouterFacade
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.msg.viewmodel.MessageNoticeViewModel
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.util.DateUtils

class MessageNoticeItem(ui: MessageNoticeItemViewModel) : BaseItemPresenter<MessageNoticeItemViewModel, MessageNoticeViewModel>(ui) {

    /**
     * model must not be null, because the !! throws a NullPointerException for a null model.
     */
    override fun bind(model: MessageNoticeViewModel?, index: Int) {
        super.bind(model, index)

        // The same shape serves as placeholder and error image, so a failed load looks the same as
        // one still loading.
        AsImage.ofBitmap(model!!.messageNoticeModel.cover)
                .setPlaceholder(R.drawable.vyg__shape_dee3ea_r6)
                .setError(R.drawable.vyg__shape_dee3ea_r6)
                .into(ui.itemView.findViewById<ImageView>(R.id.imgNoticeIcon))

        ui.itemView.findViewById<TextView>(R.id.tvMsgContent).text = model.messageNoticeModel.title
        // This shows a fixed date pattern instead of the relative time that MessageItem uses.
        ui.itemView.findViewById<TextView>(R.id.tvMsgTime).text = DateUtils.formatDate(model.messageNoticeModel.createTime, "yyyy-MM-dd")

        ui.itemView.setOnClickListener { RouterFacade.openUrl(model.messageNoticeModel.navProtocol) }
    }
}
