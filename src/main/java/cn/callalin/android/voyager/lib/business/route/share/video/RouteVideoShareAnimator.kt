/*
 * Plays a timed slideshow that shares a recorded route, combining a stack of pictures, a stack of
 * text pages and a side panel with the date and end city. bindRoute fills the picture and page
 * containers and chooses the hold time from the picture count. start then walks the text pages
 * from the last child down to index 0. Each page's animation chain hands off to the next through
 * end actions and delayed handler posts, and each page fade-out also shrinks the top remaining
 * picture. When the walk runs past index 0, or when stop is called, resetState puts the views back
 * into their finished layout.
 */
package cn.callalin.android.voyager.lib.business.route.share.video

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.model.VygImage
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.setFormattedText
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.TimeUtils

/**
 * Expects bindRoute before start, because start reads the child counts that bindRoute creates. All
 * callbacks are posted to the main looper, so calls are expected on the main thread.
 */
class RouteVideoShareAnimator(
    private val picContainer: FrameLayout,
    private val textContainer: FrameLayout,
    val leftRoot: FrameLayout) {
    private val context: Context = picContainer.context
    private val firstView: View
    private val secondView: View
    private val lastView: View
    /**
     * Index of the last picture child that was hidden; it counts down from childCount and is
     * decremented before each use.
     */
    private var picIndex = -1
    /**
     * Index of the textContainer child being shown; it counts down to 0 and is left at 0 once
     * playback is done.
     */
    private var pageIndex = -1
    /**
     * How long each page is held before it fades; bindTexts sets it from the picture count.
     */
    private var delayMs = 0L
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The view whose chained animation is running, tracked so resetState can cancel it.
     */
    private var currentAnimView: View? = null
    /**
     * Checked by the delayed steps so that nothing new starts after stop.
     */
    private var playing = false
    /**
     * Kept so stop can cancel a circular reveal, which is not a view property animation.
     */
    private var revealAnimator: Animator? = null

    init {
        // The three fixed pages are inflated once and not attached; bindTexts attaches them in
        // playback order.
        firstView = LayoutInflater.from(context).inflate(R.layout.vyg__route_video_share_first_page, textContainer, false)
        secondView = LayoutInflater.from(context).inflate(R.layout.vyg__route_video_share_second_page, textContainer, false)
        lastView = LayoutInflater.from(context).inflate(R.layout.vyg__route_video_share_last_page, textContainer, false)
    }

    fun bindRoute(picList: List<Any>, route: VygRoute) {
        loadPicViews(picList)
        bindTexts(route, picList)
        bindCityAndDate(route)
    }

    fun start() {
        playing = true
        // Set one past the top child because hidePreviousPic decrements first, so the first fade
        // hides the top picture, the first in picList.
        picIndex = picContainer.childCount
        // Playback starts at the last child, which is firstView, since every page is inserted at
        // index 0.
        pageIndex = textContainer.childCount - 1

        setInitialState()
        playIntroAnimation()
        showCurrentPage()
    }

    fun stop() {
        playing = false
        cancelCallbacks()
        // Listeners are removed before cancel because Animator.cancel also fires onAnimationEnd,
        // which would otherwise schedule another fade-out.
        revealAnimator?.removeAllListeners()
        revealAnimator?.cancel()
        revealAnimator = null
        // Resets using the current pageIndex, so the page showing at stop time is the one made
        // invisible.
        resetState()
    }

    private fun loadPicViews(picList: List<Any>) {
        picContainer.removeAllViews()
        picList.forEach {
            val imageView = ImageView(context)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            if (it is VygImage) {
                // A VygImage loads its detail field, while any other item is handed to AsImage as
                // it is.
                AsImage.ofBitmap(it.detail).into(imageView)
            } else {
                AsImage.ofBitmap(it).into(imageView)
            }
            // Inserting at 0 reverses the list, so picList[0] becomes the last child, drawn on top
            // in the FrameLayout, and the last item lies at the bottom.
            picContainer.addView(imageView, 0)
        }
    }

    private fun bindTexts(route: VygRoute, picList: List<Any>) {
        firstView.findViewById<TextView>(R.id.timeTv).text = route.showTime
        // Distance is divided by 1000 before it is shown as km, for example 12345 becomes 12.3km.
        firstView.findViewById<TextView>(R.id.distanceTv).setFormattedText(route.distance / 1000.0, "%.1fkm")

        secondView.findViewById<TextView>(R.id.speedTv).setFormattedText(route.avgSpeed.toDouble(), "%.1fkm/h")
        secondView.findViewById<TextView>(R.id.altTv).setFormattedText(route.maxAlt, "%.0fm")

        // Pages are inserted at index 0, so each new page sits below the earlier ones and plays
        // after them.
        textContainer.removeAllViews()
        textContainer.addView(firstView, 0)
        textContainer.addView(secondView, 0)

        // Picks the page set and hold time. With 5 pictures the child order is lastView,
        // pageView2, pageView1, secondView, firstView, played from index 4 down, with 1000ms
        // holds. With 4 pictures it drops pageView2 and uses 1440ms. With 3 or 1 picture only
        // lastView is added and 2173ms is used. Any other count adds no last page and uses 3660ms.
        when {
            picList.size == 5 -> {
                delayMs = 1000
                val pageView1 = LayoutInflater.from(context).inflate(R.layout.vyg__route_video_share_desc_page, textContainer, false)
                val pageView2 = LayoutInflater.from(context).inflate(R.layout.vyg__route_video_share_desc_page, textContainer, false)
                textContainer.addView(pageView1, 0)
                textContainer.addView(pageView2, 0)
                textContainer.addView(lastView, 0)
                // Description pages take their text from pictures 2 and 3, the ones still on top
                // while those pages show.
                bindDescription(picList, 2, pageView1, route)
                bindDescription(picList, 3, pageView2, route)
            }
            picList.size == 4 -> {
                delayMs = 1440
                val pageView = LayoutInflater.from(context).inflate(R.layout.vyg__route_video_share_desc_page, textContainer, false)
                textContainer.addView(pageView, 0)
                textContainer.addView(lastView, 0)
                bindDescription(picList, 2, pageView, route)
            }
            picList.size == 3 -> {
                delayMs = 2173
                textContainer.addView(lastView, 0)
            }
            picList.size == 1 -> {
                delayMs = 2173
                textContainer.addView(lastView, 0)
            }
            else -> delayMs = 3660
        }
    }

    private fun bindCityAndDate(route: VygRoute) {
        // Date
        val dateStr = TimeUtils.getTimeStr(route.endTime, "yyyy.MM.dd")
        // Expects three parts from the yyyy.MM.dd format; otherwise dayTv and dateTv keep their
        // layout text.
        val ymdList = dateStr.split(".")
        if (ymdList.size == 3) {
            leftRoot.findViewById<TextView>(R.id.dayTv).text = ymdList[2]
            // Shows the month and year as "MM | yyyy", while the day goes to dayTv.
            leftRoot.findViewById<TextView>(R.id.dateTv).text = String.format("%s | %s", ymdList[1], ymdList[0])
        }

        val endCityTv = leftRoot.findViewById<TextView>(R.id.endCityTv)
        endCityTv.text = route.endCity
        // The city icon is hidden when there is no end city, so it never sits next to an empty
        // label.
        if (StringUtils.isEmpty(route.endCity)) {
            leftRoot.findViewById<ImageView>(R.id.endCityIv).visibility = View.GONE
        } else {
            leftRoot.findViewById<ImageView>(R.id.endCityIv).visibility = View.VISIBLE
        }
    }


    private fun bindDescription(picList: List<Any>, index: Int, pageView: View, route: VygRoute) {
        // Only VygImage entries get a description; for anything else the page keeps its layout
        // text.
        if (picList[index] is VygImage) {
            var desc: String? = null
            // Use the description of the first point containing this image
            route.points?.let { points ->
                for (point in points) {
                    // Matches the picture by list containment (equals), and the loop stops at the
                    // first point that contains it.
                    if (point?.imageList?.contains(picList[index]) == true) {
                        desc = point.description
                        break
                    }
                }
            }
            // An empty or missing point description falls back to a fixed line, one text for index
            // 2 and another for any other index.
            if (TextUtils.isEmpty(desc)) {
                desc = if (index == 2) {
                    "听好听的歌，看最长的电影，遇见最美的风景"
                } else {
                    "如果不走出去，你以为这就是世界，也许下一站就是晴天"
                }
            }
            pageView.findViewById<TextView>(R.id.descTv).text = desc
        }
    }

    /**
     * Moves every animated view to its start position. The sliding values are offset by their
     * measured width, which is 0 before the views are measured, so in that case they do not slide.
     */
    private fun setInitialState() {
        leftRoot.findViewById<View>(R.id.bgView).translationX = smallOffset
        leftRoot.findViewById<TextView>(R.id.logoTv).translationY = logoOffset
        leftRoot.findViewById<LinearLayout>(R.id.endCityLl).alpha = 0f
        leftRoot.findViewById<TextView>(R.id.dayTv).translationY = dayOffset
        leftRoot.findViewById<TextView>(R.id.dateTv).translationY = dateOffset
        for (index in 0 until picContainer.childCount) {
            with(picContainer.getChildAt(index)) {
                this?.scaleX = 1f
                this?.scaleY = 1f
                this?.alpha = 1f
            }
        }
        firstView.let {
            it.findViewById<LinearLayout>(R.id.distanceLl).alpha = 0f
            // Values start shifted right by their own width and later slide back to 0; the labels
            // start transparent.
            it.findViewById<TextView>(R.id.distanceTv).translationX = it.findViewById<TextView>(R.id.distanceTv).measuredWidth.toFloat()
            it.findViewById<LinearLayout>(R.id.timeLl).alpha = 0f
            it.findViewById<TextView>(R.id.timeTv).translationX = it.findViewById<TextView>(R.id.timeTv).measuredWidth.toFloat()
        }
        secondView.let {
            it.alpha = 1f
            it.findViewById<TextView>(R.id.speedTitleTv).translationY = smallOffset
            // Second-page values start shifted left by their width, and their titles start moved
            // up by smallOffset.
            it.findViewById<TextView>(R.id.speedTv).translationX = -it.findViewById<TextView>(R.id.speedTv).measuredWidth.toFloat()
            it.findViewById<TextView>(R.id.altTitleTv).translationY = smallOffset
            it.findViewById<TextView>(R.id.altTv).translationX = -it.findViewById<TextView>(R.id.altTv).measuredWidth.toFloat()
        }
        // The last page starts transparent and is faded in by showLastPage.
        lastView.alpha = 0f
    }

    /**
     * Runs once the last page is done, leaving the finished layout on screen after one more hold.
     */
    private fun resetAfterDelay() {
        handler.postDelayed({
            resetState()
        }, delayMs)
    }

    /**
     * Puts everything into the final, fully shown state. It cancels the running piece of any chain
     * and hides the page at pageIndex. It then shows firstView with its labels at 0.7 alpha, the
     * same value the intro animation ends on.
     */
    private fun resetState() {
        currentAnimView?.animate()?.cancel()
        leftRoot.findViewById<View>(R.id.bgView).translationX = 0f
        leftRoot.findViewById<TextView>(R.id.logoTv).translationY = 0f
        leftRoot.findViewById<LinearLayout>(R.id.endCityLl).alpha = 1f
        leftRoot.findViewById<TextView>(R.id.dayTv).translationY = 0f
        leftRoot.findViewById<TextView>(R.id.dateTv).translationY = 0f
        // Only the picture at picIndex can still be animating, since hidePreviousPic animates one
        // at a time.
        with(picContainer.getChildAt(picIndex)) {
            this?.animate()?.cancel()
        }
        // Only the top picture is restored; it is opaque and center-cropped, so it covers the
        // pictures that were scaled away below it.
        with(picContainer.getChildAt(picContainer.childCount - 1)) {
            this?.scaleX = 1f
            this?.scaleY = 1f
            this?.alpha = 1f
        }
        // After a normal run pageIndex is 0, so this hides the bottom page, either lastView or
        // secondView when no last page was added.
        with(textContainer.getChildAt(pageIndex)) {
            this?.animate()?.cancel()
            this?.visibility = View.INVISIBLE
        }
        firstView.visibility = View.VISIBLE
        firstView.alpha = 1f
        firstView.findViewById<LinearLayout>(R.id.distanceLl).alpha = .7f
        firstView.findViewById<TextView>(R.id.distanceTv).translationX = 0f
        firstView.findViewById<LinearLayout>(R.id.timeLl).alpha = .7f
        firstView.findViewById<TextView>(R.id.timeTv).translationX = 0f
    }

    /**
     * Side panel intro: the background slides for 160ms, and after 80ms the logo slides for 160ms.
     * Then day and date slide in parallel for 400ms, and the end city fades in for 240ms once the
     * date is done.
     */
    private fun playIntroAnimation() {
        leftRoot.findViewById<View>(R.id.bgView).animate()
            .translationXBy(smallOffset)
            .translationX(0f)
            .setDuration(160)
            .start()

        handler.postDelayed({
            leftRoot.findViewById<TextView>(R.id.logoTv).animate()
                .translationYBy(logoOffset)
                .translationY(0f)
                .withEndAction {
                    leftRoot.findViewById<TextView>(R.id.dayTv).animate()
                        .translationYBy(dayOffset)
                        .translationY(0f)
                        .setDuration(400)
                        .start()

                    leftRoot.findViewById<TextView>(R.id.dateTv).animate()
                        .translationYBy(dateOffset)
                        .translationY(0f)
                        .withEndAction {
                            leftRoot.findViewById<LinearLayout>(R.id.endCityLl).animate()
                                .alphaBy(0f)
                                .alpha(1f)
                                .setDuration(240)
                                .start()
                        }
                        .setDuration(400)
                        .start()
                }
                .setDuration(160)
                .start()
        }, 80)
    }

    // Pages are added at index 0, so they play from the last child down to the first
    private fun showCurrentPage() {
        // Every step re-enters here, so clearing playing in stop ends the chain at the next
        // hand-off.
        if (playing) {
            // Once pageIndex drops to -1 past the bottom page, it is clamped to 0 so resetState
            // targets that bottom page.
            if (pageIndex < textContainer.childCount && pageIndex >= 0) {
                val pageView = textContainer.getChildAt(pageIndex)
                when (pageView) {
                    firstView -> showFirstPage()
                    // When secondView is the bottom page (index 0) it does not fade or hold; it
                    // advances right away to the end-of-run reset.
                    secondView -> showSecondPage(pageIndex != 0)
                    lastView -> showLastPage()
                    else -> revealPage(pageView)
                }
            } else {
                pageIndex = 0
                resetAfterDelay()
            }
        }
    }

    /**
     * Four steps of 240ms each: distance label, distance value, time label, time value. Then the
     * page is held and faded.
     */
    private fun showFirstPage() {
        firstView.visibility = View.VISIBLE
        firstView.alpha = 1f
        firstView.findViewById<LinearLayout>(R.id.distanceLl).animate()
            .alphaBy(0f)
            .alpha(.7f)
            .withStartAction { currentAnimView = firstView.findViewById(R.id.distanceLl) }
            .withEndAction {
                firstView.findViewById<TextView>(R.id.distanceTv).animate()
                    .translationXBy(firstView.findViewById<TextView>(R.id.distanceTv).measuredWidth.toFloat())
                    .translationX(0f)
                    .withStartAction { currentAnimView = firstView.findViewById(R.id.distanceTv) }
                    .withEndAction {
                        firstView.findViewById<LinearLayout>(R.id.timeLl).animate()
                            .alphaBy(0f)
                            .alpha(.7f)
                            .withStartAction { currentAnimView = firstView.findViewById(R.id.timeLl) }
                            .withEndAction {
                                firstView.findViewById<TextView>(R.id.timeTv).animate()
                                    .translationXBy(firstView.findViewById<TextView>(R.id.timeTv).measuredWidth.toFloat())
                                    .translationX(0f)
                                    .withStartAction { currentAnimView = firstView.findViewById(R.id.timeTv) }
                                    .withEndAction { fadeOutAfterDelay(firstView) }
                                    .setDuration(240)
                                    .start()
                            }
                            .setDuration(240)
                            .start()
                    }
                    .setDuration(240)
                    .start()
            }
            .setDuration(240)
            .start()
    }

    /**
     * Like the first page, but values slide in from the left over 320ms, and titles drop in over
     * 240ms.
     */
    private fun showSecondPage(fadeOutAfterStay: Boolean) {
        secondView.visibility = View.VISIBLE
        secondView.alpha = 1f
        secondView.findViewById<TextView>(R.id.speedTitleTv).animate()
            .translationYBy(smallOffset)
            .translationY(0f)
            .withStartAction { currentAnimView = secondView.findViewById(R.id.speedTitleTv) }
            .withEndAction {
                secondView.findViewById<TextView>(R.id.speedTv).animate()
                    .translationXBy(-secondView.findViewById<TextView>(R.id.speedTv).measuredWidth.toFloat())
                    .translationX(0f)
                    .withStartAction { currentAnimView = secondView.findViewById(R.id.speedTv) }
                    .withEndAction {
                        secondView.findViewById<TextView>(R.id.altTitleTv).animate()
                            .translationYBy(smallOffset)
                            .translationY(0f)
                            .withStartAction { currentAnimView = secondView.findViewById(R.id.altTitleTv) }
                            .withEndAction {
                                secondView.findViewById<TextView>(R.id.altTv).animate()
                                    .translationXBy(-secondView.findViewById<TextView>(R.id.altTv).measuredWidth.toFloat())
                                    .translationX(0f)
                                    .withStartAction { currentAnimView = secondView.findViewById(R.id.altTv) }
                                    .withEndAction {
                                        // Only pages above index 0 fade out and consume a picture;
                                        // the bottom page stays for the final reset.
                                        if (fadeOutAfterStay) {
                                            fadeOutAfterDelay(secondView)
                                        } else {
                                            pageIndex--
                                            showCurrentPage()
                                        }
                                    }
                                    .setDuration(320)
                                    .start()
                            }
                            .setDuration(240)
                            .start()
                    }
                    .setDuration(320)
                    .start()
            }
            .setDuration(240)
            .start()
    }

    /**
     * Description pages reveal from the top-left corner. The page becomes visible before the
     * reveal starts, because the reveal only clips its drawing.
     */
    private fun revealPage(pageView: View) {
        pageView.visibility = View.VISIBLE
        pageView.alpha = 1f

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The radius grows from 0 to 240dp over 160ms, centered at the view's (0,0).
            val animator = ViewAnimationUtils.createCircularReveal(pageView,
                0,
                0,
                0f,
                DisplayUtils.dpToPx(240f).toFloat())
            animator.duration = 160
            revealAnimator = animator
            animator.start()
            // Clears any listener from an earlier run before adding the end listener that
            // schedules the fade-out.
            animator.removeAllListeners()
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    fadeOutAfterDelay(pageView)
                }
            })
        } else {
            // Without circular reveal support, the page fades in over 160ms instead.
            pageView.animate()
                .alphaBy(0f)
                .alpha(1f)
                .withEndAction { fadeOutAfterDelay(pageView) }
                .setDuration(160)
                .start()
        }
    }

    /**
     * The last page fades in over 200ms and does not fade out; it moves straight on to the end of
     * the run.
     */
    private fun showLastPage() {
        lastView.visibility = View.VISIBLE
        lastView.animate()
            .alphaBy(0f)
            .alpha(1f)
            .withEndAction {
                // This takes pageIndex to -1, which makes showCurrentPage schedule the final
                // reset.
                pageIndex--
                showCurrentPage()
            }
            .setDuration(200)
            .start()
    }

    /**
     * Holds the page for delayMs, then fades it and a picture together over 600ms before moving to
     * the next page.
     */
    private fun fadeOutAfterDelay(pageView: View) {
        handler.postDelayed({
            // Re-checked here because playback may have stopped during the hold.
            if (playing) {
                hidePreviousPic()
                pageView.animate()
                    .alphaBy(1f)
                    .alpha(0f)
                    .setDuration(600)
                    .withEndAction {
                        pageIndex--
                        showCurrentPage()
                    }
                    .start()
            }
        }, delayMs)
    }

    /**
     * Scales away the next picture down the stack, but never child 0, the bottom picture that
     * stays behind the last page. For example, with 5 pictures and four fading pages, picIndex
     * goes 4, 3, 2, 1, and child 0 is the one left. A negative index finds no child, so nothing is
     * animated.
     */
    private fun hidePreviousPic() {
        picIndex--
        if (picIndex == 0) {
            return
        }
        with(picContainer.getChildAt(picIndex)) {
            this?.pivotX = 0f
            // The pivot at the left edge and vertical center makes the picture shrink toward the
            // left side.
            this?.pivotY = picContainer.measuredHeight / 2f
            this?.animate()
                ?.scaleXBy(1f)
                ?.scaleX(0f)
                ?.scaleYBy(1f)
                ?.scaleY(0f)
                ?.alphaBy(1f)
                ?.alpha(0f)
                ?.setDuration(600)
                ?.start()
        }
    }

    fun cancelCallbacks() {
        // A null token removes every pending runnable posted on this handler, including holds and
        // the final reset.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * The dp offsets are converted to pixels once, when the class loads. Negative values move
     * views up or left, and the intro animates them back to 0.
     */
    companion object {
        private val dayOffset = DisplayUtils.dpToPx(22f).toFloat()
        private val dateOffset = DisplayUtils.dpToPx(-44f * 2).toFloat()
        private val smallOffset = DisplayUtils.dpToPx(-44f).toFloat()
        private val logoOffset = DisplayUtils.dpToPx(-59f * 2).toFloat()
    }
}
