/*
 * Lets the user pick video or photo material for each segment of a template, then opens the
 * preview. loadContent checks the template, asks for storage permission, binds the activity-scoped
 * MaterialViewModel and attaches the folder and segment adapters; the two-page video/photo pager
 * is built only once permission is granted. The segment adapter and the view model's
 * segmentIndexEvent together decide whether the "choose complete" button is enabled. The type tabs
 * open a shared folder list, and a pick there is sent to the MaterialFragment for the current
 * page. EventBus registration is tied to the view's lifetime, and ExitEvent or TemplateEvent
 * closes the activity.
 */
package cn.callalin.android.voyager.lib.business.video.material

import android.Manifest
import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.callalin.android.core.permission.callback.PermissionCallback
import cn.callalin.android.core.permission.model.PermissionsResult
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.core.utils.PermissionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment
import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItem
import cn.callalin.android.voyager.lib.business.video.edit.TemplateCache
import cn.callalin.android.voyager.lib.business.video.edit.VideoPreviewActivity
import cn.callalin.android.voyager.lib.business.video.template.list.TemplateData
import cn.callalin.android.voyager.lib.framework.event.ExitEvent
import cn.callalin.android.voyager.lib.framework.event.TemplateEvent
import cn.callalin.android.voyager.lib.framework.widget.SafeViewPager
import cn.callalin.android.voyager.lib.util.PrefsUtils
import cn.callalin.android.voyager.lib.util.StatusBarHelper
import cn.callalin.android.voyager.lib.util.ToastUtils

import de.greenrobot.event.EventBus

class MaterialSelectFragment : BaseLayoutFragment(), View.OnClickListener {
    private lateinit var viewModel: MaterialViewModel
    /**
     * Each argument is read once, on first access. "as?" gives null when the key is missing or
     * holds another type, and needPublish falls back to true both when the key is absent and when
     * arguments is null.
     */
    private val templateDataDelegate = lazy { arguments?.getSerializable("key.template") as? TemplateData }
    private val topicItemDelegate = lazy { arguments?.getSerializable("KEY_TOPIC") as? TopicItem }
    private val needPublishDelegate = lazy { arguments?.getBoolean("key.needPublish", true) ?: true }
    /**
     * These stay null until the pager adapter creates them, so before permission is granted,
     * updateFolder's safe calls do nothing.
     */
    private var videoFragment: MaterialFragment? = null
    private var photoFragment: MaterialFragment? = null

    private val templateData by templateDataDelegate
    private val topicItem by topicItemDelegate
    private val needPublish by needPublishDelegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.applyStatusBar(activity, Color.parseColor("#1A1D22"), false)
    }

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__select_material_fragment
    }

    /**
     * Layout managers are set here, but adapters are attached only in loadContent, after the view
     * model is bound.
     */
    override fun initView(view: View?) {
        requireView().findViewById<RecyclerView>(R.id.folderRv).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.segmentRv).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // With no item animator, updates to the segment list show without change animations.
        requireView().findViewById<RecyclerView>(R.id.segmentRv).itemAnimator = null


        requireView().findViewById<ImageView>(R.id.backIv).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.videoTypeLl).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.photoTypeLl).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.folderLl).setOnClickListener(this)
        // setOnClickListener marks the view clickable, so the disable below must run after it. A
        // non-clickable view never delivers the click to onClick.
        requireView().findViewById<TextView>(R.id.chooseCompleteTv).setOnClickListener(this)

        //默认不能点击
        requireView().findViewById<TextView>(R.id.chooseCompleteTv).isClickable = false
        // Every view creation registers again, so this must stay paired with the unregister in
        // onDestroyView.
        EventBus.getDefault().register(this)
    }

    @SuppressLint("SetTextI18n")
    override fun loadContent() {
        // Null template data, null inner data or an empty materialSegment all end the screen here.
        // Every "!!" further down depends on this guard having passed.
        if (templateData == null || templateData?.templateData == null || CollectionUtils.isEmpty(templateData?.templateData?.materialSegment)) {
            ToastUtils.showToast("模板数据错误")
            finishActivity()
            return
        }

        //获得存储权限后才初始化素材页面
        requestStoragePermission()

        if (StringUtils.isNotEmpty(templateData!!.requirement)) {
            requireView().findViewById<TextView>(R.id.tipInfoTv).text = templateData!!.requirement
        }

        // This must come before the adapters below, because the segment adapter's callback and
        // setSegments read the lateinit viewModel.
        bindViewModel()

        // Picking a folder in the list calls back into updateFolder.
        requireView().findViewById<RecyclerView>(R.id.folderRv).adapter = FolderAdapter(::updateFolder)
        // A tap on a segment only records it as the view model's current segment. Which segment to
        // scroll to next is driven by segmentIndexEvent.
        requireView().findViewById<RecyclerView>(R.id.segmentRv).adapter =
                MaterialSegmentAdapter { item, index ->
                    viewModel.currentSegment = item
                }.apply {
                    setSegments(viewModel.template.materialSegment)

                    //如果传入的模板所有部分都已选择素材，表示可以直接"选好了"
                    if (findNextEmptySegment(-1) == -1) {
                        requireView().findViewById<TextView>(R.id.chooseCompleteTv).alpha = 1f
                        requireView().findViewById<TextView>(R.id.chooseCompleteTv).isClickable = true
                    }
                }
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is requested. On refusal the pager never receives an adapter and
     * the screen is left through goBack.
     */
    private fun requestStoragePermission() {
        PermissionUtils.requestPermissions(activity,
                object : PermissionCallback {
                    override fun onPermissionsResult(result: PermissionsResult) {
                        if (result.grantedAll) {
                            setupPagerAdapter()
                        } else {
                            ToastUtils.showToast("生成视频需要读写存储权限")
                            goBack()
                        }
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * The view model is scoped to the hosting activity, not this fragment, so the same instance is
     * returned to any caller using that activity. The wrapper's templateId is copied onto the
     * inner template, and the segments are passed as a new mutable list.
     */
    private fun bindViewModel() {
        viewModel = ViewModelProviders.of(activity!!).get(MaterialViewModel::class.java)
        viewModel.template = templateData!!.templateData!!
        viewModel.template.templateId = templateData!!.templateId
        viewModel.setSegments(templateData!!.templateData!!.materialSegment!!.toMutableList())

        //初始化数据
        viewModel.videoFolder
        viewModel.pictureFolder

        // Null or negative indexes are ignored. For an index of 2 where the adapter reports the
        // next empty segment at 4, the list scrolls to 4 and the button is dimmed to 0.3 and
        // disabled. If no empty segment remains (-1), the list scrolls to 2 and the button is
        // enabled at full alpha.
        viewModel.segmentIndexEvent.observe(this, Observer { integer ->
            if (integer != null && integer > -1) {
                val segmentRv = requireView().findViewById<RecyclerView>(R.id.segmentRv)
                val adapter = segmentRv.adapter as MaterialSegmentAdapter
                val f1 = adapter.findNextEmptySegment(integer)
                if (f1 == -1) {
                    segmentRv.smoothScrollToPosition(integer)
                    requireView().findViewById<TextView>(R.id.chooseCompleteTv).alpha = 1f
                    requireView().findViewById<TextView>(R.id.chooseCompleteTv).isClickable = true
                } else {
                    segmentRv.smoothScrollToPosition(f1)
                    requireView().findViewById<TextView>(R.id.chooseCompleteTv).alpha = 0.3f
                    requireView().findViewById<TextView>(R.id.chooseCompleteTv).isClickable = false
                }
            }
        })
    }

    /**
     * Page 0 of the pager is the video page and any other page is photos. The picked folder's name
     * replaces that tab's label, and the folder is handed to that page's fragment, which then
     * refreshes.
     */
    private fun updateFolder(item: FolderItem) {
        collapseFolderList()
        val fragment: MaterialFragment?
        if (requireView().findViewById<SafeViewPager>(R.id.materialVp).currentItem == 0) {
            requireView().findViewById<TextView>(R.id.videoTypeTv).text = item.name
            fragment = videoFragment
        } else {
            requireView().findViewById<TextView>(R.id.photoTypeTv).text = item.name
            fragment = photoFragment
        }
        fragment?.setFolder(item)
        fragment?.refresh()
    }

    /**
     * Hides the folder list and resets both tab arrows to point down, whichever tab opened it. It
     * runs on a folder pick, on a page change and on a tap on the list's background.
     */
    private fun collapseFolderList() {
        requireView().findViewById<LinearLayout>(R.id.folderLl).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.videoTypeTv)
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vyg__arrow_down_white, 0)
        requireView().findViewById<TextView>(R.id.photoTypeTv)
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vyg__arrow_down_white, 0)
    }

    override fun onClick(v: View?) {
        if (v == requireView().findViewById<ImageView>(R.id.backIv)) {
            goBack()
        } else if (v == requireView().findViewById<RelativeLayout>(R.id.videoTypeLl)) {
            // Type 1 is the same value setupPagerAdapter uses to pin the pager to the photo page,
            // so the video tab is refused here.
            if (templateData?.templateData?.type == 1) {
                ToastUtils.showToast("只能选择照片")
                return
            }

            // Tapping the inactive tab only switches pages; tapping the active tab toggles the
            // folder list. When the list opens, it is filled with the video folders' current
            // LiveData value.
            if (requireView().findViewById<SafeViewPager>(R.id.materialVp).currentItem == 1) {
                requireView().findViewById<SafeViewPager>(R.id.materialVp).setCurrentItem(0, true)
            } else {
                if (requireView().findViewById<LinearLayout>(R.id.folderLl).visibility == View.VISIBLE) {
                    collapseFolderList()
                } else {
                    requireView().findViewById<TextView>(R.id.videoTypeTv)
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vyg__arrow_up_white, 0)
                    requireView().findViewById<LinearLayout>(R.id.folderLl).visibility = View.VISIBLE
                    (requireView().findViewById<RecyclerView>(R.id.folderRv).adapter as FolderAdapter)
                            .setFolders(viewModel.videoFolder.value)
                }
            }
        } else if (v == requireView().findViewById<RelativeLayout>(R.id.photoTypeLl)) {
            // This mirrors the video branch, with no type check, and fills the list with picture
            // folders.
            if (requireView().findViewById<SafeViewPager>(R.id.materialVp).currentItem == 0) {
                requireView().findViewById<SafeViewPager>(R.id.materialVp).setCurrentItem(1, true)
            } else {
                if (requireView().findViewById<LinearLayout>(R.id.folderLl).visibility == View.VISIBLE) {
                    collapseFolderList()
                } else {
                    requireView().findViewById<TextView>(R.id.photoTypeTv)
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vyg__arrow_up_white, 0)
                    requireView().findViewById<LinearLayout>(R.id.folderLl).visibility = View.VISIBLE
                    (requireView().findViewById<RecyclerView>(R.id.folderRv).adapter as FolderAdapter)
                            .setFolders(viewModel.pictureFolder.value)
                }
            }
        } else if (v == requireView().findViewById<LinearLayout>(R.id.folderLl)) {
            // A tap on the folder list's own container closes it.
            collapseFolderList()
        } else if (v == requireView().findViewById<TextView>(R.id.chooseCompleteTv)) {
            // This is reached only after the button has been made clickable, which happens once no
            // segment is empty.
            VideoPreviewActivity.start(viewModel.template, topicItem, needPublish)
        }
    }

    /**
     * The adapter is created only once, even if the permission callback runs again. Its two pages
     * are cached in the fields so that updateFolder can reach them, and getItem returns the same
     * instance each time.
     */
    private fun setupPagerAdapter() {
        if (requireView().findViewById<SafeViewPager>(R.id.materialVp).adapter == null) {
            requireView().findViewById<SafeViewPager>(R.id.materialVp).adapter =
                    object : FragmentStatePagerAdapter(childFragmentManager) {
                        override fun getItem(position: Int): Fragment {
                            if (position == 0) {
                                if (videoFragment == null) {
                                    videoFragment = MaterialFragment.newInstance(true)
                                }
                                return videoFragment!!
                            }
                            if (photoFragment == null) {
                                photoFragment = MaterialFragment.newInstance(false)
                            }
                            return photoFragment!!
                        }

                        override fun getCount(): Int {
                            return 2
                        }

                    }
        }
        // Removing the listener before adding it stops repeated calls from registering it twice.
        // It is added before the setCurrentItem below, so the tab styling follows that switch too.
        requireView().findViewById<SafeViewPager>(R.id.materialVp).removeOnPageChangeListener(pageChangeListener)
        requireView().findViewById<SafeViewPager>(R.id.materialVp).addOnPageChangeListener(pageChangeListener)

//        如果模板只需要图片，默认定位到“照片”页面，且不允许滑动
        if (templateData?.templateData?.type == 1) {
            requireView().findViewById<SafeViewPager>(R.id.materialVp).setCurrentItem(1, false)
            requireView().findViewById<SafeViewPager>(R.id.materialVp).setScrollEnable(false)
        }

        showGuide()
    }

    /**
     * Only onPageSelected does any work. Page 0 shows the video tab at full alpha with its
     * indicator and dims the photo tab to 0.3; any other page does the reverse. The folder list is
     * closed because it holds the previous type's folders.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            if (position == 0) {
                requireView().findViewById<RelativeLayout>(R.id.videoTypeLl).alpha = 1f
                requireView().findViewById<View>(R.id.videoIndicator).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.photoTypeLl).alpha = 0.3f
                requireView().findViewById<View>(R.id.photoIndicator).visibility = View.GONE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.videoTypeLl).alpha = 0.3f
                requireView().findViewById<View>(R.id.videoIndicator).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.photoTypeLl).alpha = 1f
                requireView().findViewById<View>(R.id.photoIndicator).visibility = View.VISIBLE
            }
            collapseFolderList()
        }

    }

    /**
     * The check runs after 100 ms. While the preference is unset it defaults to true, so the
     * overlay appears until the first tap on it stores false and removes it. The icon's top margin
     * is set to the status bar height.
     */
    private fun showGuide() {
        runIfAliveDelayed({
            if (PrefsUtils.getBoolean("key_material_select", true)) {
                val view = View.inflate(activity, R.layout.vyg__select_material_guide, null)
                val iconImageView = view.findViewById<ImageView>(R.id.iconIv)
                val layoutParams = iconImageView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.topMargin = DeviceUtils.getStatusBarHeight()
                contentContainer.addView(view)
                view.setOnClickListener {
                    PrefsUtils.putBoolean("key_material_select", false)
                    contentContainer.removeView(view)
                }
            }
        }, 100)
    }

    /**
     * The template cache is cleared only when the fragment itself is destroyed, not when just its
     * view goes.
     */
    override fun onDestroy() {
        super.onDestroy()
        TemplateCache.clearCache()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * ExitEvent and TemplateEvent both simply close the hosting activity.
     */
    fun onEventMainThread(event: ExitEvent) {
        finishActivity()
    }

    fun onEventMainThread(event: TemplateEvent) {
        finishActivity()
    }
}
