/*
 * Builds a shareable picture of a medal the current user earned, plus an optional QR code, and
 * hands the resulting image on to the moment publisher. open puts the MedalDetail into a bundle
 * and launches the container activity that hosts this fragment. loadContent shows a loading dialog
 * and runs QrCodeTask through CallalinConfig.executeTask; the task builds the QR code and then
 * posts the rendering through ToastUtils.post. renderShareImage fills an inflated layout and loads
 * the avatar and the medal icon. Two flags make the view capture wait until both loads have
 * finished, and the captured bitmap goes to setShareBitmap together with the QR code.
 */
package cn.callalin.android.voyager.lib.business.ucenter.medal.share

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.image.view.CallalinImageView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.business.moment.publish.PublishMomentFragment
import cn.callalin.android.voyager.lib.business.ucenter.medal.MedalDetail
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.imageload.ImageLoadCallback
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.util.BitmapProcessor
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.QrCodeUtils

class MedalShareFragment : BaseImageShareFragment() {
    /**
     * Read lazily from the arguments under the same key that open writes. It is null if the key is
     * absent or the value is not a MedalDetail; then no medal fields are filled and shareImages
     * does nothing.
     */
    private val medalDetail by lazy { arguments?.getSerializable("KEY_IN_PARAM_MEDAL") as? MedalDetail }

    override fun isWatermarkEnabled() = true

    override fun loadContent() {
        // The dialog stays up until the render callback in QrCodeTask dismisses it, which happens
        // only after a capture.
        showLoadingDialog()
        CallalinConfig.executeTask(QrCodeTask())
    }

    /**
     * The QR code is built inside this task, and the layout inflation and view work run from the
     * Runnable it passes to ToastUtils.post.
     */
    inner class QrCodeTask : Runnable {
        override fun run() {
            // QR code is only generated when the mission has a navigation protocol
            val qrCode = medalDetail?.missionInfo?.navProtocol.takeIf { !it.isNullOrEmpty() }?.let {
                // The QR side is 64 dp converted to pixels. qrCode stays null when there is no
                // medal, no mission or no protocol, and null is then passed to setShareBitmap.
                QrCodeUtils.createQrCode(it, DisplayUtils.dpToPx(64f))
            }
            ToastUtils.post(Runnable {
                renderShareImage {
                    dismissLoadingDialog()
                    setShareBitmap(it, qrCode)
                }
            })
        }
    }

    // Captures the share view once neither the avatar nor the medal icon is still loading
    private fun renderShareImage(onRendered: (Bitmap) -> Unit) {
        val shareView = LayoutInflater.from(context).inflate(R.layout.vyg__medal_share_ui, null)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The view is as wide as the screen minus 24 dp; for example, a 1080 px screen at density
        // 3 gives 1080 − 72 = 1008 px.
        params.width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(24f)
        shareView.layoutParams = params

        val user = AccountHelper.getCurrentUser()
        // Each flag starts true when there is nothing to load, so a missing user or medal cannot
        // block the capture.
        var avatarLoaded = user == null
        var medalLoaded = medalDetail == null
        // A load that fails, or that never starts, still lets the capture run.
        fun renderIfLoaded() {
            if (avatarLoaded && medalLoaded) onRendered(BitmapProcessor.captureView(shareView)!!)
        }
        // This call only captures when both the user and the medal are null, in which case the
        // bare layout is captured at once.
        renderIfLoaded()
        if (user != null) {
            // The default avatar is shown first and is kept if the remote avatar fails to load.
            shareView.findViewById<ImageView>(R.id.imgUserAvatar).setImageResource(R.drawable.vyg__user_avatar_default)
            AsImage.ofSyncBitmap(user.avatar)
                    .setCallback(object : ImageLoadCallback<Bitmap> {
                        override fun onLoadStarted(url: String?, view: View?) {}
                        override fun onLoadFailed(url: String?, view: View?, error: Throwable?): Boolean {
                            runIfAlive {
                                avatarLoaded = true
                                renderIfLoaded()
                            }
                            return true
                        }

                        override fun onLoadSucceeded(url: String?, view: View?, bitmap: Bitmap?): Boolean {
                            runIfAlive {
                                bitmap?.let {
                                    shareView.findViewById<ImageView>(R.id.imgUserAvatar).setImageBitmap(BitmapProcessor.round(it))
                                }
                                avatarLoaded = true
                                // This repeats the check in renderIfLoaded: whichever of the two
                                // loads finishes second triggers the capture.
                                if (medalLoaded) {
                                    onRendered(BitmapProcessor.captureView(shareView)!!)
                                }
                            }
                            return true
                        }
                    }).load()

            shareView.findViewById<TextView>(R.id.tvNickName).apply { text = user.nickname }
        }

        medalDetail?.let {
            if (it.challenger != null) {
                shareView.findViewById<TextView>(R.id.tvMedalTime).apply {
                    // The date is formatted with the pattern yyyy.MM.dd, for example 2020.05.01.
                    // The line is skipped when there is no challenger, leaving the layout's
                    // default text.
                    text = DateUtils.formatDate(it.challenger!!.time, "yyyy.MM.dd")
                }
            }

            AsImage.ofSyncBitmap(it.icon)
                    .setCallback(object : ImageLoadCallback<Bitmap> {
                        override fun onLoadStarted(url: String?, view: View?) {}
                        override fun onLoadFailed(url: String?, view: View?, error: Throwable?): Boolean {
                            runIfAlive {
                                medalLoaded = true
                                renderIfLoaded()
                            }
                            return true
                        }

                        override fun onLoadSucceeded(url: String?, view: View?, bitmap: Bitmap?): Boolean {
                            runIfAlive {
                                shareView.findViewById<CallalinImageView>(R.id.imgMedal).apply {
                                    setImageBitmap(bitmap)
                                }
                                medalLoaded = true
                                if (avatarLoaded) {
                                    onRendered(BitmapProcessor.captureView(shareView)!!)
                                }
                            }
                            return true
                        }
                    }).load()

            shareView.findViewById<TextView>(R.id.tvMedalName).apply { text = it.name }
            if (it.missionInfo != null) {
                shareView.findViewById<TextView>(R.id.tvMedalDesc).apply {
                    // The mission title is wrapped in a fixed Chinese phrase. If there is no
                    // mission info, the layout's default description remains.
                    text = "完成了${it.missionInfo!!.title}挑战"
                }
            }

            if (it.challenger != null) {
                shareView.findViewById<TextView>(R.id.tvMedalTip).apply {
                    text = DateUtils.formatDate(it.challenger!!.time, "yyyy.MM.dd") + "获得此勋章"
                }
            }
        }
    }

    override fun shareImages(images: ArrayList<String>) {
        // Sends the shared image paths to the moment publisher with the medal's topic and null for
        // the other arguments. Nothing is launched when medalDetail is null.
        medalDetail?.let { PublishMomentFragment.launcher.launch(images, null, null, null, it.topic, null, null) }
    }

    companion object {

        /**
         * Stores the medal under the key that medalDetail reads back, then launches the container
         * activity by this fragment's class name.
         */
        fun open(medal: MedalDetail) {
            FragmentContainerActivity.PageParam().apply {
                fragmentClass(MedalShareFragment::class.java.name)
                extras(Bundle().apply {
                    putSerializable("KEY_IN_PARAM_MEDAL", medal)
                })
            }.also {
                FragmentContainerActivity.launch(it)
            }
        }
    }
}
