/*
 * Hosts the album picker screen: a header with a back button, an album dropdown and a done button
 * above a three-column media grid. loadContent builds the dropdown and starts the album list query
 * when storage read permission is granted. It also wires the grid adapter to a presenter chosen by
 * business type. The album query answers in onCursorLoaded, which picks an album and calls
 * showAlbum, and AlbumContentLoader answers in onAlbumContentLoaded, which fills the grid or shows
 * the empty layout. Both loads read the mode and time-range fields that checkArguments fills, so
 * those fields need to be set before loadContent runs.
 */
package cn.callalin.android.voyager.lib.business.album.content;

import android.Manifest;
import android.database.Cursor;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.PermissionUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment;
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;
import cn.callalin.android.voyager.lib.business.album.config.BigPicBusinessType;
import cn.callalin.android.voyager.lib.business.album.config.CountMode;
import cn.callalin.android.voyager.lib.business.album.config.SourceMode;
import cn.callalin.android.voyager.lib.business.album.internal.entity.Album;
import cn.callalin.android.voyager.lib.business.album.internal.entity.SingletonState;
import cn.callalin.android.voyager.lib.business.album.presenter.AlbumPresenter;
import cn.callalin.android.voyager.lib.business.album.presenter.ImageConfirmPresenter;
import cn.callalin.android.voyager.lib.business.album.presenter.VideoConfirmPresenter;
import cn.callalin.android.voyager.lib.business.album.viewmodel.AbsAlbumViewModel;
import cn.callalin.android.voyager.lib.business.album.viewmodel.RichPhotoViewModel;
import cn.callalin.android.voyager.lib.util.ToastUtils;

import java.util.List;

public class AlbumContentFragment extends BaseLayoutFragment {

    private RecyclerView recyclerView;
    private AlbumAdapter albumAdapter;
    private AlbumFloatScrollListener floatScrollListener;
    /**
     * Passed to AlbumGridItemDecoration as its gap in dp; the grid's column count is the literal 3
     * used below.
     */
    private int spanCount = 4;

    private BigPicBusinessType businessType;
    private SourceMode sourceMode;
    private CountMode countMode;
    /**
     * Read only when both source mode and count mode are in the arguments; otherwise it stays 0.
     */
    private int maxCount;
    /**
     * Stays 0 when the argument is absent, and is forwarded unchanged to AlbumContentLoader on
     * every album load.
     */
    private int videoMaxDuration;
    private long startTime;
    private long endTime;

    private AlbumCursorLoader cursorHelper;
    private AlbumSpinner albumSpinner;
    private AlbumContentLoader albumLoader;

    private ViewGroup recyclerContentLayout;
    /**
     * Set only for the two business types handled in loadContent. It receives the adapter's
     * selection callbacks and the float header's callbacks, and it gets a refresh after every
     * content load.
     */
    private AlbumPresenter selectController;

    // --- title ---
    private ImageView leftIconView;
    private LinearLayout albumSpinnerLayout;
    private TextView albumNameText;
    private ImageView albumArrowView;
    private TextView doneText;

    // --- no-recommend ---
    private ViewGroup noRecommendLayout;
    private TextView noRecommendText;

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.vyg__album_fragment_title;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.vyg__album_content_fragment;
    }

    /**
     * Only finds views and sets the grid up. The adapter, loaders and presenter are created later
     * in loadContent.
     */
    @Override
    public void initView(View rootView) {
        leftIconView = (ImageView) findChildView(R.id.iv_left_icon);
        noRecommendLayout = (ViewGroup) findChildView(R.id.layout_no_recommend);
        noRecommendText = (TextView) findChildView(R.id.tv_no_recommend);
        recyclerContentLayout = (ViewGroup) findChildView(R.id.layout_recycler_content);

        // The back button finishes the whole host activity, not only this fragment.
        leftIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        albumSpinnerLayout = (LinearLayout) findChildView(R.id.layout_album_spinner);
        albumNameText = (TextView) findChildView(R.id.tv_album_name);
        albumArrowView = (ImageView) findChildView(R.id.img_album_arrow);

        doneText = (TextView) findChildView(R.id.tv_done);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.container_recycler_view);
        // Three columns; the span lookup below makes section headers take all 3 spans, so each day
        // starts on a new row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // albumAdapter is assigned only in loadContent. The RecyclerView asks for span
                // sizes only once an adapter is attached.
                int itemViewType = albumAdapter.getItemViewType(position);
                return VygBaseItemViewModel.Type.ALBUM_SECTION.ordinal() == itemViewType ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void loadContent() {
        // Queries the album list; the result arrives in onCursorLoaded.
        cursorHelper = new AlbumCursorLoader(this);

        // 1. load album list
        albumSpinner = new AlbumSpinner(getContext(), (LinearLayout) findChildView(R.id.album_spinner_layout), findChildView(R.id.album_spinner_title_view));
        albumSpinner.bindViews(albumSpinnerLayout, albumNameText, albumArrowView);
        // Picking an album in the dropdown reloads the grid through showAlbum.
        albumSpinner.setOnAlbumSelectedListener(new AlbumSpinner.OnAlbumSelectedListener() {
            @Override
            public void onAlbumSelected(Album album) {
                showAlbum(album);
            }
        });
        // Without storage read permission no query starts and the empty state is shown, but the
        // rest of the setup still runs so the views are wired.
        if (PermissionUtils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showLoading();
            // The second argument tells the album query whether a start time was passed in.
            cursorHelper.startLoading(sourceMode, startTime > 0);
        } else {
            ToastUtils.showToast("请打开存储卡读取权限");
            showNoData();
        }

        // 2. load media
        albumLoader = new AlbumContentLoader(this);

        // 3. bind adapter
        albumAdapter = new AlbumAdapter(businessType)
                .setSelectable(true)
                .setCountMode(countMode)
                .setSpanCount(maxCount);

        // 4. bind select controller
        if (businessType == BigPicBusinessType.ForSelectVideo2PublishMoment) {
            // The video presenter is bound without count limits; the image presenter also gets the
            // count mode and maximum.
            VideoConfirmPresenter videoConfirmPresenter = new VideoConfirmPresenter();
            videoConfirmPresenter.bind(this, doneText, albumAdapter);
            selectController = videoConfirmPresenter;

        } else if (businessType == BigPicBusinessType.ForSelectImage2BigVideo) {
            ImageConfirmPresenter imageConfirmPresenter = new ImageConfirmPresenter();
            imageConfirmPresenter.bind(this, doneText, albumAdapter, countMode, maxCount);
            selectController = imageConfirmPresenter;
        }

        albumAdapter.setSelectionCallback(selectController);

        // 5. bind widget
        AlbumGridItemDecoration itemDecoration = new AlbumGridItemDecoration(3, spanCount, albumAdapter);
        // Three columns to match the layout manager; spanCount (4) is the gap in dp.
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(albumAdapter);
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Turns off change animations so toggling a cell's selection rebinds it in place instead
        // of cross-fading.
        animator.setSupportsChangeAnimations(false);

        LinearLayout headerLayout = (LinearLayout) findChildView(R.id.header_layout);
        // The float header uses the same column count, business type and limits as the adapter,
        // and it reports through the same selection controller.
        floatScrollListener = new AlbumFloatScrollListener(headerLayout, recyclerView, albumAdapter, 3,
                businessType, countMode, maxCount);
        floatScrollListener.setCallback(selectController);

        recyclerView.addOnScrollListener(floatScrollListener);
    }

    @Override
    public boolean checkArguments() {

        // With no arguments the screen falls back to photos and videos, no count limit and video
        // publishing; maxCount, videoMaxDuration and the time range stay 0.
        if (getArguments() == null) {
            sourceMode = SourceMode.PHOTO_AND_VIDEO;
            countMode = CountMode.NO_LIMIT;
            businessType = BigPicBusinessType.ForSelectVideo2PublishMoment;

        } else {
            businessType = (BigPicBusinessType) getArguments().getSerializable("key_in_business_type");

            // Source mode, count mode and max count are read only together. If either mode is
            // missing, all three keep their current values, which are null and 0 on a fresh
            // fragment.
            if (getArguments().getSerializable("key_in_source_mode") != null && getArguments().getSerializable("key_in_count_mode") != null) {
                sourceMode = (SourceMode) getArguments().getSerializable("key_in_source_mode");
                countMode = (CountMode) getArguments().getSerializable("key_in_count_mode");
                maxCount = getArguments().getInt("key_in_max_count");
            }
            videoMaxDuration = getArguments().getInt("key_video_max_duration", 0);

            // 0 means no date range. loadContent checks startTime > 0.
            startTime = getArguments().getLong("key_in_start_time", 0);
            endTime = getArguments().getLong("key_in_end_time", 0);
        }

        return super.checkArguments();
    }

    /**
     * Receives the album list cursor; a null cursor leaves the dropdown empty and starts no
     * content load.
     */
    public void onCursorLoaded(Cursor cursor) {
        if (cursor != null) {
            albumSpinner.loadAlbums(cursor);

            // 2. Select the first album
            cursor.moveToPosition(cursorHelper.getLoaderId());
            albumSpinner.scrollToItem(getContext(), cursorHelper.getLoaderId());
            Album album = Album.fromCursor(cursor);

            // 3. Load data of selected album
            if (album.isAll() && SingletonState.getInstance().enabled) {
                album.incrementCount();
            }
            showAlbum(album);
        }
    }

    /**
     * Date-range albums take the range from the arguments each time, so the query uses the window
     * the screen was opened with. The loading state stays until onAlbumContentLoaded.
     */
    private void showAlbum(Album album) {
        if (album.isDateRange()) {
            album.dateStart = startTime;
            album.dateEnd = endTime;
        }
        showLoading();
        albumLoader.startLoading(album, sourceMode, videoMaxDuration, true);
        albumSpinner.setSelectedAlbum(album);
    }

    @Override
    protected String getNoDataText() {
        // The empty text depends on source mode: photo-only, video-only, or a general message for
        // mixed sources. It is used for both the toast and the empty layout.
        return sourceMode == SourceMode.ONLY_PHOTO ? "相册里没有照片" :
                sourceMode == SourceMode.ONLY_VIDEO ? "相册里没有视频" :
                        "相册内无内容";
    }

    /**
     * Lets an empty date-range result jump to another album only once; later empty results only
     * show a toast.
     */
    private boolean noRecommendShown = false;

    /**
     * Called by AlbumContentLoader with the grid models for album, in which each section header is
     * followed by its media. Updates the dropdown, marks carried-over models and shows either the
     * grid or the empty layout. It then refreshes the selection controller in both cases.
     */
    public void onAlbumContentLoaded(Album album, List<AbsAlbumViewModel> items) {
        showContentKeepError();

        if (album.isDateRange() && CollectionUtils.isNotEmpty(items)) {
            for (int i = 0; i < items.size(); i++) {
                AbsAlbumViewModel item = items.get(i);
                if (item instanceof RichPhotoViewModel) {
                    String coverPath = ((RichPhotoViewModel) item).richPhoto.image.getListUrl();
                    // The photo's section list holds the header plus its media, so subtracting one
                    // gives the section's media count; a header with five photos gives 6 - 1 = 5.
                    final int sumCount = Math.max(0, item.albumViewModelList.size() - 1);
                    albumSpinner.updateFirstAlbumCover(coverPath, sumCount);
                    break;
                }
            }
        }

        albumSpinner.setSelectedAlbum(album);
        albumSpinner.refresh();
        List<AbsAlbumViewModel> showViewModelList = albumAdapter.getModels();
        // An incoming model is marked selected when it equals any model the adapter currently
        // holds. Every pair is compared, so the cost is the product of both list sizes.
        if (CollectionUtils.isNotEmpty(showViewModelList) && CollectionUtils.isNotEmpty(items)) {
            for (int a = 0; a < items.size(); a++) {
                for (int b = 0; b < showViewModelList.size(); b++) {
                    if (items.get(a).equals(showViewModelList.get(b))) {
                        items.get(a).isSelected = true;
                    }
                }
            }
        }
        if (CollectionUtils.isEmpty(items)) {
            if (album.isDateRange()) {
                if (noRecommendShown) {
                    ToastUtils.showToast("暂无推荐图片");
                } else {
                    // Opens the second dropdown entry once. Its listener reloads through
                    // showAlbum, and that result later replaces the empty layout set below.
                    albumSpinner.selectItem(1);
                    noRecommendShown = true;
                }
                noRecommendText.setText("暂无推荐照片");
            } else {
                ToastUtils.showToast(getNoDataText());
                noRecommendText.setText(getNoDataText());
            }
            noRecommendLayout.setVisibility(View.VISIBLE);
            // An empty result hides the float header, the dropdown's backdrop and the grid.
            floatScrollListener.hide();
            albumSpinner.hideBottomView();
            recyclerContentLayout.setVisibility(View.GONE);
        } else {
            showContent();
            noRecommendLayout.setVisibility(View.GONE);
            recyclerContentLayout.setVisibility(View.VISIBLE);
            // The new items are in place before the float header is shown and the grid jumps back
            // to the first row.
            albumAdapter.replaceItems(items);
            floatScrollListener.show();
            recyclerView.getLayoutManager().scrollToPosition(0);
        }
        selectController.refresh();
    }
}
