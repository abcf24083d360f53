/*
 * Fills a challenge entry row with the mission's title, description and button text from the view
 * model. When bound with a null model it blanks all three, so a reused row shows none of the
 * previous mission's text.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.ChallengeGridItem
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMissionEntryViewModel

class MissionEntryPresenter(ui: ChallengeGridItem) :
    BaseFeedItemPresenter<ChallengeGridItem, FeedMissionEntryViewModel>(ui) {

    override fun bind(model: FeedMissionEntryViewModel?, position: Int) {
        super.bind(model, position)
        // Texts are copied straight from the mission entrance, with no visibility change when a
        // value is empty.
        model?.let {
            view.itemView.findViewById<TextView>(R.id.tvTitle).text = model.missionEntrance.title
            view.itemView.findViewById<TextView>(R.id.tvDes).text = model.missionEntrance.description
            view.itemView.findViewById<TextView>(R.id.tvGoChallenge).text = model.missionEntrance.navTitle
        } ?: let {
            view.itemView.findViewById<TextView>(R.id.tvTitle).text = ""
            view.itemView.findViewById<TextView>(R.id.tvDes).text = ""
            view.itemView.findViewById<TextView>(R.id.tvGoChallenge).text = ""
        }

    }
}
