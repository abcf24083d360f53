/*
 * Manages a five-column grid of feedback photos, keeping one "ADD" tile at the front of the
 * model's list while fewer than five entries exist. bindModel is the single refresh path: it
 * strips any leading ADD tile, reports the count, re-inserts the tile when room remains, and hands
 * the same list to the adapter. Deleting a photo edits that shared list in place and calls
 * bindModel again. bindModel must run before any delete or getUploadedPhotos call, because both
 * read the stored model.
 */
package cn.callalin.android.feedback.lib.feedbackpost.presenter;

import android.support.v7.widget.GridLayoutManager;

import cn.callalin.android.feedback.lib.feedbackpost.PhotoAdapter;
import cn.callalin.android.feedback.lib.feedbackpost.model.PhotoGridModel;
import cn.callalin.android.feedback.lib.feedbackpost.model.PhotoItemModel;
import cn.callalin.android.feedback.lib.feedbackpost.view.PhotoGridView;
import cn.callalin.android.ui.framework.mvp.BasePresenter2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoGridPresenter extends BasePresenter2<PhotoGridView, PhotoGridModel> {
    private PhotoCountListener listener;
    private PhotoAdapter adapter;
    private PhotoGridModel photoGridModel;

    public PhotoGridPresenter(PhotoGridView view) {
        super(view);

        adapter = new PhotoAdapter();
        // Turning off nested scrolling lets the grid's rows scroll with an enclosing scroll
        // container rather than on their own.
        view.getRecycleView().setNestedScrollingEnabled(false);
        view.getRecycleView().setLayoutManager(new GridLayoutManager(view.getContext(), 5));
        view.getRecycleView().setAdapter(adapter);
        adapter.setItemListener(new PhotoItemPresenter.ItemDeleteListener() {
            @Override
            public void onDelete(PhotoItemModel itemModel) {
                // Removes from the list that bindModel stored. bindModel then rebuilds the ADD
                // tile and its remaining count. Example: deleting one of five photos leaves four,
                // so an ADD tile offering one more pick appears again.
                photoGridModel.getPhotoItemModelList().remove(itemModel);
                bindModel(photoGridModel);
            }
        });
    }

    @Override
    public void bindModel(PhotoGridModel photoGridModel) {
        if (photoGridModel == null) {
            return;
        }
        this.photoGridModel = photoGridModel;
        // Dropping the old tile first means the count below covers photos only, and the
        // remaining-pick number is worked out again from scratch.
        removeAddItem();
        if (listener != null) {
            // The listener field is never assigned in the code shown, so this call runs only if
            // other code sets it.
            listener.onPhotoCountChanged(photoGridModel.getPhotoItemModelList() == null ? 0 : photoGridModel.getPhotoItemModelList().size());
        }
        appendAddItem(photoGridModel.getPhotoItemModelList());
        // The adapter receives the model's own list object, not a copy, so later edits through the
        // delete path change what it holds.
        adapter.setData(this.photoGridModel.getPhotoItemModelList());
    }

    public List<PhotoItemModel> getUploadedPhotos() {
        Iterator<PhotoItemModel> iterator = photoGridModel.getPhotoItemModelList().iterator();
        List<PhotoItemModel> list = new ArrayList<>();
        while (iterator.hasNext()) {
            PhotoItemModel itemModel = iterator.next();
            // Any entry whose URL is the literal "ADD" marks the picker tile, and this loop leaves
            // every such entry out of the result.
            if (!"ADD".equals(itemModel.getUrl())) {
                list.add(itemModel);
            }
        }
        return list;
    }

    /**
     * Only the first element is checked, because appendAddItem always inserts the tile at index 0.
     * A list without a leading ADD is left unchanged.
     */
    private void removeAddItem() {
        Iterator<PhotoItemModel> iterator = photoGridModel.getPhotoItemModelList().iterator();
        if (iterator.hasNext()) {
            if ("ADD".equals(iterator.next().getUrl())) {
                iterator.remove();
            }
        }
    }

    private void appendAddItem(List<PhotoItemModel> list) {
        if (needsAddItem(list)) {
            PhotoItemModel addImageItem = new PhotoItemModel();
            addImageItem.setUrl("ADD");
            // This runs before the insert, so the size still counts only photos. With three photos
            // it gives 5 - 3 = 2, and the list becomes [ADD, p1, p2, p3].
            addImageItem.setCanSelectCount(getRemainingCount());
            photoGridModel.getPhotoItemModelList().add(0, addImageItem);
        }
    }

    private int getRemainingCount() {
        return 5 - photoGridModel.getPhotoItemModelList().size();
    }

    private boolean needsAddItem(List<PhotoItemModel> list) {
        // The tile is wanted only while fewer than five entries exist and none is already an ADD
        // tile. Five photos gives false, so no tile is added.
        if (list.size() < 5) {
            for (PhotoItemModel itemModel : list) {
                if ("ADD".equals(itemModel.getUrl())) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }


    public interface PhotoCountListener {
        void onPhotoCountChanged(int count);
    }

}
