/*
 * Fills one challenge row from its ChallengeModel: title, condition, date range, challenger count,
 * icon, status label and an optional site title. It then makes a tap on the row open that
 * challenge's detail page. Holders are reused across rows, so every view whose visibility depends
 * on the model is set explicitly in each branch. This stops a previous row's state from carrying
 * over.
 */
package cn.callalin.android.voyager.lib.business.challenge.list.item

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.challenge.ChallengeModel
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.util.DateUtils

class ChallengeItemBinder(ui: ChallengeItemHolder) : BaseItemPresenter<ChallengeItemHolder, ChallengeItemViewModel>(ui) {
    /**
     * memberStatus values read only in the in-progress branch; the fragment writes 1 after a
     * DelayEvent, so the row then shows the joined label.
     */
    private val joinedStatus = 1 //挑战中
    private val successStatus = 2 //挑战成功

    override fun bind(model: ChallengeItemViewModel?, i: Int) {
        super.bind(model, i)
        model?.let {
            view.itemView.findViewById<TextView>(R.id.tvChallengeName).text = model.challengeModel.title
            view.itemView.findViewById<TextView>(R.id.tvChallengeCondition).text = model.challengeModel.challenge
            // Start and end use the same pattern and are joined by an em dash with no spaces.
            val sDate = DateUtils.formatDate(model.challengeModel.startTime, "yyyy.MM.dd")
            val eDate = DateUtils.formatDate(model.challengeModel.endTime, "yyyy.MM.dd")
            val dateStr = "${sDate}—${eDate}"
            view.itemView.findViewById<TextView>(R.id.tvChallengeDate).text = dateStr
            view.itemView.findViewById<TextView>(R.id.tvChallengeMemNum).text = "${model.challengeModel.challengerCount}人挑战"
            AsImage.ofBitmap(model.challengeModel.icon).into(view.itemView.findViewById<ImageView>(R.id.imgChallengeIcon))
            // Upcoming challenges hide the challenger count, while the other two states show it
            // again; each state also sets its own background drawable.
            when (model.challengeModel.status) {
                ChallengeModel.ChallengeStatusFuture -> {
                    view.itemView.findViewById<TextView>(R.id.tvChallengeStatus).text = "即将开始"
                    view.itemView.findViewById<TextView>(R.id.tvChallengeStatus).setBackgroundResource(R.drawable.vyg__shape_4c93ff_70c3ff_r100)
                    view.itemView.findViewById<TextView>(R.id.tvChallengeMemNum).visibility = View.GONE
                }
                ChallengeModel.ChallengeStatusDoing -> {
                    // Only in the in-progress state does the label depend on the member: values 1
                    // and 2 each get their own label, and any other value shows the join prompt.
                    val statusText = if (model.challengeModel.memberStatus == joinedStatus) {  //已参与
                        "参与中"
                    } else if (model.challengeModel.memberStatus == successStatus) { //已成功
                        "挑战成功"
                    } else "立即参加"
                    view.itemView.findViewById<TextView>(R.id.tvChallengeStatus).text = statusText
                    view.itemView.findViewById<TextView>(R.id.tvChallengeStatus).setBackgroundResource(R.drawable.vyg__shape_ff3140_ffab7a_r14)
                    view.itemView.findViewById<TextView>(R.id.tvChallengeMemNum).visibility = View.VISIBLE

                }
                ChallengeModel.ChallengeStatusFinished -> {
                    view.itemView.findViewById<TextView>(R.id.tvChallengeStatus).text = "已结束"
                    view.itemView.findViewById<TextView>(R.id.tvChallengeStatus).setBackgroundResource(R.drawable.vyg__shape_d9e0e4_r100)
                    view.itemView.findViewById<TextView>(R.id.tvChallengeMemNum).visibility = View.VISIBLE
                }
            }

            //设置站点title
            if (StringUtils.isEmpty(model.challengeModel.siteTitle)) {
                // Hidden for an empty title; the else branch makes it visible again because a
                // reused view may still be hidden from an earlier row.
                view.itemView.findViewById<TextView>(R.id.siteTitleTv).visibility = View.GONE
            } else {
                view.itemView.findViewById<TextView>(R.id.siteTitleTv).visibility = View.VISIBLE
                view.itemView.findViewById<TextView>(R.id.siteTitleTv).text = model.challengeModel.siteTitle
            }
        }
        // Set even when model is null; at tap time the lambda reads the presenter's model
        // property, not the bind argument, to get the missionId.
        view.itemView.setOnClickListener {
            Navigator.openChallengeDetail(this.model.challengeModel.missionId)
        }
    }
}
