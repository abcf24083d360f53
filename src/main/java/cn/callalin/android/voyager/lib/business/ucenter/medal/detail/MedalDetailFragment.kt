/*
 * Shows the detail of one medal, identified by an id read from the fragment arguments that must be
 * positive. loadContent shows a loading layer over the content, fetches the detail with MedalApi
 * on a background task, and hands the result to runIfAlive. On success renderDetail fills the
 * views. On failure the error message is toasted and the screen goes back. renderDetail records
 * the mission's navigation protocol in a local ref before it builds the click listeners, so the
 * earn buttons route to it and the share button opens the share screen.
 */
package cn.callalin.android.voyager.lib.business.ucenter.medal.detail

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.route.RouterFacade
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment
import cn.callalin.android.voyager.lib.business.ucenter.medal.ChallengeInfo
import cn.callalin.android.voyager.lib.business.ucenter.medal.MedalApi
import cn.callalin.android.voyager.lib.business.ucenter.medal.MedalDetail
import cn.callalin.android.voyager.lib.business.ucenter.medal.share.MedalShareFragment
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.StatusBarHelper
import cn.callalin.android.voyager.lib.util.ToastUtils

class MedalDetailFragment : BaseLayoutFragment() {

    companion object {
        private const val ARG_MEDAL_ID = "key.medalId"
    }

    /**
     * Bundle.getLong returns 0 for a missing key and a null bundle also gives 0, so both cases
     * fail the positive check in checkArguments.
     */
    private val medalId: Long by lazy {
        arguments?.getLong(ARG_MEDAL_ID) ?: 0
    }

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__medal_detail_fragment
    }

    override fun checkArguments(): Boolean {
        return medalId > 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setStatusBarBlack(activity)
    }

    override fun initView(view: View?) {
        requireView().findViewById<ImageView>(R.id.backIv)
                .setOnClickListener {
                    goBack()
                }
    }

    override fun loadContent() {
        showLoading()
        // getDetail runs on the task thread, and all view work is passed to runIfAlive. The error
        // log sits outside that block and runs on the task thread.
        CallalinConfig.executeTask {
            try {
                val detail = MedalApi().getDetail(medalId)
                runIfAlive {
                    showContentKeepError()
                    renderDetail(detail)
                }
            } catch (e: Exception) {
                runIfAlive {
                    showContentKeepError()
                    ToastUtils.showToast(e.message)
                    goBack()
                }
                LogUtils.error("MedalDetailFragment", e.toString())
            }
        }
    }

    // The content stays visible underneath the loading layer.
    override fun showLoading() {
        loadingView.visibility = View.VISIBLE
        // Hiding the error view keeps an earlier failure from showing under the loading layer.
        errorView.visibility = View.GONE
        contentView.visibility = View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    private fun renderDetail(detail: MedalDetail?) {

        // These four views are made visible before the null check, so a null detail still shows
        // them with their layout defaults.
        val challengeTv = requireView().findViewById<TextView>(R.id.challengeTv)
        challengeTv.visibility = View.VISIBLE

        val leftQuoteIv = requireView().findViewById<ImageView>(R.id.leftQuoteIv)
        leftQuoteIv.visibility = View.VISIBLE
        val rightQuoteIv = requireView().findViewById<ImageView>(R.id.rightQuoteIv)
        rightQuoteIv.visibility = View.VISIBLE
        val funcTv = requireView().findViewById<TextView>(R.id.funcTv)
        funcTv.visibility = View.VISIBLE

        if (detail != null) {

            val infoTv = requireView().findViewById<TextView>(R.id.infoTv)

            AsImage.ofBitmap(detail.icon)
                    .into(requireView().findViewById(R.id.iconIv))
            requireView().findViewById<TextView>(R.id.nameTv).text = detail.name

            // ref must be set before the challenger block reads it. It stays empty when
            // missionInfo or its navProtocol is null.
            var ref = ""
            detail.missionInfo?.run {
                // A mission title is shown with a trailing ">".
                challengeTv.text = "$title>"
                ref = navProtocol ?: ""
                challengeTv.setOnClickListener(ChallengeNavClickListener(this))
            }

            // A non-empty challenger title marks the medal as earned and makes the button share
            // it. An empty title gets the not-earned texts and a button that routes to ref.
            detail.challenger?.run {
                if (StringUtils.isNotEmpty(title)) {
                    infoTv.text = title
                    funcTv.text = "去分享"
                    funcTv.setOnClickListener(ShareClickListener(ref, this@MedalDetailFragment, detail))
                } else {
                    infoTv.text = "未获得"
                    funcTv.text = "去获得"

                    funcTv.setOnClickListener(GetMedalClickListener(ref, this@MedalDetailFragment, detail))
                }
                // timeTv is only written for a positive time; otherwise it keeps its layout text.
                if (time > 0) {
                    requireView().findViewById<TextView>(R.id.timeTv)
                            .text = "${DateUtils.formatDate(time, "yyyy.MM.dd")}获得此勋章"
                }
            } ?: run {
                // No challenger record: the medal has not been earned yet.
                infoTv.text = "未获得"
                funcTv.text = "去获得"

                // The same not-earned setup as the empty-title case, used when challenger is null.
                funcTv.setOnClickListener(GetMedalFallbackClickListener(ref, this@MedalDetailFragment, detail))
            }
        }
    }

    /**
     * Routes to the mission's own navProtocol rather than to the ref string.
     */
    class ChallengeNavClickListener(private val info: ChallengeInfo) : View.OnClickListener {
        override fun onClick(v: View?) {
            RouterFacade.openUrl(info.navProtocol)
        }
    }


    /**
     * Opens the share screen with the whole detail and does nothing when detail is null.
     */
    class ShareClickListener(private val ref: String, private val fragment: MedalDetailFragment, private val detail: MedalDetail?) : View.OnClickListener {
        override fun onClick(v: View?) {
            detail?.run {
                MedalShareFragment.open(this)
            }
        }
    }

    /**
     * Opens the ref captured at render time; an empty ref is passed through as it is.
     */
    class GetMedalClickListener(private val ref: String, private val fragment: MedalDetailFragment, private val detail: MedalDetail?) : View.OnClickListener {
        override fun onClick(v: View?) {
            RouterFacade.openUrl(ref)
        }
    }

    /**
     * Routes the same way as GetMedalClickListener and is used only for the branch where
     * challenger is null.
     */
    class GetMedalFallbackClickListener(private val ref: String, private val fragment: MedalDetailFragment, private val detail: MedalDetail?) : View.OnClickListener {
        override fun onClick(v: View?) {
            RouterFacade.openUrl(ref)
        }
    }
}
