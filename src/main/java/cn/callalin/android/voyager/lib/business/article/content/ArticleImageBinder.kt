/*
 * Binds one image block of an article. It sizes and loads the picture, shows or hides the caption
 * and an optional place label, and makes a tap open an image viewer over every image in the
 * article. bind runs the base presenter's bind first, then bindImage and bindPlace. The tap
 * handler rebuilds the image list from the article's parsed content each time it fires.
 */
package cn.callalin.android.voyager.lib.business.article.content

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.article.model.ArticleContentImage
import cn.callalin.android.voyager.lib.business.article.model.PlacePoi
import cn.callalin.android.voyager.lib.business.article.viewmodel.ArticleImageViewModel
import cn.callalin.android.voyager.lib.business.media.detail.ImageDetailInfo
import cn.callalin.android.voyager.lib.business.media.detail.ImageViewerLauncher
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailActivity
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.widget.ScaleFrameLayout
import cn.callalin.android.voyager.lib.util.DisplayUtils

internal class ArticleImageBinder(ui: ArticleImageViewHolder)
    : BaseItemPresenter<ArticleImageViewHolder, ArticleImageViewModel>(ui) {
    override fun bind(model: ArticleImageViewModel, position: Int) {
        super.bind(model, position)

        bindImage(model, position)

        val imgDes = model.articleContentImage.description
        with(view.itemView) {
            // A caption made only of whitespace hides the view. Otherwise the view is made visible
            // and given the caption text.
            if (imgDes != null && imgDes.isBlank()) {
                this.findViewById<TextView>(R.id.imgDes).visibility = View.GONE
            } else {
                this.findViewById<TextView>(R.id.imgDes).run {
                    visibility = View.VISIBLE
                    text = imgDes
                }
            }

            bindPlace(model.articleContentImage.sitePoi)

            this.findViewById<ImageView>(R.id.articleImage).setOnClickListener {
                // index stays 0 when no image matches, so the viewer then opens at the first
                // image. curIndex counts type-20 entries from 0 in content order.
                var index = 0
                var curIndex = -1
                var list = mutableListOf<ImageDetailInfo>()
                var parsedContent = model.articleDetailModel.parsedContentList
                if (parsedContent != null) {
                    for (content in parsedContent) {
                        // type 20 holds an image item
                        if (content.type == 20) {
                            curIndex++
                            val articleContentImage = content.data as ArticleContentImage
                            var detailInfo = ImageDetailInfo()
                            detailInfo.src = articleContentImage.url
                            detailInfo.list = articleContentImage.url
                            detailInfo.detail = articleContentImage.url
                            list.add(detailInfo)
                            // This is a substring match, so if several URLs contain this item's
                            // URL, the last one sets the start index.
                            if (articleContentImage.url.contains(model.articleContentImage.url)) {
                                index = curIndex
                            }
                        }
                    }
                }

                ImageViewerLauncher.showImages(index, list, true)
            }
        }
    }

    private fun bindImage(model: ArticleImageViewModel, position: Int) {
        val img = model.articleContentImage
        // fall back to a default aspect ratio when the size is unknown
        if (img.width == 0 || img.height == 0) {
            img.width = 335
            img.height = 206
        }

        view.itemView.findViewById<ScaleFrameLayout>(R.id.articleImageLayout).setScale(img.width.toFloat(), img.height.toFloat())

        // sw is the screen width minus 20 dp on each side. sh is the height that keeps the image's
        // aspect ratio at that width.
        val sw = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(20f) * 2
        val sh = (sw * img.height.toFloat() / img.width).toInt()

        var cw = img.width
        var ch = img.height
        // Images no wider than sw load at their own size, and wider ones shrink to sw by sh. With
        // sw 1000, a 2000 by 1000 image loads at 1000 by 500, while an 800 by 400 image stays 800
        // by 400.
        if (cw > sw) {
            cw = sw
            ch = sh
        }

        val backgroundResource = view.itemView.findViewById<ImageView>(R.id.articleImage)
        // The default colour fills the view until the bitmap arrives.
        backgroundResource.setBackgroundResource(R.color.vyg__image_default)

        AsImage.ofBitmap(img.url).setSize(cw, ch).into(backgroundResource)
    }

    private fun bindPlace(poi: PlacePoi?) {
        val placeNameTv = view.itemView.findViewById<TextView>(R.id.placeNameTv)
        if (poi != null && StringUtils.isNotEmpty(poi.title)) {
            var text = poi.title!!
            placeNameTv.visibility = View.VISIBLE
            // A title longer than 8 characters keeps only its first 8, followed by three dots.
            if (text.length > 8) {
                text = text.substring(0, 8) + "..."
            }
            placeNameTv.text = text
            placeNameTv.setOnClickListener {
                if (poi.siteId > 0) {
                    PlaceDetailActivity.start(poi.siteId)
                }
            }
        } else {
            placeNameTv.visibility = View.GONE
            // The listener is cleared because holders are reused, and a listener left from an
            // earlier bind would still open that earlier place.
            placeNameTv.setOnClickListener(null)
        }
    }
}
