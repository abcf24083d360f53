/*
 * Fills the header of a challenge detail page from the challenge in the bound model. It sets the
 * time range, texts and medal image, and chooses between a video and a default background. It then
 * builds the info columns, the description images and the place card. Each rebuilt container is
 * cleared first, so rebinding does not pile up views. One VideoPlayerPresenter is created with the
 * presenter and used across all binds, and pauseVideo and resumeVideo call it too.
 */
package cn.callalin.android.voyager.lib.business.challenge.detail.item.presenter

import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.challenge.detail.item.holder.HeaderItem
import cn.callalin.android.voyager.lib.business.challenge.detail.item.viewmodel.ChallengeHeaderViewModel
import cn.callalin.android.voyager.lib.business.moment.detail.BindPlaceView
import cn.callalin.android.voyager.lib.business.place.list.PlaceCardBinder
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.widget.DigitFontTextView
import cn.callalin.android.voyager.lib.framework.widget.ScaleImageView
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.DisplayUtils

class ChallengeHeaderPresenter(ui:HeaderItem):BaseItemPresenter<HeaderItem, ChallengeHeaderViewModel>(ui){

    /**
     * Built once from the videoPlayFl frame when the presenter is constructed, so every bind
     * drives the same player.
     */
    private val videoPlayer:VideoPlayerPresenter = VideoPlayerPresenter(ui.view.findViewById<FrameLayout>(R.id.videoPlayFl))

    /**
     * Everything after super.bind reads model, not the viewModel parameter, so the super call must
     * come first.
     */
    override fun bind(viewModel: ChallengeHeaderViewModel, pos: Int) {
        super.bind(viewModel, pos)

        // Joins start and end into one string, for example "2020-01-01 09:00 - 2020-01-31 18:00".
        // It is shown in both timeTv and challengeTimeTv.
        val dateStr = String.format("%s - %s",
            DateUtils.formatDate(model.challenge.startTime, "yyyy-MM-dd HH:mm"),
            DateUtils.formatDate(model.challenge.endTime, "yyyy-MM-dd HH:mm")
        )

        ui.itemView.findViewById<TextView>(R.id.timeTv).also {
            it.text = dateStr
        }

        ui.itemView.findViewById<TextView>(R.id.challengeTimeTv).also {
            it.text = dateStr
        }

        ui.itemView.findViewById<TextView>(R.id.descTv).text = model.challenge.challenge

        ui.itemView.findViewById<TextView>(R.id.titleTv).text = model.challenge.title

        ui.itemView.findViewById<TextView>(R.id.descriptionTv).text = model.challenge.description

        ui.itemView.findViewById<TextView>(R.id.goalTv).text = model.challenge.goal

        ui.itemView.findViewById<TextView>(R.id.rulesTv).text = model.challenge.rules

        AsImage.ofBitmap(model.challenge.icon).into(ui.itemView.findViewById<ImageView>(R.id.medalIv))

        // With no video URL, the default background is shown and the player container is hidden.
        // Otherwise the background is hidden and the player starts on the URL.
        if(StringUtils.isEmpty(model.challenge.videoUrl)){
            ui.itemView.findViewById<View>(R.id.defaultBgView).visibility = View.VISIBLE
            videoPlayer.hideContainer()
        }else{
            ui.itemView.findViewById<View>(R.id.defaultBgView).visibility = View.GONE

            // The !! relies on the emptiness check just above.
            val videoUrl = model.challenge.videoUrl!!

            videoPlayer.play(videoUrl)
        }

        bindInfos()
        bindDescImages()
        bindSite()
    }

    /**
     * Hides infoLl when there are no infos. Otherwise it clears infoLl and adds one vertical
     * column per info.
     */
    private fun bindInfos(){
        if(CollectionUtils.isEmpty(model.challenge.infos)){
            ui.itemView.findViewById<LinearLayout>(R.id.infoLl).visibility = View.GONE
        }else {
            ui.itemView.findViewById<LinearLayout>(R.id.infoLl).visibility = View.VISIBLE

            // Clearing first stops a rebind from adding the columns a second time.
            ui.itemView.findViewById<LinearLayout>(R.id.infoLl).removeAllViews()

            model.challenge.infos?.run {
                for(info in this){
                    val layout = LinearLayout(context)
                    layout.orientation = LinearLayout.VERTICAL

                    // "left" maps to START and "right" to END. Any other value, null included,
                    // centers the column.
                    if(info.align == "left"){
                        layout.gravity = Gravity.START
                    }else if(info.align == "right"){
                        layout.gravity = Gravity.END
                    }else {
                        layout.gravity = Gravity.CENTER
                    }

                    // Width 0 with weight 1 gives every column an equal share, so three infos each
                    // take a third of the row.
                    val lp = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)

                    val titleTv = DigitFontTextView(context)
                    titleTv.setTextColor(ContextCompat.getColor(context, R.color.vyg__363A3E))
                    titleTv.setTextSize(24f)
                    titleTv.text = info.h1
                    val titleLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    layout.addView(titleTv, titleLp)

                    // h1 is always added at 24sp. h2 is added below it at 12sp, with a 1dp gap,
                    // only when it is non-empty.
                    if(StringUtils.isNotEmpty(info.h2)){
                        val descTv = TextView(context)
                        descTv.setTextColor(ContextCompat.getColor(context, R.color.vyg__7B8391))
                        descTv.setTextSize(12f)
                        descTv.text = info.h2
                        val descLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        descLp.topMargin = DisplayUtils.dpToPx(1f)
                        layout.addView(descTv, descLp)
                    }

                    ui.itemView.findViewById<LinearLayout>(R.id.infoLl).addView(layout, lp)
                }
            }
        }
    }

    /**
     * Adds one full-width image per URL, 16dp apart, each with a placeholder color and 12dp
     * corners. A null list leaves the container empty after clearing.
     */
    private fun bindDescImages(){
        ui.itemView.findViewById<LinearLayout>(R.id.imageContainer).removeAllViews()

        model.challenge.descImages?.run {
            for(imgUrl in this){
                val scaleImgView = ScaleImageView(context)
                var lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                lp.topMargin = DisplayUtils.dpToPx(16f)
                ui.itemView.findViewById<LinearLayout>(R.id.imageContainer).addView(scaleImgView, lp)
                // Scale is set after the view is added and before the image load starts.
                scaleImgView.setScale(335f, 206f)
                scaleImgView.scaleType = ImageView.ScaleType.CENTER_CROP
                AsImage.ofBitmap(imgUrl).setPlaceholder(R.color.vyg__image_default).setRadius(DisplayUtils.dpToPx(12f)).into(scaleImgView)
            }
        }
    }

    private fun bindSite(){
        val site = model.challenge.site
        // Passes the challenge's site to PlaceCardBinder as it is, together with the
        // bindPlaceView.
        PlaceCardBinder.bindPlace(site, ui.itemView.findViewById<BindPlaceView>(R.id.bindPlaceView))
    }


    fun pauseVideo(){
        videoPlayer.pausePlayback()
    }

    fun resumeVideo(){
        videoPlayer.stopPlayback()
    }
}
