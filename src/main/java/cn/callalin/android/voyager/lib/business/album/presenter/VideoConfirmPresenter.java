/*
 * Drives the video confirm button of the album picker. bind keeps the adapter and button and sets
 * a click handler that, when something is selected, returns the first selected model as the
 * current activity's result and finishes that activity. refresh only sets the label to a fixed
 * text and must be called after bind.
 */
package cn.callalin.android.voyager.lib.business.album.presenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.voyager.lib.business.album.content.AlbumAdapter;
import cn.callalin.android.voyager.lib.business.album.content.AlbumContentFragment;
import cn.callalin.android.voyager.lib.business.album.viewmodel.AbsAlbumViewModel;
import cn.callalin.android.voyager.lib.business.album.viewmodel.RichVideoViewModel;
import cn.callalin.android.voyager.lib.util.ToastUtils;

/**
 * 视频确认Presenter
 */
public class VideoConfirmPresenter implements AlbumPresenter {
    private AlbumContentFragment content;
    private TextView textView;
    private AlbumAdapter source;

    public VideoConfirmPresenter(){}

    public void bind(AlbumContentFragment content, TextView textView, AlbumAdapter source) {
        this.content = content;
        this.textView = textView;
        this.source = source;

        this.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CollectionUtils.isEmpty(VideoConfirmPresenter.this.source.getModels())) {
                    ToastUtils.showToast("你还没有选择视频");
                } else {
                    // Only the first selected model is used; any further selections are ignored.
                    AbsAlbumViewModel model = VideoConfirmPresenter.this.source.getModels().get(0);
                    // If that model is not a RichVideoViewModel, the click does nothing: no toast,
                    // no result, and the activity stays open.
                    if (model instanceof RichVideoViewModel) {
                        RichVideoViewModel videoViewModel = (RichVideoViewModel)model;

                        Activity activity = CallalinConfig.getCurrentActivity();

                        Intent intent = new Intent();
                        // Sent under the key "AlbumSelectVideo" as a single model rather than a
                        // list, unlike the image confirm result.
                        intent.putExtra("AlbumSelectVideo", videoViewModel);
                        activity.setResult(Activity.RESULT_OK, intent);

                        activity.finish();
                    }
                }
            }
        });
    }

    @Override
    public void refresh() {
        int count = this.source.getModelCount();
        // The label carries no count, whatever the selection size.
        this.textView.setText("确定");
        if (count > 0) {
            this.textView.setEnabled(true);
        } else {
            this.textView.setEnabled(true);
        }
    }

    @Override
    public void reset() {

    }
}
