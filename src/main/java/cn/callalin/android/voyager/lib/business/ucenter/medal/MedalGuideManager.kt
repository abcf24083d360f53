/*
 * Shows a full-screen medal dialog built from a medal record cached in preferences under one
 * shared key. fetchMedal runs in the background, asks MedalApi for a medal and stores it as JSON
 * under that key. loadCachedMedal reads and parses that key in the background, then posts to the
 * main thread, which shows the dialog over the current activity if it is still alive. Each button
 * in the dialog dismisses it and overwrites the key with an empty string, replacing the stored
 * medal. Cache reads and writes are synchronized on this object, so a save and a read never
 * interleave.
 */
package cn.callalin.android.voyager.lib.business.ucenter.medal

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.BounceInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import cn.callalin.android.core.route.RouterFacade
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.MainThreadUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.ucenter.medal.share.MedalShareFragment
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.PrefsUtils
import cn.callalin.android.voyager.lib.framework.imageload.AsImage

import com.alibaba.fastjson.JSONObject

object MedalGuideManager {
    @JvmStatic
    fun fetchMedal() {
        // Runs off the caller's thread; a null result leaves the previous cache untouched, and any
        // exception is only logged, with the cache unchanged.
        CallalinConfig.executeTask {
            var medalDetail: MedalDetail?
            try {
                medalDetail = MedalApi().notifyMedal
                if (medalDetail != null) {
                    saveToCache(medalDetail)
                }
            } catch (e: Exception) {
                LogUtils.error("MedalGuideManager", e.toString())
            }
        }
    }

    @JvmStatic
    fun loadCachedMedal() {
        CallalinConfig.executeTask {
            val medalDetail = readFromCache()
            // Parsing happens on the task thread, and the dialog work is posted to the main thread
            // because views and dialogs must be built there.
            MainThreadUtils.post { showIfAlive(medalDetail) }
        }
    }

    private fun showIfAlive(medalDetail: MedalDetail?) {
        if (medalDetail != null) {
            val activity = CallalinConfig.getCurrentActivity()
            // The activity may have been destroyed between the cache read and this post, so the
            // dialog is skipped in that case.
            if (activity != null && !activity.isDestroyed) {
                showDialog(activity, medalDetail)
            }
        }
    }

    private fun showDialog(activity: Activity, medalDetail: MedalDetail) {
        val dialog = Dialog(activity, R.style.core__full_screen_dialog)
        val dialogView = createView(medalDetail, dialog, activity)
        dialog.setContentView(dialogView)
        dialog.window!!.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL)
        // A dim amount of zero leaves the screen behind the dialog undimmed.
        dialog.window!!.setDimAmount(0f)
        dialog.show()
        // Animations are started only after show(), so the views they target are already attached
        // to the dialog window.
        startAnimations(dialogView, activity)
    }

    @SuppressLint("SetTextI18n")
    private fun createView(medalDetail: MedalDetail, dialog: Dialog, activity: Activity): View {
        @SuppressLint("InflateParams") val dialogView = View.inflate(activity, R.layout.vyg__medal_guide,
                null)
        val image = AsImage.ofBitmap(medalDetail.icon)
        image.into(dialogView.findViewById(R.id.iconIv))
        val nameTv = dialogView.findViewById<TextView>(R.id.nameTv)
        nameTv.text = medalDetail.name
        val missionInfo = medalDetail.missionInfo
        // The challenge link and the challenger details are filled only when those parts of the
        // medal are present; otherwise those views keep their layout defaults.
        if (missionInfo != null) {
            val challengeTv = dialogView.findViewById<TextView>(R.id.challengeTv)
            challengeTv.text = missionInfo.title + ">"
            // Dismisses first, which also replaces the cached medal, then opens the mission's
            // navigation protocol through the router.
            dialogView.findViewById<TextView>(R.id.challengeTv).setOnClickListener { dismissDialog(dialog)
                RouterFacade.openUrl(missionInfo.navProtocol)
            }
        }
        val challenger = medalDetail.challenger
        if (challenger != null) {
            val infoTv = dialogView.findViewById<TextView>(R.id.infoTv)
            infoTv.text = challenger.title
            val timeTv = dialogView.findViewById<TextView>(R.id.timeTv)
            // The acquisition time is formatted as year.month.day and followed by the fixed suffix
            // text.
            timeTv.text = DateUtils.formatDate(challenger.time, "yyyy.MM.dd") + "获得此勋章"
        }
        dialogView.findViewById<TextView>(R.id.confirmTv).setOnClickListener { dismissDialog(dialog) }
        dialogView.findViewById<TextView>(R.id.shareTv).setOnClickListener {
            dismissDialog(dialog)
            MedalShareFragment.open(medalDetail)
        }
        return dialogView
    }

    private fun startAnimations(dialogView: View, activity: Activity) {
        // Posted again so the animations begin on a later main-thread pass than show().
        MainThreadUtils.post {
            //光晕渐显
            val glareView = dialogView.findViewById<ImageView>(R.id.glareView)
            glareView?.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.vyg__medal_glare_in))
            //勋章弹入
            val iconView = dialogView.findViewById<ImageView>(R.id.iconIv)
            // After 200 ms the icon is made visible and then bounces in; the destroyed check stops
            // work on an activity that went away during the delay.
            iconView?.postDelayed({
                if (!activity.isDestroyed) {
                    dialogView.findViewById<ImageView>(R.id.iconIv)?.visibility = View.VISIBLE

                    val anim = AnimationUtils.loadAnimation(activity, R.anim.vyg__medal_icon_in)
                    anim.interpolator = BounceInterpolator()
                    dialogView.findViewById<ImageView>(R.id.iconIv)?.startAnimation(anim)
                }
            }, 200L)

            //光晕旋转
            dialogView.findViewById<ImageView>(R.id.glareView)?.postDelayed({
                // At 800 ms, after the icon has entered, the glare starts rotating at constant
                // speed and restarts forever until the view goes away.
                if (!activity.isDestroyed) {
                    val circleAnim = AnimationUtils.loadAnimation(activity, R.anim.vyg__medal_glare_rotate)
                    circleAnim.interpolator = LinearInterpolator()//设置匀速旋转
                    circleAnim.repeatMode = Animation.RESTART //设置反复模式
                    circleAnim.repeatCount = Animation.INFINITE //循环次数
                    dialogView.findViewById<ImageView>(R.id.glareView)?.startAnimation(circleAnim)
                }
            }, 800L)
        }
    }

    private fun dismissDialog(dialog: Dialog) {
        // A failing dismiss is swallowed, so the cache entry is still replaced below.
        try {
            dialog.dismiss()
        } catch (e: Exception) {
            //ignore
        }
        PrefsUtils.putString("key_medal_guide", "")
    }

    @Synchronized
    private fun saveToCache(medalDetail: MedalDetail?) {
        // The whole medal is stored as one JSON string, replacing any earlier entry under the same
        // key.
        PrefsUtils.putString("key_medal_guide", JSONObject.toJSONString(medalDetail))
    }

    @Synchronized
    private fun readFromCache(): MedalDetail? {
        var medalDetail: MedalDetail? = null
        val cache = PrefsUtils.getString("key_medal_guide", "")

        try {
            // A cache that cannot be parsed is ignored and the method returns null, so nothing is
            // shown.
            medalDetail = JSONObject.parseObject(cache, MedalDetail::class.java)
        } catch (e: Exception) {
            //ignore
        }
        return medalDetail
    }
}
