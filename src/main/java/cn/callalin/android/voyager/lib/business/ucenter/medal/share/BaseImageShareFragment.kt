/*
 * Shows a supplied image in a scalable frame above a horizontal row of share targets, and turns a
 * tap on a target into a composed image that is saved, passed to the subclass, or sent through
 * ShareManager. Subclasses call setShareBitmap to supply the image and card, decide on a
 * watermark, and handle circle sharing in shareImages. Each tap captures the displayed ImageView,
 * wraps it with the stored card bitmap in a RouteShareImageView, renders that to a bitmap and
 * passes it to handleShareAction, keyed by list position. View lookups go through a cache that is
 * emptied in onDestroyView.
 */
package cn.callalin.android.voyager.lib.business.ucenter.medal.share

import android.graphics.Bitmap
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.share.callalin_share_sdk.resource.ResourceFactory
import cn.callalin.android.share.refactor.ShareChannel
import cn.callalin.android.share.refactor.ShareManager
import cn.callalin.android.share.refactor.ShareType
import cn.callalin.android.share.refactor.listener.DefaultShareListener
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment
import cn.callalin.android.voyager.lib.business.route.share.image.view.RouteShareImageView
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.route.VoyagerDirs
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar
import cn.callalin.android.voyager.lib.framework.widget.ScaleFrameLayout
import cn.callalin.android.voyager.lib.util.BitmapProcessor
import cn.callalin.android.voyager.lib.util.FileUtils
import cn.callalin.android.voyager.lib.util.ToastUtils
import java.io.File

/**
 * 图片分享基类
 */
abstract class BaseImageShareFragment : BaseLayoutFragment() {

    /**
     * Created on first lookup and maps a view id to the view found for it. A null entry is looked
     * up again on the next call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * These values equal the row positions built in initShareList: save 0, circle 1, moments 2,
     * WeChat 3, QQ 4, QZone 5, Weibo 6. Reordering that list changes which action a tap runs.
     */
    private val CIRCLE_TYPE = 1
    private val WECHAT_MOMENT_TYPE = 2
    private val WECHAT_TYPE = 3
    private val QQ_TYPE = 4
    private val QQ_ZONE_TYPE = 5
    private val WEIBO_TYPE = 6
    private val SAVE_TYPE = 0

    /**
     * Drawn into every composed share image. It stays null until setShareBitmap is called.
     */
    private var cardBitmap: Bitmap? = null

    override fun getHeaderLayoutId(): Int = R.layout.vyg__common_custom_toolbar

    override fun getContentLayoutId(): Int = R.layout.vyg__base_image_share_fragment

    /**
     * Both steps cast the result of findCachedView without a null check, so they need the
     * fragment's root view to exist already.
     */
    override fun initView(view: View?) {
        initToolbar()
        initShareList()
    }

    /**
     * 设置分享图片和卡片图片
     */
    protected fun setShareBitmap(shareBitmap: Bitmap, cardBitmap: Bitmap?) {
        (findCachedView(R.id.shareImageContainer) as ScaleFrameLayout).setScale(shareBitmap.width.toFloat(), shareBitmap.height.toFloat())
        (findCachedView(R.id.imgShare) as ImageView).setImageBitmap(shareBitmap)
        // The card is only stored here; the next tap reads it when it composes the image.
        this.cardBitmap = cardBitmap
    }

    /**
     * Called with a single path, the jpg just saved, when the circle entry is tapped and the save
     * returned a path.
     */
    abstract fun shareImages(images: ArrayList<String>)

    /**
     * Read on every tap; the result is ignored for the circle entry, whose image is never
     * watermarked.
     */
    abstract fun isWatermarkEnabled(): Boolean

    private fun initToolbar() {
        (findCachedView(R.id.common_toolbar) as CommonToolBar).setTitle("分享")
        (findCachedView(R.id.common_toolbar) as CommonToolBar).setLeftIconClickListener { finishActivity() }
    }

    private fun initShareList() {
        val shareItemList = ArrayList<ShareItem>()
        shareItemList.add(ShareItem("保存", R.drawable.vyg__share_icon_save, false))
        shareItemList.add(ShareItem("越野圈", R.drawable.vyg__share_icon_circle, false))
        // Only the moments entry is flagged hot, which makes its hotIconIv visible.
        shareItemList.add(ShareItem("朋友圈", R.drawable.vyg__share_icon_pyq, true))
        shareItemList.add(ShareItem("微信好友", R.drawable.vyg__share_icon_wechat, false))
        shareItemList.add(ShareItem("QQ好友", R.drawable.vyg__share_icon_qq, false))
        shareItemList.add(ShareItem("QQ空间", R.drawable.vyg__share_icon_qzone, false))
        shareItemList.add(ShareItem("新浪微博", R.drawable.vyg__share_icon_sina, false))
        (findCachedView(R.id.baseImgShareRv) as RecyclerView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        (findCachedView(R.id.baseImgShareRv) as RecyclerView).adapter = ShareItemAdapter(shareItemList)
    }

    /**
     * Save and circle write a local file and need no network. The bitmap is copied as ARGB_8888 to
     * a jpg named after the current millisecond time in the public route directory. Save only
     * reports the result, while circle passes the file path on only when saving returned a path.
     * Every other id needs a connection and goes to ShareManager.
     */
    private fun handleShareAction(actionId: Int, bitmap: Bitmap) {
        if (actionId == SAVE_TYPE || actionId == CIRCLE_TYPE) {
            val bmp = bitmap.copy(Bitmap.Config.ARGB_8888, false)
            val file = File(VoyagerDirs.getPublicMarsRouteDir(), System.currentTimeMillis().toString() + ".jpg")
            val imgFilePath = FileUtils.saveBitmap(bmp, file)
            if (actionId == SAVE_TYPE) {
                if (imgFilePath != null) {
                    ToastUtils.showToast("保存成功")
                } else {
                    ToastUtils.showToast("保存失败")
                }
            } else if (imgFilePath == null) {
                ToastUtils.showToast("保存失败")
            } else {
                val images = ArrayList<String>()
                images.add(file.absolutePath)
                shareImages(images)
            }
        } else if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast("没有网络，请检查网络")
        } else {
            val params = ShareManager.Params("mars-outdoors-route-image")
            params.setType(ShareType.SHARE_IMAGE)
            params.setResource(ResourceFactory.ofBitmap(bitmap))
            // An id with no branch here leaves the channel unset.
            when (actionId) {
                WECHAT_MOMENT_TYPE -> params.setChannel(ShareChannel.WEIXIN_MOMENT)
                WECHAT_TYPE -> params.setChannel(ShareChannel.WEIXIN)
                QQ_TYPE -> params.setChannel(ShareChannel.QQ)
                QQ_ZONE_TYPE -> params.setChannel(ShareChannel.QQ_ZONE)
                WEIBO_TYPE -> params.setChannel(ShareChannel.SINA)
                else -> {
                }
            }
            // Only errors are shown to the user, through ShareErrorCallback.
            ShareManager.getInstance().share(params, ShareErrorCallback())
        }
    }

    /**
     * Returns the cached view when there is one; otherwise it searches the root view and caches
     * the result. If the fragment has no view, it returns null and caches nothing.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            val rootView = getView() ?: return null
            view = rootView.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Clearing the cache after super drops views from the destroyed hierarchy, so a recreated view
     * is looked up again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    class ShareItem(val title: String, val iconRes: Int, val hot: Boolean = false)

    inner class ShareItemAdapter(private val items: List<ShareItem>) : RecyclerView.Adapter<ShareItemHolder>() {

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareItemHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.vyg__route_image_share_item, parent, false)
            return ShareItemHolder(view)
        }

        /**
         * The hot badge is set in both branches because holders are reused, so a recycled row
         * never keeps a stale badge.
         */
        override fun onBindViewHolder(holder: ShareItemHolder, position: Int) {
            val item = items[position]
            if (item.hot) {
                holder.itemView.findViewById<ImageView>(R.id.hotIconIv).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.hotIconIv).visibility = View.GONE
            }
            AsImage.ofBitmap(item.iconRes).into(holder.itemView.findViewById(R.id.shareResIv))
            holder.itemView.findViewById<TextView>(R.id.shareTitleTv).text = item.title

            holder.itemView.setOnClickListener {
                val originalImageView = findCachedView(R.id.imgShare) as ImageView
                // 绘制截屏
                var capturedBitmap = BitmapProcessor.captureView(originalImageView)
                // 拼图
                val watermark = isWatermarkEnabled()
                // For the circle entry (position 1) the fourth argument is false and the watermark
                // is forced off. Every other entry passes true and the subclass's watermark
                // choice.
                val shareImageView = RouteShareImageView(context!!, capturedBitmap, null,
                        position != CIRCLE_TYPE, if (position == CIRCLE_TYPE) false else watermark, cardBitmap)
                // 生成图片
                val imageBitmap = BitmapProcessor.renderToBitmap(shareImageView)
                // When rendering yields no bitmap, the user gets a failure toast and no share
                // action runs.
                if (imageBitmap == null) {
                    ToastUtils.showToast("生成图片失败")
                } else {
                    // The action is picked by the holder's current adapter position at click time.
                    // The image options above use the position captured at bind time.
                    handleShareAction(holder.adapterPosition, imageBitmap)
                }
            }
        }

    }

    class ShareItemHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Every share error shows the same poor-network toast, whatever its cause; other callbacks
     * keep DefaultShareListener's behaviour.
     */
    class ShareErrorCallback : DefaultShareListener() {
        override fun onError(params: ShareManager.Params?, e: Throwable?) {
            ToastUtils.showToast("网络差，分享失败")
        }
    }

}
