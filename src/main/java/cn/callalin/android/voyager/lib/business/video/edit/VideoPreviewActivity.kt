/*
 * Previews a video built from a template and lets the user edit its clips before saving. onCreate
 * rejects a missing template or one without segments. It then builds the views, fills the segment
 * strip and asks VideoPreviewPresenter to load the template's resources. Once loading succeeds,
 * the presenter's timelineData becomes an NvsTimeline shown in a VideoPlayFragment. Clip and image
 * edits run on other screens and come back through onActivityResult, where the presenter updates
 * its data and the timeline is rebuilt. The selected segment index lives in the presenter and is
 * set by the segment adapter's callback.
 */
package cn.callalin.android.voyager.lib.business.video.edit

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.core.utils.MainThreadUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.BaseActivity
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItem
import cn.callalin.android.voyager.lib.business.video.base.NvsStreamingHelper
import cn.callalin.android.voyager.lib.business.video.base.utils.TimelineUtils
import cn.callalin.android.voyager.lib.business.video.material.MaterialSegmentAdapter
import cn.callalin.android.voyager.lib.business.video.template.MaterialSegment
import cn.callalin.android.voyager.lib.business.video.template.Template
import cn.callalin.android.voyager.lib.framework.event.ExitEvent
import cn.callalin.android.voyager.lib.framework.event.TemplateEvent
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.PrefsUtils
import cn.callalin.android.voyager.lib.util.StatusBarHelper
import cn.callalin.android.voyager.lib.util.ToastUtils
import com.meicam.sdk.NvsTimeline
import de.greenrobot.event.EventBus
import java.lang.ref.WeakReference

class VideoPreviewActivity : BaseActivity(), View.OnClickListener {
    /**
     * The presenter holds this activity only through a WeakReference, so its pending work does not
     * keep a finished screen alive.
     */
    private val presenter = VideoPreviewPresenter(WeakReference(this))
    private val template: Template? by lazy {
        intent?.getSerializableExtra(KEY_TEMPLATE) as? Template
    }
    /**
     * Defaults to true when the extra or the intent is missing, so saving exports unless a caller
     * passes false.
     */
    private val needPublish: Boolean by lazy {
        intent?.getBooleanExtra(KEY_NEED_PUBLISH, true) ?: true
    }
    private val topicItem: TopicItem? by lazy {
        intent?.getSerializableExtra(KEY_TOPIC) as? TopicItem
    }
    private var timeline: NvsTimeline? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.vyg__video_preview_activity)
        StatusBarHelper.setFullscreenFlags(window)
        StatusBarHelper.setStatusBarDarkText(this, false)

        val template = template
        // Every later template!! relies on this check. Returning here also skips EventBus
        // registration.
        if (template == null || CollectionUtils.isEmpty(template.materialSegment)) {
            ToastUtils.showToast("模板数据错误")
            finish()
            return
        }

        TemplateCache.mergeTemplate(template)
        initViews()
        setupContent()
        loadTemplateResources()
        // Registered last, so ExitEvent only reaches a screen that passed validation; onDestroy
        // unregisters.
        EventBus.getDefault().register(this)
    }

    private fun initViews() {
        // The window is fullscreen (see isFitsSystemWindow), so the title bar is pushed below the
        // status bar by hand.
        findViewById<View>(R.id.titleRl).setPadding(0, DeviceUtils.getStatusBarHeight(), 0, 0)
        findViewById<View>(R.id.backIv).setOnClickListener(this)
        findViewById<View>(R.id.saveTv).setOnClickListener(this)
        findViewById<View>(R.id.repickTv).setOnClickListener(this)
        findViewById<View>(R.id.clipTv).setOnClickListener(this)
        findViewById<View>(R.id.editImageTv).setOnClickListener(this)
    }

    private fun setupContent() {
        var name: String?
        val audio = template!!.audio;
        name = audio?.segments?.firstOrNull()?.name

        if (StringUtils.isEmpty(name)) {
            findViewById<View>(R.id.musicNameTv).visibility = View.GONE
        } else {
            findViewById<View>(R.id.musicNameTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.musicNameTv).text = name
            // setCompoundDrawables draws with the bounds as set, so the icon is sized to 18dp here
            // rather than to its intrinsic size.
            ContextCompat.getDrawable(this, R.drawable.vyg__template_icon_music)?.let {
                it.setBounds(0, 0, DisplayUtils.dpToPx(18f), DisplayUtils.dpToPx(18f))
                findViewById<TextView>(R.id.musicNameTv).setCompoundDrawables(it, null, null, null)
                findViewById<TextView>(R.id.musicNameTv).compoundDrawablePadding = DisplayUtils.dpToPx(4f)
            }
        }
        findViewById<RecyclerView>(R.id.segmentRv).apply {
            layoutManager = LinearLayoutManager(this@VideoPreviewActivity, LinearLayoutManager.HORIZONTAL, false)
            itemAnimator = null
            // A tap on a segment stores its position in the presenter, where the clip and image
            // editors read it later, and switches the edit buttons to match the segment type.
            adapter = MaterialSegmentAdapter { segment, index ->
                presenter.selectedClipIndex = index
                updateEditButtons(segment)
            }
        }
        val adapter = findViewById<RecyclerView>(R.id.segmentRv).adapter as? MaterialSegmentAdapter
        adapter?.setSegments(template!!.materialSegment)
        // The first segment decides the initial button state. An empty list leaves both buttons as
        // laid out.
        updateEditButtons(template!!.materialSegment?.firstOrNull())
    }

    /**
     * Video segments can only be trimmed and image segments can only be image-edited. The
     * unavailable button is disabled and dimmed to 0.3 alpha, and a null segment changes nothing.
     */
    private fun updateEditButtons(clip: MaterialSegment?) {
        if (clip != null) {
            if (clip.isVideo()){
                findViewById<View>(R.id.clipTv).isEnabled = true
                findViewById<View>(R.id.clipTv).alpha = 1.0f
                findViewById<View>(R.id.editImageTv).isEnabled = false
                findViewById<View>(R.id.editImageTv).alpha = 0.3f
            }else{
                findViewById<View>(R.id.clipTv).isEnabled = false
                findViewById<View>(R.id.clipTv).alpha = 0.3f
                findViewById<View>(R.id.editImageTv).isEnabled = true
                findViewById<View>(R.id.editImageTv).alpha = 1.0f
            }
        }
    }

    private fun loadTemplateResources() {
        showLoadingMessage("正在下载模板资源")
        // The loading indicator stays up until onDownloadSuccess or onDownloadFailed hides it.
        presenter.loadTemplate(template!!)
    }

    /**
     * Hides the indicator from loadTemplateResources, shows the preview, then starts the first-run
     * guides.
     */
    fun onDownloadSuccess() {
        hideLoading()
        showVideoFragment()
        showClipGuide()
    }

    /**
     * A template without its resources cannot be previewed, so the screen closes.
     */
    fun onDownloadFailed() {
        hideLoading()
        ToastUtils.showToast("下载模板资源失败")
        finish()
    }

    private fun showVideoFragment() {
        // Each rebuild first removes the previous timeline from the shared streaming context, so
        // repeated edits do not leave old timelines registered.
        timeline?.let { NvsStreamingHelper.getStreamingContext().removeTimeline(it) }
        timeline = TimelineUtils.createTimeline(presenter.timelineData, true)
        val videoPlayFragment = VideoPlayFragment.newInstance()
        videoPlayFragment.setTimeline(timeline)
        // Allowing state loss matters because this also runs from onActivityResult and after
        // resource loading, when the activity state may already be saved.
        supportFragmentManager.beginTransaction().replace(R.id.videoFragment, videoPlayFragment).commitAllowingStateLoss()
    }

    /**
     * 显示剪辑视频引导
     */
    private fun showClipGuide() {
        // The 100 ms delay and the isDestroyed check keep views from being added to a closing
        // activity. The two guides run in order: the image guide follows once the clip guide is
        // dismissed, or appears at once if the clip guide was already seen.
        MainThreadUtils.postDelayed(Runnable {
            if (!isDestroyed) {
                if (PrefsUtils.getBoolean("key_video_clip", true)) {
                    val guideView = View.inflate(this, R.layout.vyg__video_clip_guide, null)
                    val layout = findViewById<FrameLayout>(android.R.id.content)
                    layout.addView(guideView)
                    guideView.setOnClickListener {
                        // Clearing the flag means the guide shows only until its first tap.
                        PrefsUtils.putBoolean("key_video_clip", false)
                        layout.removeView(guideView)
                        showImageClipGuide()
                    }
                } else {
                    showImageClipGuide()
                }
            }
        }, 100)
    }

    /**
     * 显示图片编辑引导
     */
    private fun showImageClipGuide() {
        if (PrefsUtils.getBoolean("key_image_clip", true)) {
            val guideView = View.inflate(this, R.layout.vyg__image_clip_guide, null)
            val layout = findViewById<FrameLayout>(android.R.id.content)
            layout.addView(guideView)
            guideView.setOnClickListener {
                PrefsUtils.putBoolean("key_image_clip", false)
                layout.removeView(guideView)
            }
        }
    }

    override fun onClick(view: View?) {
        // Views are compared by identity with fresh findViewById results. Repick closes this
        // screen just like back.
        if (view == findViewById<View>(R.id.backIv) || view == findViewById<View>(R.id.repickTv)) {
            finish()
            return
        }

        if (view == findViewById<View>(R.id.saveTv)) {
            // When publishing, the presenter exports with the topic. Otherwise the presenter's
            // template is posted as a TemplateEvent and the screen closes.
            if (needPublish) {
                showLoadingMessage("视频处理中")
                presenter.exportVideo(topicItem)
            } else {
                EventBus.getDefault().post(TemplateEvent(presenter.template))
                finish()
            }
            return
        }

        if (view == findViewById<View>(R.id.clipTv)) {
            val extras = Bundle().apply {
                // The editor receives a timeline holding just the selected clip, and its result
                // returns under request code 1000.
                putSerializable("key.timelineData", presenter.createSingleClipTimeline())
            }
            val param = FragmentContainerActivity.PageParam().fragmentClass(VideoEditFragment::class.java.getName()).stateName("视频编辑页").extras(extras)
            val intent = Intent(this, FragmentContainerActivity::class.java)
            intent.putExtras(param.toBundle())
            startActivityForResult(intent, 1000)
            return
        }

        if (view == findViewById<View>(R.id.editImageTv)) {
            val imageList = ArrayList<ImageEditModel>()
            // Starts at -1 and ends as the list position of the last image at or before the
            // selected segment. Example: segments [video, image, image, video, image] with
            // selectedClipIndex 2 count the images at 1 and 2, so index is 1, the second list
            // entry. With no image at or before the selection it stays -1.
            var index = -1
            template?.materialSegment?.forEachIndexed { i, materialSegment ->
                if (!materialSegment.isVideo()) {
                    materialSegment.mediaDataItem?.let {
                        // Each entry is built with index 0. Only image segments that have media
                        // data are added, so list positions can differ from segment positions.
                        imageList.add(ImageEditModel(
                                0,
                                it.path,
                                it.width,
                                it.height
                        ).apply {
                            startROI = materialSegment.startROI
                            endROI = materialSegment.endROI
                        })
                        if (i <= presenter.selectedClipIndex){
                           index ++
                        }
                    }
                }
            }
            // Nothing opens when the template has no usable images.
            if (CollectionUtils.isNotEmpty(imageList)){
                ImageEditFragment.launch(this, presenter.timelineData.isVertical(), index, imageList)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 1000) {
            // getLongExtra never returns null for a non-null Intent, so the null check only guards
            // a missing result Intent; a missing extra gives 0.
            val startPosition = data?.getLongExtra("return.startPosition", 0L)
            if (null != startPosition) {
                // The presenter applies the new start position to the selected clip before the
                // timeline is rebuilt from its data.
                presenter.moveSelectedClip(startPosition)
                showVideoFragment()
            }
            return
        }
        if (resultCode == RESULT_OK && requestCode == 1001) {
            // Image edit results arrive as a serialized list under key_data. A missing value or
            // one that is not a list is ignored.
            val results = data?.getSerializableExtra("key_data") as? List<ImageEditModel>
            if (null != results) {
                presenter.applyImageEdits(results)
                showVideoFragment()
            }
            return
        }
    }

    /**
     * Content draws under the status bar, matching the fullscreen flags set in onCreate.
     */
    override fun isFitsSystemWindow(): Boolean {
        return false
    }

    override fun getStatName(): String {
        return "视频预览页"
    }

    /**
     * EventBus delivers ExitEvent to this method on the main thread, which closes the screen.
     */
    fun onEventMainThread(event: ExitEvent) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        const val KEY_TEMPLATE = "ket.template"
        const val KEY_TOPIC = "KEY_TOPIC"
        const val KEY_NEED_PUBLISH = "key.needPublish"

        /**
         * Starts from the application context through Navigator, so callers need no Activity.
         * topicItem may be null.
         */
        fun start(template: Template, topicItem: TopicItem?, needPublish: Boolean) {
            val intent = Intent(CallalinConfig.getContext(), VideoPreviewActivity::class.java)
            intent.putExtra(KEY_TEMPLATE, template)
            intent.putExtra(KEY_TOPIC, topicItem)
            intent.putExtra(KEY_NEED_PUBLISH, needPublish)
            Navigator.startIntent(intent)
        }
    }
}
