/*
 * Binds one distance summary card: an optional province map with a visited-region count, the total
 * distance, an optional rank row, three counters and up to three medal icons. bind fills every
 * view from the DistanceModel and the map list, then attaches click listeners that capture the
 * values as they were at that bind. The map listener sends logged-out users to login. It shares
 * the "key_distance_guide" preference with bind, and that preference decides whether the guide
 * image shows.
 */
package cn.callalin.android.voyager.lib.business.ucenter.mydistance

import android.annotation.SuppressLint
import android.view.View
import cn.callalin.android.core.route.RouterFacade
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.framework.dialog.CommonDialog
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.util.PrefsUtils
import cn.callalin.android.voyager.lib.util.ToastUtils
import kotlinx.android.synthetic.main.vyg__distance_fragment.view.*

class DistanceItemPresenter(
    ui: DistanceViewHolder,
    private val showGuide: Boolean,
    val mapClick: () -> Unit
) : BaseItemPresenter<DistanceViewHolder, DistanceViewModel>(ui) {

    @SuppressLint("SetTextI18n")
    override fun bind(model: DistanceViewModel, position: Int) {
        super.bind(model, position)

        val distanceModel = model.distanceModel
        ui.itemView.apply {
            // The medal listener is cleared first and attached again near the end, so a rebound
            // view never keeps a listener built for an earlier model.
            imgMedalBg.setOnClickListener(null)

            val currentMapModel = this@DistanceItemPresenter.model.mapModel
            // The map branch runs only when the province list holds exactly 34 entries; a null,
            // empty or differently sized list hides the map frame.
            if (CollectionUtils.isNotEmpty(currentMapModel) && currentMapModel!!.size == 34) {
                // 地图模式
                val zones = distanceModel.zones
                val total = zones?.total ?: 0

                chinaMapView.setProvinceData(
                    this@DistanceItemPresenter.model.mapModel!!,
                    this@DistanceItemPresenter.model.distanceModel.zones?.provinces
                )

                mapFl.visibility = View.VISIBLE
                cityCountTv.text = total.toString()
                // The listener keeps the total from this bind, so a changed model needs a rebind
                // to reach it.
                mapFl.setOnClickListener(MapClickListener(total, this@DistanceItemPresenter))

                // The guide shows only when the constructor flag allows it and the preference
                // still holds its default true; both map click paths write false to it.
                if (showGuide && PrefsUtils.getBoolean("key_distance_guide", true)) {
                    guideIv.visibility = View.VISIBLE
                } else {
                    guideIv.visibility = View.GONE
                }
            } else {
                mapFl.visibility = View.GONE
            }

            val totalDistance = distanceModel.totalDistance
            // The distance becomes an Int before the division by 1000, so any fraction is dropped
            // first. Fewer decimals show as the value grows: 523 shows "0.52", 1234567 shows
            // "1234.6", 12345678 shows "12346". String.format uses the default locale.
            val totalKM = (totalDistance?.toInt() ?: 0) / 1000f
            when {
                totalKM == 0f -> {
                    totalDis.text = "0"
                }
                totalKM < 1000f -> {
                    totalDis.text = String.format("%.2f", totalKM)
                }
                totalKM < 10000f -> {
                    totalDis.text = String.format("%.1f", totalKM)
                }
                else -> {
                    totalDis.text = String.format("%.0f", totalKM)
                }
            }

            // The rank row shows and becomes clickable only when rankInfo exists; otherwise the
            // whole row is hidden.
            distanceModel.rankInfo?.let { rankInfo ->
                distanceRankLayout.visibility = View.VISIBLE
                rankTv.text = rankInfo.rank
                rankNavTv.text = rankInfo.navTitle
                distanceRankLayout.setOnClickListener(RankClickListener(rankInfo))
            } ?: distanceRankLayout.let {
                it.visibility = View.GONE
            }

            tvTotalDay.text = distanceModel.totalDays?.toString() ?: "0"
            tvMaxAlt.text = distanceModel.maxAlt?.toString() ?: "0"
            tvTravelCount.text = distanceModel.travelCount?.toString() ?: "0"

            imgMedalBg.setOnClickListener(MedalClickListener(distanceModel, this@DistanceItemPresenter))

            // Each medal slot shows the icon at its index or hides, so two medals leave the third
            // slot hidden; with no medals object the count reads zero and all slots hide.
            distanceModel.medals?.run {
                tvMedalCount.text = "${total}枚"
                val firstMedal = itemList?.getOrNull(0)
                if (firstMedal != null) {
                    AsImage.ofBitmap(firstMedal.icon)
                        .setPlaceholder(R.drawable.vyg__shape_dee3ea_r12)
                        .into(imgMedal1)
                    imgMedal1.visibility = View.VISIBLE
                } else {
                    imgMedal1.visibility = View.GONE
                }
                val secondMedal = itemList?.getOrNull(1)
                if (secondMedal != null) {
                    AsImage.ofBitmap(secondMedal.icon)
                        .setPlaceholder(R.drawable.vyg__shape_dee3ea_r12)
                        .into(imgMedal2)
                    imgMedal2.visibility = View.VISIBLE
                } else {
                    imgMedal2.visibility = View.GONE
                }
                val thirdMedal = itemList?.getOrNull(2)
                if (thirdMedal != null) {
                    AsImage.ofBitmap(thirdMedal.icon)
                        .setPlaceholder(R.drawable.vyg__shape_dee3ea_r12)
                        .into(imgMedal3)
                    imgMedal3.visibility = View.VISIBLE
                } else {
                    imgMedal3.visibility = View.GONE
                }
            } ?: run {
                tvMedalCount.text = "0枚"
                imgMedal1.visibility = View.GONE
                imgMedal2.visibility = View.GONE
                imgMedal3.visibility = View.GONE
            }
        }
    }

    // A navigation protocol is opened when present; without one, logged-in users get a toast and
    // logged-out users a login prompt. With null medals, only logged-out users see a reaction.
    private class MedalClickListener(
        var model: DistanceModel,
        var presenter: DistanceItemPresenter
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            model.medals?.run {
                if (StringUtils.isNotEmpty(navProtocol)) {
                    RouterFacade.openUrl(navProtocol)
                } else {
                    if (AccountHelper.isLoggedIn()) {
                        ToastUtils.showToast("敬请期待")
                    } else {
                        AccountHelper.requireLogin("", null)
                    }
                }
            } ?: run {
                if (!AccountHelper.isLoggedIn()) {
                    AccountHelper.requireLogin("", null)
                }
            }
        }
    }

    private class MapClickListener(
        var total: Int,
        private val presenter: DistanceItemPresenter
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            // A true result from requireLogin ends the click here.
            if (AccountHelper.requireLogin("个人里程", null)) {
                return
            }
            // With recorded regions the map callback runs and the guide is dismissed for good by
            // clearing the preference.
            if (total > 0) {
                presenter.mapClick.invoke()
                presenter.ui.itemView.guideIv.visibility = View.GONE
                PrefsUtils.putBoolean("key_distance_guide", false)
            } else {
                // With zero regions, a dialog appears only when the guide flag is on; its right
                // button opens main tab 2 and the guide is dismissed. With the flag off the click
                // does nothing.
                if (presenter.showGuide) {
                    CommonDialog(
                        presenter.context, CommonDialog.Params(
                            "您还没有记录过出行，无法查看里程图",
                            "以后再说",
                            "去记录",
                            object : CommonDialog.ButtonListener() {
                                override fun onRightClick() {
                                    PageNavigator.openMainTab(2)
                                }
                            }
                        )
                    ).show()

                    presenter.ui.itemView.guideIv.visibility = View.GONE
                    PrefsUtils.putBoolean("key_distance_guide", false)
                }
            }
        }
    }

    private class RankClickListener(val info: RankInfo) : View.OnClickListener {
        override fun onClick(v: View) {
            RouterFacade.openUrl(info.navProtocol)
        }
    }

}
