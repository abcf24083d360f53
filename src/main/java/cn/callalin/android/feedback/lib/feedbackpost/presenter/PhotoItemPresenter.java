/*
 * Binds one grid tile: either the "ADD" picker tile or a photo with a delete button. Every tile is
 * a square sized to fill one of five columns across the screen. Tapping the ADD tile opens the
 * image picker for the current activity. Tapping a photo's delete button passes its model to the
 * registered delete listener.
 */
package cn.callalin.android.feedback.lib.feedbackpost.presenter;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import cn.callalin.android.album.library.activity.SelectImageActivity;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.DimenUtils;
import cn.callalin.android.feedback.lib.R;
import cn.callalin.android.feedback.lib.feedbackpost.model.PhotoItemModel;
import cn.callalin.android.feedback.lib.feedbackpost.view.PhotoItemView;
import cn.callalin.android.ui.framework.mvp.BasePresenter2;

import java.io.File;

public class PhotoItemPresenter extends BasePresenter2<PhotoItemView, PhotoItemModel> {
    private ItemDeleteListener deleteListener;
    private int itemSize;

    public PhotoItemPresenter(PhotoItemView view) {
        super(view);
        // Tile side = (real screen width - 38dp) / 5, using integer division. Example: 1080px wide
        // at density 3 gives (1080 - 114) / 5 = 193px.
        itemSize = (DeviceUtils.getRealWidth(CallalinConfig.getCurrentActivity().getWindowManager()) - DimenUtils.dpToPx(38.0F)) / 5;
    }

    @Override
    public void bindModel(final PhotoItemModel model) {
        if (model == null) {
            return;
        }
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // Setting both dimensions to the same value keeps every tile square.
        params.width = itemSize;
        params.height = itemSize;
        if (isAddUrl(model.getUrl())) {
            view.getPhoto().displayResource(R.drawable.feedback__ic_add_image, 0);
        } else if (URLUtil.isNetworkUrl(model.getUrl())) {
            view.getPhoto().displayUrl(model.getUrl(), 0);
        } else {
            view.getPhoto().displayFile(new File(model.getUrl()), 0);
        }
        if (!isAddUrl(model.getUrl())) {
            view.getDelete().setVisibility(View.VISIBLE);
        } else {
            view.getDelete().setVisibility(View.GONE);
        }
        // The listeners are set again on every bind, so a recycled view always acts on the model
        // it is currently showing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAddUrl(model.getUrl())) {
                    Intent intent = new Intent(CallalinConfig.getCurrentActivity(), SelectImageActivity.class);
                    intent.putExtra("image_select_count", model.getCanSelectCount());
                    // The picker is started from the current activity with request code 222, so
                    // the chosen images come back to that activity's onActivityResult. The extra
                    // caps the selection at the tile's canSelectCount.
                    ActivityCompat.startActivityForResult(CallalinConfig.getCurrentActivity(), intent, 222, null);
                }
            }
        });
        view.getDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no listener is set, tapping delete does nothing.
                if (deleteListener != null) {
                    deleteListener.onDelete(model);
                }
            }
        });
    }

    public void setDeleteListener(ItemDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    private boolean isAddUrl(String url) {
        return "ADD".equals(url);
    }

    public interface ItemDeleteListener {
        void onDelete(PhotoItemModel model);
    }

}
