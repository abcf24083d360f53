package cn.callalin.android.voyager.lib.business.circle.multiImg;

import cn.callalin.android.voyager.lib.business.feedlist.model.FeedImage;

import java.util.List;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

/**
 * Both list and image may be null, so implementations must check them before previewing.
 */
@Metadata
public interface MultiImgCallback {

    /**
     * 图片点击
     *
     * @param images 该组图片中所选择的图片list与之后的图片进行预览
     * @param image  所选择的图片
     * @param index  所选择的图片在该组图片中所处的位置
     */
    void onImageSelected(@Nullable List<FeedImage> images, @Nullable FeedImage image, int index);
}
