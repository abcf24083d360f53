/*
 * Fills a place card view from a PlaceModel: cover and badges, title, an info line with
 * difficulty, distance and altitude, a one-line tag row or a highlight text, and click handlers.
 * bindPlace is the entry point and calls the other binders. bindStar is also public, and the
 * favourite listener calls it again after a successful toggle. Each listener keeps the model it
 * was bound with, so a card must be rebound whenever its model changes. Tags are cleared and most
 * visibilities are set both ways on every pass, so a reused card does not keep its earlier state.
 */
package cn.callalin.android.voyager.lib.business.place.list

import android.content.res.ColorStateList
import android.graphics.Color
import android.support.v4.view.ViewCompat
import android.support.v7.widget.AppCompatLinearLayout
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.message.view.RoundedImageView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.comment.CommentCallback
import cn.callalin.android.voyager.lib.business.comment.ZanManager
import cn.callalin.android.voyager.lib.business.feedlist.FeedType
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailActivity
import cn.callalin.android.voyager.lib.business.routesearch.launch
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.location.LocationService
import cn.callalin.android.voyager.lib.framework.location.LocationUtils
import cn.callalin.android.voyager.lib.framework.model.VygLocation
import cn.callalin.android.voyager.lib.framework.widget.CenteredImageSpan
import cn.callalin.android.voyager.lib.framework.widget.MultiLineFlowLayout
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.FormatUtils
import com.amap.api.maps.model.LatLng

object PlaceCardBinder {

    fun bindPlace(model: PlaceModel?, view: View, hideCover: Boolean = false) {
        // A null model hides the whole card and leaves its children and listeners as they were.
        if (model == null) {
            view.visibility = View.GONE
            return
        }

        view.visibility = View.VISIBLE

        // Hiding the cover also hides the video badge. labelTv is updated only when the cover is
        // shown.
        if (hideCover) {
            view.findViewById<FrameLayout>(R.id.coverFl)?.visibility = View.GONE
            view.findViewById<ImageView>(R.id.videoTagIv)?.visibility = View.GONE
        } else {
            view.findViewById<FrameLayout>(R.id.coverFl)?.visibility = View.VISIBLE
            // The placeholder colour shows until the cover bitmap is set.
            AsImage.ofBitmap(model.cover)
                    .setPlaceholder(R.color.vyg__image_default)
                    .into(view.findViewById<RoundedImageView>(R.id.coverIv))

            view.findViewById<ImageView>(R.id.videoTagIv)?.visibility = if (model.hasVideo) View.VISIBLE else View.GONE

            if (model.hasMission) {
                view.findViewById<TextView>(R.id.labelTv)?.visibility = View.VISIBLE
            } else {
                view.findViewById<TextView>(R.id.labelTv)?.visibility = View.GONE
            }
        }

        view.findViewById<TextView>(R.id.titleTv)?.text = model.title
        bindInfo(model, view)
        bindTags(model, view)
        // A tap on the card opens the detail page. The guide text, if present, starts route search
        // instead.
        view.setOnClickListener(DetailClickListener(model))
        view.findViewById<TextView>(R.id.placeGuideTv)?.setOnClickListener(RouteClickListener(model))
        bindStar(view, model)
    }

    /**
     * Opens the detail screen for the siteId captured at bind time.
     */
    private class DetailClickListener(private val model: PlaceModel) : View.OnClickListener {
        override fun onClick(v: View) {
            PlaceDetailActivity.start(model.siteId)
        }
    }


    private class RouteClickListener(private val model: PlaceModel) : View.OnClickListener {

        override fun onClick(v: View) {
            // Without a geo point the click does nothing. Otherwise the point, with the title as
            // the address, is handed to route search from the current activity.
            val geoPoint = model.geoPoint
            if (geoPoint != null) {
                val location = VygLocation()
                location.lat = geoPoint.lat
                location.lng = geoPoint.lng
                location.address = model.title
                launch(CallalinConfig.getCurrentActivity(), location)
            }
        }

    }

    fun bindStar(view: View, model: PlaceModel) {
        // The label and icon follow model.liked. A new listener holding this model and card is set
        // on every bind, so each click sends the current state.
        view.findViewById<TextView>(R.id.placeStarTv)?.let {
            if (model.liked) {
                it.text = "已收藏"
                it.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vyg__icon_star, 0, 0, 0)
            } else {
                it.text = "收藏"
                it.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vyg__icon_unstar, 0, 0, 0)
            }
            it.setOnClickListener(FavoriteClickListener(model, view))
        }
    }

    private class FavoriteClickListener(private val model: PlaceModel, private val view: View) : View.OnClickListener {

        override fun onClick(v: View) {
            // Sends the state from before the click. On success, the model takes the inverse of
            // the liked value reported back and the star is rebound. On failure, nothing changes.
            ZanManager.zan(model.siteId, model.liked, FeedType.Content.PLACE, object : CommentCallback() {
                override fun onCommentUpdated(id: Long, liked: Boolean, success: Boolean) {
                    if (success) {
                        model.liked = !liked
                        bindStar(view, model)
                    }
                }
            })
        }

    }

    /**
     * The distance part appears only when both a last known location and the place's geo point
     * exist.
     */
    private fun bindInfo(model: PlaceModel, view: View) {
        var km = ""
        val currentLocation = LocationService.getInstance().getLastLocation()
        if (currentLocation != null && model.geoPoint != null) {
            // The result is shown as kilometres with two decimals.
            val distance = LocationUtils.greatCircleDistance(LatLng(currentLocation.lat, currentLocation.lng), LatLng(model.geoPoint!!.lat, model.geoPoint!!.lng))
            km = String.format("距我%skm", FormatUtils.formatTwoDecimals(distance))
        }

        // For example, difficulty "easy" with a formatted distance of "3.25" gives "easy |
        // 距我3.25km | 海拔…m". Without a location it becomes "easy | 海拔…m".
        if (StringUtils.isNotEmpty(km)) {
            view.findViewById<TextView>(R.id.infoTv)?.let {
                it.text = String.format("%s | %s | 海拔%sm", model.difficulty, km, FormatUtils.formatOptionalDecimals(model.alt, 0))
            }
        } else {
            view.findViewById<TextView>(R.id.infoTv)?.let {
                it.text = String.format("%s | 海拔%sm", model.difficulty, FormatUtils.formatOptionalDecimals(model.alt, 0))
            }
        }
    }

    private fun bindTags(model: PlaceModel, view: View) {
        // The tag row allows at most one line with 8dp spacing. Old tags are removed first so that
        // a reused card never stacks them.
        view.findViewById<MultiLineFlowLayout>(R.id.tags)?.setMaxLineNumber(1)
        view.findViewById<MultiLineFlowLayout>(R.id.tags)?.setColumnSpacing(DisplayUtils.dpToPx(8f))
        view.findViewById<MultiLineFlowLayout>(R.id.tags)?.removeAllViews()
        val tags = mutableListOf<String>()
        // Play tags take priority. The site type and route types are used only when the play list
        // is empty: an empty play list, siteType "x" and route types ["y","z"] give the three tags
        // x, y, z.
        if (CollectionUtils.isNotEmpty(model.playList)) {
            tags.addAll(model.playList!!)
        }
        if (CollectionUtils.isEmpty(tags)) {
            if (StringUtils.isNotEmpty(model.siteType)){
                tags.add(model.siteType)
            }
            if (model.routeTypeList != null) {
                tags.addAll(model.routeTypeList!!)
            }
        }

        for (tag in tags) {
            // The tag is inflated without attaching, because the flow layout adds it explicitly
            // below.
            val tagView = LayoutInflater.from(view.context)
                    .inflate(R.layout.vyg__place_tag_item, view.findViewById<MultiLineFlowLayout>(R.id.tags), false)
            val tagTv = tagView.findViewById<TextView>(R.id.tagTv)
            tagTv.text = tag
            // Every tag gets the same fixed text colour and background tint.
            tagView.findViewById<TextView>(R.id.tagTv).setTextColor(Color.parseColor("#F5A623"))
            ViewCompat.setBackgroundTintList(tagView.findViewById<AppCompatLinearLayout>(R.id.bgLayout),
                    ColorStateList.valueOf(Color.parseColor("#1AFFE700")))
            view.findViewById<MultiLineFlowLayout>(R.id.tags)?.addView(tagView)
        }

        // A non-empty highlight replaces the tag row. The row is hidden but still holds the tags
        // just added.
        if (StringUtils.isNotEmpty(model.character)) {
            view.findViewById<TextView>(R.id.characterTv)?.visibility = View.VISIBLE
            view.findViewById<MultiLineFlowLayout>(R.id.tags)?.visibility = View.GONE
            val img = CenteredImageSpan(CallalinConfig.getContext(), R.drawable.vyg__place_character)
            val imgTxt = "亮点  " + model.character
            val text = SpannableString(imgTxt)
            // The image span covers the two characters of the prefix, so the icon is followed by
            // two spaces and then the highlight text.
            text.setSpan(img, 0, "亮点".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            view.findViewById<TextView>(R.id.characterTv)?.text = text
        } else {
            view.findViewById<TextView>(R.id.characterTv)?.visibility = View.GONE
            view.findViewById<MultiLineFlowLayout>(R.id.tags)?.visibility = View.VISIBLE
        }
    }
}
