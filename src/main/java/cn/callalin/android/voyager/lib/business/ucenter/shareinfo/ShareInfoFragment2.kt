/*
 * Builds a share image from a poster bitmap, a QR bitmap and a progress count read from an
 * activity-scoped view model, then sends it to a chosen channel. initView sets up the channel list
 * and the scroll listener and fetches the view model, which loadContent then reads, so initView
 * has to run first. loadContent fills the shareView layout and renders it once into shareBitmap.
 * Tapping a channel row picks either that cached bitmap or a fresh render of shareView, and hands
 * it with the row's position to sharePicture. sharePicture then saves the image, opens moment
 * publishing, or sends it through ShareManager.
 */
package cn.callalin.android.voyager.lib.business.ucenter.shareinfo

import android.arch.lifecycle.ViewModelProviders
import android.graphics.Bitmap
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.share.callalin_share_sdk.resource.ResourceFactory
import cn.callalin.android.share.refactor.ShareChannel
import cn.callalin.android.share.refactor.ShareManager
import cn.callalin.android.share.refactor.ShareType
import cn.callalin.android.share.refactor.listener.DefaultShareListener
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment
import cn.callalin.android.voyager.lib.business.moment.publish.PublishMomentFragment
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.route.VoyagerDirs
import cn.callalin.android.voyager.lib.framework.widget.ObservableScrollView
import cn.callalin.android.voyager.lib.framework.widget.OnScrollChangedListener
import cn.callalin.android.voyager.lib.framework.widget.ScaleImageView
import cn.callalin.android.voyager.lib.util.BitmapProcessor
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.FileUtils
import cn.callalin.android.voyager.lib.util.ToastUtils
import java.io.File

/**
 * 分享信息图片页：生成分享图并分发到各分享渠道
 */
class ShareInfoFragment2 : BaseLayoutFragment() {
    /**
     * Channel codes equal the row positions built in setupChannelList: 1 is 越野圈, 2 朋友圈, 3 微信好友, 4
     * QQ好友, 5 QQ空间, 6 新浪微博. The click handler and sharePicture compare adapter positions against
     * them directly, so reordering the list changes which action a row triggers.
     */
    private val imageChannel = 1
    private val momentChannel = 2
    private val wechatChannel = 3
    private val qqChannel = 4
    private val qzoneChannel = 5
    private val sinaChannel = 6

    /**
     * Position 0, the 保存 row. It is never reassigned here, so it acts as a constant like the
     * fields above.
     */
    private var saveChannel = 0

    private lateinit var viewModel: ShareInfoViewModel

    /**
     * Captured once in loadContent and reused for the image channel. Other channels re-capture
     * shareView on each tap.
     */
    private var shareBitmap: Bitmap? = null

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__share_info_image_fragment
    }

    /**
     * Reverses the scroll listener's effect by showing the tip again and returning to the top. The
     * tip then stays visible until the user again scrolls past 200dp.
     */
    fun showTipAndResetScroll() {
        requireView().findViewById<TextView>(R.id.tipTv).visibility = View.VISIBLE
        requireView().findViewById<ObservableScrollView>(R.id.shareScrollView).scrollTo(0, 0)
    }

    override fun initView(view: View?) {
        setupChannelList()

        // Hides the tip once the vertical offset exceeds 200dp converted to pixels. It is never
        // re-shown from here, only by showTipAndResetScroll.
        requireView().findViewById<ObservableScrollView>(R.id.shareScrollView).setScrollListener(object : OnScrollChangedListener {
            override fun onScrollChanged(scrollView: ObservableScrollView, l: Int, t: Int, oldl: Int, oldt: Int) {
                //隐藏tipTv
                if (requireView().findViewById<TextView>(R.id.tipTv).visibility == View.VISIBLE &&
                        scrollView.scrollY > DisplayUtils.dpToPx(200f)) {
                    requireView().findViewById<TextView>(R.id.tipTv).visibility = View.GONE
                }
            }
        })

        // Scoped to the activity, so the bitmaps and progress read in loadContent are whatever the
        // activity's other users stored.
        viewModel = ViewModelProviders.of(requireActivity()).get(ShareInfoViewModel::class.java)

    }

    override fun loadContent() {

        // Each image passes its own pixel width and height to setScale. A null value leaves that
        // view as the layout defines it.
        viewModel.posterBitmap.value?.let {
            requireView().findViewById<ScaleImageView>(R.id.mapIv).setImageBitmap(it)
            requireView().findViewById<ScaleImageView>(R.id.mapIv).setScale(it.width.toFloat(), it.height.toFloat())
        }

        viewModel.qrBitmap.value?.let {
            requireView().findViewById<ScaleImageView>(R.id.cardIv).setImageBitmap(it)
            requireView().findViewById<ScaleImageView>(R.id.cardIv).setScale(it.width.toFloat(), it.height.toFloat())
        }

        // A missing progress value leaves cityCountTv with the layout's text.
        viewModel.progress.value?.let {
            requireView().findViewById<TextView>(R.id.cityCountTv).text = it.toString()
        }

        // The render runs after the poster, QR and count are set above, so the captured bitmap
        // contains them. The result is also shown in shareIv as a preview.
        runIfAlive(object : Runnable {
            override fun run() {
                // If fromView returns null, shareBitmap stays null and the 越野圈 row later reports
                // 生成图片失败.
                shareBitmap = BitmapProcessor.fromView(requireView().findViewById<ConstraintLayout>(R.id.shareView))

                shareBitmap?.let {
                    requireView().findViewById<ScaleImageView>(R.id.shareIv).setImageBitmap(it)
                    requireView().findViewById<ScaleImageView>(R.id.shareIv).setScale(it.width.toFloat(), it.height.toFloat())
                }
            }
        })
    }

    /**
     * Row order defines the channel codes: index 0 is 保存, and each index i matches a constant
     * field, e.g. 微信好友 at index 3 equals wechatChannel. Only 朋友圈 is flagged hot.
     */
    private fun setupChannelList() {
        val channels = ArrayList<ShareChannelItem>()
        channels.add(ShareChannelItem("保存", R.drawable.vyg__share_icon_save))
        channels.add(ShareChannelItem("越野圈", R.drawable.vyg__share_icon_circle))
        channels.add(ShareChannelItem("朋友圈", R.drawable.vyg__share_icon_pyq, true))
        channels.add(ShareChannelItem("微信好友", R.drawable.vyg__share_icon_wechat))
        channels.add(ShareChannelItem("QQ好友", R.drawable.vyg__share_icon_qq))
        channels.add(ShareChannelItem("QQ空间", R.drawable.vyg__share_icon_qzone))
        channels.add(ShareChannelItem("新浪微博", R.drawable.vyg__share_icon_sina))

        requireView().findViewById<RecyclerView>(R.id.shareChannelRv).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.shareChannelRv).adapter = ShareChannelAdapter(channels)
    }


    /**
     * Positions 0 and 1 go to local storage, and every other value is treated as a network share.
     * A value the mapping below does not match leaves params.channel unset.
     */
    private fun sharePicture(channel: Int, bitmap: Bitmap) {
        if (channel == saveChannel || channel == imageChannel) {
            // Saves a non-mutable ARGB_8888 copy to a file named by the current time in
            // milliseconds with a .jpg suffix.
            val realBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false)
            val imageFile = File(VoyagerDirs.getPublicMarsRouteDir(), "${System.currentTimeMillis()}.jpg")
            // saveBitmap yields null on failure, and both branches below use that null to choose
            // the failure toast.
            val path = FileUtils.saveBitmap(realBitmap, imageFile)
            if (channel == saveChannel) {
                if (path != null) {
                    ToastUtils.showToast("保存成功")
                } else {
                    ToastUtils.showToast("保存失败")
                }
            } else if (path != null) {
                // The file path is passed on only when saveBitmap succeeded.
                val imageList = ArrayList<String>()
                imageList.add(imageFile.absolutePath)
                PublishMomentFragment.launchImagePublish(imageList)
            } else {
                ToastUtils.showToast("保存失败")
            }
        } else {
            // Offline taps only show a toast, and ShareManager is never called.
            if (NetworkUtils.isNetworkConnected()) {
                // All five network channels share this params tag and image type; only channel
                // differs.
                val params = ShareManager.Params("mars-outdoors-route-image")
                params.type = ShareType.SHARE_IMAGE
                params.resource = ResourceFactory.ofBitmap(bitmap)
                if (channel == momentChannel) {
                    params.channel = ShareChannel.WEIXIN_MOMENT
                } else if (channel == wechatChannel) {
                    params.channel = ShareChannel.WEIXIN
                } else if (channel == qqChannel) {
                    params.channel = ShareChannel.QQ
                } else if (channel == qzoneChannel) {
                    params.channel = ShareChannel.QQ_ZONE
                } else if (channel == sinaChannel) {
                    params.channel = ShareChannel.SINA
                }
                // Errors surface through ShareFailureCallback's toast. Other listener callbacks
                // keep whatever DefaultShareListener does.
                ShareManager.getInstance().share(params, ShareFailureCallback())
            } else {
                ToastUtils.showToast("没有网络，请检查网络")
            }

        }


    }

    /**
     * Declared inner so its click handler can reach the fragment's view, shareBitmap, runIfAlive
     * and sharePicture.
     */
    inner class ShareChannelAdapter(private val items: List<ShareChannelItem>) : RecyclerView.Adapter<ShareChannelViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareChannelViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.vyg__route_image_share_item, parent, false)
            return ShareChannelViewHolder(view)
        }

        override fun onBindViewHolder(holder: ShareChannelViewHolder, position: Int) {
            val item = items[position]

            // Visibility is set in both branches because holders are recycled across rows.
            if (item.hot) {
                holder.itemView.findViewById<ImageView>(R.id.hotIconIv).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.hotIconIv).visibility = View.GONE
            }

            AsImage.ofBitmap(item.iconRes).into(holder.itemView.findViewById<ImageView>(R.id.shareResIv))
            holder.itemView.findViewById<TextView>(R.id.shareTitleTv).text = item.title
            holder.itemView.findViewById<TextView>(R.id.shareTitleTv).setTextColor(Color.WHITE)

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The 越野圈 row hides qrCodeLl and all other rows show it. This happens before
                    // the capture is requested, so a fresh render of shareView reflects that
                    // state.
                    if (position == imageChannel) {
                        requireView().findViewById<LinearLayout>(R.id.qrCodeLl).visibility = View.GONE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.qrCodeLl).visibility = View.VISIBLE
                    }
                    runIfAlive(object : Runnable {
                        override fun run() {
                            // Only the 越野圈 row reuses the bitmap cached by loadContent. Every
                            // other row renders shareView anew at tap time.
                            val bitmap = if (position == imageChannel) {
                                shareBitmap
                            } else {
                                val shareView = requireView().findViewById<ConstraintLayout>(R.id.shareView)
                                BitmapProcessor.fromView(shareView)
                            }
                            if (bitmap == null) {
                                ToastUtils.showToast("生成图片失败")
                            } else {
                                // The channel code passed here is holder.adapterPosition as read
                                // when the runnable runs, not the position captured at bind time.
                                sharePicture(holder.adapterPosition, bitmap)
                            }
                        }
                    })
                }
            })
        }

        override fun getItemCount(): Int {
            return items.size
        }

    }

    /**
     * Only onError is overridden, and any failure shows one fixed network-failure toast.
     */
    private class ShareFailureCallback : DefaultShareListener() {
        override fun onError(params: ShareManager.Params?, e: Throwable?) {
            ToastUtils.showToast("网络差，分享失败")
        }
    }

    /**
     * hot toggles the hotIconIv badge in onBindViewHolder.
     */
    class ShareChannelItem(val title: String, val iconRes: Int, val hot: Boolean = false)

    /**
     * Caches no child views, so onBindViewHolder looks each child up with findViewById on every
     * bind.
     */
    class ShareChannelViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
