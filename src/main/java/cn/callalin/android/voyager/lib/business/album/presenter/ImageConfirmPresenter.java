/*
 * Drives the image confirm button of the album picker. bind stores the adapter and button and
 * installs a click handler, and refresh rewrites the label from the adapter's selected count. A
 * click with a selection hands the whole selected list back as the current activity's result and
 * finishes that activity. bind must come before refresh, because refresh reads the fields that
 * bind sets.
 */
package cn.callalin.android.voyager.lib.business.album.presenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.voyager.lib.business.album.config.CountMode;
import cn.callalin.android.voyager.lib.business.album.content.AlbumAdapter;
import cn.callalin.android.voyager.lib.business.album.content.AlbumContentFragment;
import cn.callalin.android.voyager.lib.business.album.viewmodel.AbsAlbumViewModel;
import cn.callalin.android.voyager.lib.util.ToastUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 图片确认Presenter
 */
public class ImageConfirmPresenter implements AlbumPresenter {
    private AlbumContentFragment content;
    private TextView textView;
    private AlbumAdapter source;
    private int maxCount;
    private CountMode countMode;

    public ImageConfirmPresenter(){}

    public void bind(AlbumContentFragment content, TextView textView, AlbumAdapter source, CountMode countMode, int maxSelectCount) {
        this.content = content;
        this.textView = textView;
        this.source = source;
        this.countMode = countMode;
        this.maxCount = maxSelectCount;

        // ONLY_ONE overrides the limit passed in, so the label then always ends in "/1".
        if (countMode == CountMode.ONLY_ONE) {
            this.maxCount = 1;
        }

        this.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CollectionUtils.isEmpty(ImageConfirmPresenter.this.source.getModels())) {
                    ToastUtils.showToast("你还没有选择图片");
                } else {
                    // The list is put as a Serializable extra under "AlbumSelectImageList"; the
                    // receiving side must read the same key.
                    List<AbsAlbumViewModel> resultList = ImageConfirmPresenter.this.source.getModels();
                    // The result goes to whichever activity CallalinConfig reports as current at
                    // the moment of the click.
                    Activity activity = CallalinConfig.getCurrentActivity();
                    Intent intent = new Intent();
                    intent.putExtra("AlbumSelectImageList", (Serializable)resultList);
                    activity.setResult(Activity.RESULT_OK, intent);

                    activity.finish();
                }
            }
        });
    }

    @Override
    public void refresh() {
        int count = this.source.getModelCount();
        // For example, 2 selected with maxCount 9 gives "确定(2/9)"; the count is not clamped, so
        // the text can show more than maxCount.
        this.textView.setText("确定(" + (count) + "/" + maxCount + ")");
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
