/*
 * Drives the topic detail screen's cover header and its overlaid title bar. bindClickListeners is
 * meant to run first: it wires the back and share icons and applies the opaque title style.
 * bindTopic then stores the topic and fills the cover, counts and description. The stored topic is
 * the shared state: share clicks and applyTitleStyle read it, so the title bar shows the topic
 * title only when that style is reapplied after binding. applyTitleStyle and applyTransparentStyle
 * flip the bar between a white bar with black icons and a see-through bar with white icons on a
 * dark backing.
 */
package cn.callalin.android.voyager.lib.business.topic.detail.header

import android.content.Context
import android.content.res.ColorStateList
import android.support.v4.content.ContextCompat
import android.support.v4.widget.ImageViewCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.topic.detail.TopicDetailFragment
import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItem
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.share.ShareHelper
import cn.callalin.android.voyager.lib.framework.widget.ScaleImageView
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.FormatUtils
import cn.callalin.android.voyager.lib.util.StatusBarHelper

class TopicHeaderPresenter(private val fragment: TopicDetailFragment, private val titleView: View, private val headView: View) : View.OnClickListener {

    /**
     * The `!!` makes construction throw if the fragment has no context yet, so the presenter must
     * be built after attachment.
     */
    private val context: Context = fragment.context!!
    /**
     * Stays null until bindTopic, so a share tap before binding passes null to ShareHelper.
     */
    private var topicItem: TopicItem? = null

    fun bindClickListeners() {
        titleView.findViewById<ImageView>(R.id.backIv).setOnClickListener(this)
        titleView.findViewById<ImageView>(R.id.shareIv).setOnClickListener(this)
        applyTitleStyle()
    }

    override fun onClick(v: View) {
        // Compares by identity against the views looked up again from the title bar; any other
        // view is ignored.
        if (v === titleView.findViewById<ImageView>(R.id.backIv)) {
            fragment.finishActivity()
        } else if (v === titleView.findViewById<ImageView>(R.id.shareIv)) {
            ShareHelper.shareTopic(topicItem)
        }
    }

    fun bindTopic(topic: TopicItem) {
        this.topicItem = topic
        headView.visibility = View.VISIBLE
        AsImage.ofBitmap(topic.cover).setPlaceholder(R.color.vyg__image_default).into(headView.findViewById<ScaleImageView>(R.id.coverIv))
        headView.findViewById<TextView>(R.id.topicTitleTv).text = "#" + topic.title + "#"

        // At 10000 or more the count is divided by 10000 and suffixed with 万, e.g. 12345 gives
        // 1.2345 before FormatUtils.formatOneDecimal; 9999 is shown as is.
        val viewCntDesc = if (topic.vCnt >= 10000) FormatUtils.formatOneDecimal(topic.vCnt * 1.0 / 10000) + "万" else topic.vCnt
        val momentCntDesc = if (topic.mCnt >= 10000) FormatUtils.formatOneDecimal(topic.mCnt * 1.0 / 10000) + "万" else topic.mCnt
        headView.findViewById<TextView>(R.id.dataTv).text = "浏览" + viewCntDesc + "  |  动态" + momentCntDesc

        // An empty description hides the whole description block, and the expand control inside
        // it.
        if (StringUtils.isEmpty(topic.description)) {
            headView.findViewById<FrameLayout>(R.id.descLayout).visibility = View.GONE
        } else {
            headView.findViewById<FrameLayout>(R.id.descLayout).visibility = View.VISIBLE
            val text = "话题简介 " + topic.description
            val spannableString = SpannableString(text)
            val colorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.vyg__font_363a3e))
            // Only the first four characters, the label before the space, get the darker color.
            spannableString.setSpan(colorSpan, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            headView.findViewById<TextView>(R.id.descTv).text = spannableString
            // Reset on every bind so an earlier expansion does not carry over to a newly bound
            // topic.
            headView.findViewById<TextView>(R.id.descTv).maxLines = 2

            // Offer the expand control only when the description needs more than two lines
            val textWidth = headView.findViewById<TextView>(R.id.descTv).paint.measureText(spannableString.toString())
            // Usable line width is the screen width less 88dp taken up around the text.
            val contentWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(88f)
            // Single-line text width over line width estimates the line count: a ratio of 2.5
            // shows the control, while exactly 2.0 hides it, since word wrapping is not measured.
            if (textWidth / contentWidth > 2) {
                headView.findViewById<LinearLayout>(R.id.moreLayout).visibility = View.VISIBLE
                // Tapping expands once: the control hides itself and the line cap rises to 100.
                headView.findViewById<LinearLayout>(R.id.moreLayout).setOnClickListener {
                    headView.findViewById<LinearLayout>(R.id.moreLayout).visibility = View.GONE
                    headView.findViewById<TextView>(R.id.descTv).maxLines = 100
                }
            } else {
                headView.findViewById<LinearLayout>(R.id.moreLayout).visibility = View.GONE
            }
        }

        // The share icon is revealed only after a topic has been bound.
        titleView.findViewById<ImageView>(R.id.shareIv).visibility = View.VISIBLE
    }

    /**
     * Falls back to the generic 话题详情 label when no topic is bound yet.
     */
    fun applyTitleStyle() {
        titleView.setBackgroundColor(ContextCompat.getColor(context, R.color.vyg__white))
        titleView.findViewById<TextView>(R.id.titleTv).visibility = View.VISIBLE
        if (topicItem != null) {
            titleView.findViewById<TextView>(R.id.titleTv).text = "#" + topicItem?.title + "#"
        } else {
            titleView.findViewById<TextView>(R.id.titleTv).text = "话题详情"
        }
        titleView.findViewById<ImageView>(R.id.backIv).setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        titleView.findViewById<ImageView>(R.id.shareIv).setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        ImageViewCompat.setImageTintList(titleView.findViewById<ImageView>(R.id.backIv), ColorStateList.valueOf(ContextCompat.getColor(context, R.color.vyg__black)))
        ImageViewCompat.setImageTintList(titleView.findViewById<ImageView>(R.id.shareIv), ColorStateList.valueOf(ContextCompat.getColor(context, R.color.vyg__black)))
        // Each style also sets the matching status bar look, so both methods stay in sync with the
        // bar background.
        StatusBarHelper.setStatusBarWhite(fragment.activity)
    }

    /**
     * Hides the title text but leaves it unchanged, so switching back to the title style rewrites
     * it from the stored topic.
     */
    fun applyTransparentStyle() {
        titleView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        titleView.findViewById<TextView>(R.id.titleTv).visibility = View.INVISIBLE
        titleView.findViewById<ImageView>(R.id.backIv).setBackgroundResource(R.drawable.vyg__shape_o_33000000)
        titleView.findViewById<ImageView>(R.id.shareIv).setBackgroundResource(R.drawable.vyg__shape_o_33000000)
        ImageViewCompat.setImageTintList(titleView.findViewById<ImageView>(R.id.backIv), ColorStateList.valueOf(ContextCompat.getColor(context, R.color.vyg__white)))
        ImageViewCompat.setImageTintList(titleView.findViewById<ImageView>(R.id.shareIv), ColorStateList.valueOf(ContextCompat.getColor(context, R.color.vyg__white)))
        StatusBarHelper.setStatusBarGrey(fragment.activity)
    }

}
