/*
 * Shows a full-screen, swipeable viewer for a list of images. The list is taken from
 * ImageViewerLauncher.currentImages and the options from the ImageViewerConfig extra. Each page
 * loads a thumbnail and then the larger image, with an optional description and tag strip. The
 * user can delete pages, which marks the data as changed so finish() returns the edited list to
 * the caller. The user can also save the current image to a public folder and the media store
 * after the storage permission is granted. ImageUrlResolver turns each entry's detail and list
 * URLs into loadable addresses before loading or saving.
 */
package cn.callalin.android.voyager.lib.business.media;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.annotation.AfterViews;
import cn.callalin.android.core.annotation.BundleExtra;
import cn.callalin.android.core.annotation.PageLayout;
import cn.callalin.android.core.annotation.ViewInject;
import cn.callalin.android.core.permission.callback.PermissionCallback;
import cn.callalin.android.core.permission.model.PermissionsResult;
import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.FileUtils2;
import cn.callalin.android.core.utils.MainThreadUtils;
import cn.callalin.android.core.utils.PermissionUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.image.loader.ImageLoader;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.BaseActivity;
import cn.callalin.android.voyager.lib.business.album.config.MimeType;
import cn.callalin.android.voyager.lib.business.media.detail.ImageDetailInfo;
import cn.callalin.android.voyager.lib.business.media.detail.ImageTag;
import cn.callalin.android.voyager.lib.business.media.detail.ImageViewerConfig;
import cn.callalin.android.voyager.lib.business.media.detail.ImageViewerLauncher;
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper;
import cn.callalin.android.voyager.lib.business.ucenter.profile.clip.PhotoHelper;
import cn.callalin.android.voyager.lib.framework.imageload.AsImage;
import cn.callalin.android.voyager.lib.framework.imageload.ImageLoadCallback;
import cn.callalin.android.voyager.lib.framework.model.VygImage;
import cn.callalin.android.voyager.lib.framework.route.VoyagerDirs;
import cn.callalin.android.voyager.lib.framework.widget.MultiLineFlowLayout;
import cn.callalin.android.voyager.lib.framework.widget.PullDownDismissFrameLayout;
import cn.callalin.android.voyager.lib.util.FileUtils;
import cn.callalin.android.voyager.lib.util.ToastUtils;
import cn.callalin.android.voyager.lib.util.UriUtils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 展示图片
 */
@PageLayout(name = "vyg__show_image_activity")
public class ShowPhotoActivity extends BaseActivity {

    /**
     * Read from the launching bundle; it may be absent, so initViews substitutes a default
     * ImageViewerConfig before any getter is used.
     */
    @BundleExtra(key = "key_image_view_config_")
    private ImageViewerConfig configInfo;

    @ViewInject(name = "image_download")
    private ImageView imageDownloadView;

    @ViewInject(name = "iv_left_icon")
    private ImageView imgBack;

    @ViewInject(name = "pulldowndismisslayout")
    private PullDownDismissFrameLayout pullDownDismissLayout;

    @ViewInject(name = "tv_delete")
    private TextView tvDelete;

    @ViewInject
    private TextView tvIndex;

    @ViewInject(name = "viewpager")
    private ViewPager viewPager;

    @ViewInject(name = "view_status_bar")
    private View viewStatusBar;
    /**
     * currentIndex is the page that saving reads, and it is set only inside the posted updateIndex
     * runnable. imageCount is the denominator of the "n/total" label and is lowered by one on each
     * delete.
     */
    private int currentIndex, imageCount;
    private boolean dataChanged;//图片数据是否已更改（删除图片）
    private ImagePagerAdapter pagerAdapter;
    /**
     * Shared by the adapter, delete, save and finish. onDestroy sets it to null, which is why
     * getCount and setupViewPager check for null.
     */
    private List<ImageDetailInfo> imageList = new ArrayList<>();

    /**
     * Only the dismiss callback acts: a completed pull gesture goes through onBackPressed, exactly
     * like the back key. The other drag events are ignored.
     */
    private PullDownDismissFrameLayout.DragListener dragListener = new PullDownDismissFrameLayout.DragListener() {
        @Override
        public void onDragRelease() {

        }

        @Override
        public void onDismiss() {
            onBackPressed();
        }

        @Override
        public void onDragMove(int dragDistance) {

        }

        @Override
        public void onDragStart() {

        }
    };

    /**
     * The title feature and full-screen flags are set before super.onCreate so they are in place
     * before any content the base class may install; requestFeature fails once content has been
     * set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs after view injection. The images are moved out of the static launcher list, which is
     * then cleared, so a later launch does not see stale entries. With nothing to show, the screen
     * closes and shows a toast.
     */
    @AfterViews
    public void initViews() {
        if (CollectionUtils.isNotEmpty(ImageViewerLauncher.currentImages)) {
            imageList.addAll(ImageViewerLauncher.currentImages);
            ImageViewerLauncher.currentImages.clear();
        }
        if (CollectionUtils.isEmpty(imageList)) {
            finish();
            ToastUtils.showToast("图片数据异常");
            return;
        }
        imageCount = imageList.size();
        if (configInfo == null) {
            configInfo = new ImageViewerConfig();
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The status-bar spacer is given the real status-bar height, since isFitsSystemWindow
        // returns false and content is laid out under the bar.
        viewStatusBar.getLayoutParams().height = DeviceUtils.getStatusBarHeight();
        viewStatusBar.setLayoutParams(viewStatusBar.getLayoutParams());

        pullDownDismissLayout.setDragListener(dragListener);
        // Pull-up closing is always on. Pull-down closing is switched per page by the zoom
        // listener in createPageView.
        pullDownDismissLayout.setPullUpCloseEnable(true);

        setupDownloadButton();

        // The adapter must exist before the delete button can be tapped, because
        // deleteCurrentImage calls pagerAdapter.notifyDataSetChanged.
        setupViewPager();

        if (configInfo.getShowDelete()) {
            tvDelete.setVisibility(View.VISIBLE);
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCurrentImage();
                }
            });
        }

        if (configInfo.getShowDownload()) {
            imageDownloadView.setVisibility(View.VISIBLE);
        } else {
            imageDownloadView.setVisibility(View.GONE);
        }

        tvIndex.setVisibility(View.VISIBLE);

    }

    /**
     * Removes the visible page and relies on getItemPosition returning POSITION_NONE, so every
     * page is rebuilt and the next image slides into the freed slot. For example, deleting page 3
     * of 5 leaves the pager at item 2, now the old fourth image, and the label reads "3/4". When
     * the last image goes, finish() returns the now-empty list, because dataChanged was set first.
     */
    private void deleteCurrentImage() {
        if (!CollectionUtils.isEmpty(imageList)) {
            dataChanged = true;
            imageList.remove(viewPager.getCurrentItem());
            pagerAdapter.notifyDataSetChanged();
            imageCount -= 1;
            currentIndex = viewPager.getCurrentItem();
            if (CollectionUtils.isEmpty(imageList)) {
                finish();
            }
            updateIndex(currentIndex);
        }
    }

    /**
     * Saving needs WRITE_EXTERNAL_STORAGE. The work is started only if every requested permission
     * was granted; otherwise a toast is shown. The save itself goes through
     * CallalinConfig.executeTask.
     */
    private void setupDownloadButton() {
        imageDownloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.requestPermissions(ShowPhotoActivity.this, new PermissionCallback() {
                    @Override
                    public void onPermissionsResult(PermissionsResult result) {
                        if (!result.getGrantedAll()) {
                            ToastUtils.showToast("存储权限申请失败, 无法下载图片");
                            return;
                        }
                        CallalinConfig.executeTask(new Runnable() {
                            @Override
                            public void run() {
                                saveCurrentImage();
                            }
                        });
                    }
                }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        });
    }

    /**
     * Uses currentIndex, which is updated through a main-thread post, so the image saved is the
     * one whose index label was last applied.
     */
    private void saveCurrentImage() {
        if (!CollectionUtils.isEmpty(imageList)) {
            ImageDetailInfo img = imageList.get(currentIndex);
            if (img != null) {
                // If the resolved detail URL (or the list URL when detail is empty) is an existing
                // local path the file is copied directly. Otherwise it is
                // first fetched to a file through AsImage.
                VygImage resolvedImage = new ImageUrlResolver().resolve(img);
                String imageUrl = resolvedImage.detail;
                if (StringUtils.isEmpty(imageUrl)) {
                    imageUrl = resolvedImage.list;
                }
                File imageFile = new File(imageUrl);
                if (imageFile.exists()) {
                    showLoading();
                    saveToGallery(imageFile);
                } else {
                    AsImage.ofFile(imageUrl).setCallback(new ImageLoadCallback<File>() {
                        @Override
                        public void onLoadStarted(String uri, View view) {
                            showLoading();
                        }

                        @Override
                        public boolean onLoadFailed(String uri, View view, Throwable error) {
                            onSaveFinished(null);
                            return false;
                        }

                        @Override
                        public boolean onLoadSucceeded(String uri, View view, File file) {
                            saveToGallery(file);
                            return false;
                        }
                    }).load();
                }
            }
        }
    }

    /**
     * Copies the image under a timestamped name into VoyagerDirs.getPublicMarsRouteDir(). It keeps
     * ".gif" and the GIF MIME type only when FileUtils detects a GIF, and uses ".jpg" with the
     * JPEG type for everything else. The copy is registered through PhotoHelper.addToMediaStore. A
     * null or missing source reports failure.
     */
    private void saveToGallery(final File source) {
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                if (source != null && source.exists()) {
                    final boolean isGif = FileUtils.isGifFile(source);
                    final String ext = isGif ? ".gif" : ".jpg";
                    String imageType = isGif ? MimeType.GIF.mimeTypeName : MimeType.JPEG.mimeTypeName;
                    File tempFile = new File(VoyagerDirs.getPublicMarsRouteDir(), System.currentTimeMillis() + ext);
                    FileUtils2.copyFile(source, tempFile);
                    PhotoHelper.addToMediaStore(tempFile, imageType);
                    onSaveFinished(tempFile.getAbsolutePath());
                } else {
                    onSaveFinished(null);
                }
            }
        });
    }

    /**
     * A null path means failure. It hides the loading indicator started by saveCurrentImage and
     * shows a success or failure toast.
     */
    private void onSaveFinished(String outputPath) {
        hideLoading();
        if (outputPath != null) {
            ToastUtils.showToast("保存成功");
        } else {
            ToastUtils.showToast("保存失败");
        }
    }

    /**
     * A result is set only after at least one delete. The whole remaining list goes back under
     * "key_image_data_list" with RESULT_OK, so the caller can replace its own copy. Zero
     * transition animations make the screen close at once.
     */
    @Override
    public void finish() {
        if (dataChanged) {
            Intent data = new Intent();
            data.putExtra("key_image_data_list", (Serializable) imageList);
            setResult(RESULT_OK, data);
        }
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Drops the list after the base teardown, so anything that runs later sees null rather than
     * stale images.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageList != null) {
            imageList.clear();
            imageList = null;
        }
    }

    /**
     * An out-of-range starting index falls back to the first page. For example, index 7 with 3
     * images, or index -1, both open page 0. updateIndex is called directly because setting the
     * initial item does not trigger onPageSelected for the listener added afterward.
     */
    private void setupViewPager() {
        if (imageList == null) imageList = new ArrayList<>();
        imageCount = imageList.size();
        int index = configInfo.getIndex();
        if (index < 0 || index >= imageList.size()) {
            index = 0;
        }
        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(index);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        updateIndex(index);
    }

    /**
     * Posting to the main thread makes this safe to call from any thread, but it also delays the
     * currentIndex update. The label is 1-based: index 0 of 5 images shows "1/5".
     */
    private void updateIndex(final int index) {
        MainThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                currentIndex = index;
                tvIndex.setText(String.format(Locale.getDefault(), "%d/%d", index + 1, imageCount));
            }
        });
    }

    /**
     * Returning false keeps the layout under the status bar, with viewStatusBar used as the
     * spacer.
     */
    @Override
    protected boolean isFitsSystemWindow() {
        return false;
    }

    /**
     * Builds one pager page: the zoomable PhotoView, the optional description and tag strip, the
     * thumbnail, and the larger image. The view is added to the container and returned as the page
     * key, matching isViewFromObject's identity check.
     */
    private Object createPageView(ViewGroup container, final ImageDetailInfo info, final ImageUrlResolver resolver) {
        View view = View.inflate(container.getContext(), R.layout.vyg__show_image_item, null);
        final ProgressBar progressBar = view.findViewById(R.id.progressBar);
        final PhotoView photoView = view.findViewById(R.id.photo_view);
        photoView.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                // Above a scale of 1.05 the image counts as zoomed, so pull-down closing is turned
                // off and panning cannot close the viewer. It is turned back on near the unzoomed
                // size.
                if (photoView.getScale() > 1.05) {
                    pullDownDismissLayout.setPullDwonCloseEnable(false);
                } else {
                    pullDownDismissLayout.setPullDwonCloseEnable(true);
                }
            }
        });
        // The info strip exists only when there is a description or at least one tag. Only in that
        // case does a tap toggle its visibility.
        boolean hasInfo = StringUtils.isNotEmpty(info.getDesc()) || CollectionUtils.isNotEmpty(info.getTagList());
        final ViewGroup t = view.findViewById(R.id.bottomLayout);
        if (hasInfo) {
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if (t.getVisibility() == View.VISIBLE) {
                        t.setVisibility(View.GONE);
                    } else {
                        t.setVisibility(View.VISIBLE);
                    }
                }
            });

        }
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(view);
        if (hasInfo) {
            t.setVisibility(View.VISIBLE);
            MultiLineFlowLayout mflLayout = t.findViewById(R.id.tagLayout);
            View descLayout = t.findViewById(R.id.descLayout);
            TextView descTv = t.findViewById(R.id.descTv);
            if (StringUtils.isNotEmpty(info.getDesc())) {
                descLayout.setVisibility(View.VISIBLE);
                descTv.setText(info.getDesc());
            } else {
                descLayout.setVisibility(View.GONE);
            }
            if (CollectionUtils.isNotEmpty(info.getTagList())) {
                mflLayout.setVisibility(View.VISIBLE);
                mflLayout.removeAllViews();
                // Tags with an empty description are skipped entirely. Tapping a tag opens its
                // protocol URL through RouterFacade.
                for (final ImageTag tag : info.getTagList()) {
                    if (!StringUtils.isEmpty(tag.getDesc())) {
                        View tagView = LayoutInflater.from(container.getContext()).inflate(R.layout.vyg__show_image_item_info_tag, mflLayout, false);
                        tagView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RouterFacade.openUrl(tag.getProtocol());
                            }
                        });
                        ImageView icon = tagView.findViewById(R.id.iconIv);
                        TextView text = tagView.findViewById(R.id.textTv);
                        if (tag.getIconResId() != null) {
                            icon.setVisibility(View.VISIBLE);
                            icon.setImageResource(tag.getIconResId());
                        } else {
                            icon.setVisibility(View.GONE);
                        }
                        if (StringUtils.isNotEmpty(tag.getDesc())) {
                            // Descriptions longer than 9 characters are cut to 8 plus "...". A
                            // 10-character tag shows 8 characters then the ellipsis, while a
                            // 9-character tag shows in full.
                            if (tag.getDesc().length() > 9) {
                                text.setText(tag.getDesc().substring(0, 8) + "...");
                            } else {
                                text.setText(tag.getDesc());
                            }
                        }
                        mflLayout.addView(tagView);
                    }
                }
            } else {
                mflLayout.setVisibility(View.GONE);
            }
        } else {
            t.setVisibility(View.GONE);
        }
        VygImage resolvedImage = resolver.resolve(info);
        String showImageUrl = resolvedImage.detail;
        if (StringUtils.isEmpty(showImageUrl)) {
            showImageUrl = resolvedImage.list;
        }
        // The list URL is drawn first as a placeholder-backed preview, but only when it differs
        // from the URL about to be loaded. This avoids loading the same image twice, as happens
        // when the resolver copies a local detail path into list.
        if (StringUtils.isNotEmpty(resolvedImage.list) && !resolvedImage.list.equals(showImageUrl)) {
            AsImage.ofBitmap(resolvedImage.list)
                    .setPlaceholder(R.color.vyg__1a1d22)
                    .into(photoView);
        }
        loadLargeImage(showImageUrl, progressBar, photoView);
        return view;
    }

    /**
     * The progress bar is hidden on both success and failure. Returning false from both Glide
     * callbacks leaves Glide's default handling of the target in place.
     */
    private void loadLargeImage(String detail, final ProgressBar progressBar, PhotoView photoView) {
        progressBar.setVisibility(View.VISIBLE);
        ImageLoader.displayImage(photoView, detail, null, new RequestListener() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                ToastUtils.showToast("大图加载失败");
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        });
    }

    /**
     * Returns a fixed label for the page.
     */
    @Override
    public String getStatName() {
        return "图片浏览器";
    }

    /**
     * Returns a new VygImage, or null for null input, and leaves the argument unchanged. The
     * detail URL is passed through RouteMediaHelper.resolveUrl when it is non-empty. If the result
     * is a local URI, list reuses it, so both point at the same file. Otherwise list is resolved
     * separately from img.list.
     */
    public static class ImageUrlResolver extends BaseResolver<VygImage> {
        public VygImage resolve(VygImage img) {
            VygImage tempInfo = null;
            if (img != null) {
                tempInfo = new VygImage();
                if (StringUtils.isNotEmpty(img.detail)) {
                    tempInfo.detail = RouteMediaHelper.resolveUrl(img.detail);
                }
                if (UriUtils.isLocalUri(tempInfo.detail)) {
                    tempInfo.list = tempInfo.detail;
                } else {
                    if (StringUtils.isNotEmpty(img.list)) {
                        tempInfo.list = RouteMediaHelper.resolveUrl(img.list);
                    }
                }
            }
            return tempInfo;
        }
    }

    /**
     * Has no members; it only types resolvers by the model they resolve.
     */
    public static abstract class BaseResolver<T> {

    }

    /**
     * Reads imageList directly instead of holding its own copy, so deletes take effect on the next
     * notifyDataSetChanged. One resolver is shared by all pages.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private ImageUrlResolver resolver;

        ImagePagerAdapter() {
            resolver = new ImageUrlResolver();
        }

        @Override
        public int getCount() {
            return imageList == null ? 0 : imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The position is always within imageList, because getCount reports the list size that
            // the pager was last notified of.
            final ImageDetailInfo info = imageList.get(position);
            return createPageView(container, info, resolver);
        }

        /**
         * POSITION_NONE makes the pager drop and re-create every page on each data change, so
         * pages after a deleted one show their shifted images.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

}
