/*
 * Drives the feedback posting screen by turning user input into either a new feedback or a reply
 * to an existing one. It works from the view and a PostExtraModel holding the setup, so setView
 * and setExtraModel must both be called first. A submit fills a CreateTask or ReplyTask and hands
 * it to ApiTaskRunner. The task uploads local photos, sends the request, and ends in submitSuccess
 * or submitFail, which report to the view. The category methods translate between the map's
 * display keys and the stored category values.
 */
package cn.callalin.android.feedback.lib.feedbackpost;

import android.text.TextUtils;
import android.webkit.URLUtil;

import cn.callalin.android.core.api.ImageUploadResult;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.api.task.ApiContextTask;
import cn.callalin.android.core.api.task.ApiTaskRunner;
import cn.callalin.android.core.upload.ImageUploader;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.PreferenceUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.feedback.lib.BaseFragment;
import cn.callalin.android.feedback.lib.apis.CreateFeedbackApi;
import cn.callalin.android.feedback.lib.apis.ReplyFeedbackApi;
import cn.callalin.android.feedback.lib.feedbackpost.model.PhotoItemModel;
import cn.callalin.android.feedback.lib.feedbackpost.model.PostExtraModel;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈发送presenter
 */
public class FeedbackPostPresenter implements FeedbackPostContract.Presenter<FeedbackPostContract.View2> {
    private FeedbackPostContract.View2 view;

    /**
     * Carries the category map, the chosen category, the mode flags and the ids. The setCategory
     * methods write the user's pick back into it, so the next create request sends that category.
     */
    private PostExtraModel extraModel;

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void setView(FeedbackPostContract.View2 view) {
        this.view = view;
    }

    @Override
    public boolean verifyDescribe(String describe) {
        // The check uses the trimmed text, so "  ab  " (2 characters after trim) fails while
        // "abcd" passes; null or empty text also fails.
        if (TextUtils.isEmpty(describe) || describe.trim().length() < 4) {
            view.showDescribeError();
            return false;
        }
        return true;
    }


    @Override
    public void submit(String describe, String contact, List<PhotoItemModel> photos) {
        // Continue mode ignores contact and replies to the stored feedback id.
        if (extraModel.isContinueFeedback())
            reply(describe, photos);
        else
            createFeedback(describe, contact, photos);
    }

    private void createFeedback(String describe, String contact, List<PhotoItemModel> photos) {
        // Inputs go into the task's fields before execute because the task reads them when it
        // runs, not when it is built.
        CreateTask task = new CreateTask(this);
        task.describe = describe;
        task.contact = contact;
        task.photos = photos;
        ApiTaskRunner.execute(task);
    }

    @Override
    public void reply(String content, List<PhotoItemModel> photos) {
        ReplyTask task = new ReplyTask(this);
        task.feedbackId = extraModel.getFeedbackId();
        task.content = content;
        task.photos = photos;
        ApiTaskRunner.execute(task);
    }

    @Override
    public void defaultCategory() {
        // With one category or none there is nothing to choose, so nothing is shown. Otherwise the
        // view gets the display key whose value matches the current category.
        if (extraModel.getCategoryMap() != null && extraModel.getCategoryMap().size() > 1) {
            view.showCategory(getKey(extraModel.getCategory()));
        }
    }

    @Override
    public void setCategoryFromList() {
        if (extraModel.getCategoryMap() != null && extraModel.getCategoryMap().size() > 1) {
            // The list follows the map's key order. The selected index is the position of the
            // current category's key, or -1 when getKey's empty result is not among the keys.
            List<String> categoryList = new ArrayList<>(extraModel.getCategoryMap().keySet());
            view.showCategoryList(categoryList, categoryList.indexOf(getKey(extraModel.getCategory())));
        }
    }

    @Override
    public void setCategory(String category) {
        extraModel.setCategory(category);
    }

    private void submitSuccess() {
        view.onSubmitSuccess();
        // Records in preferences that feedback has been sent; this happens only on success, after
        // the view is told.
        PreferenceUtils.putBoolean("_feedback", "hasData", true);
    }

    private void submitFail() {
        view.onSubmitFail();
    }


    private class CreateTask extends ApiContextTask {
        private String describe;
        private String contact;
        List<PhotoItemModel> photos;

        public CreateTask(FeedbackPostPresenter presenter) {
            super(presenter);
        }

        @Override
        public Object bgRun() throws ApiException, HttpException, InternalException {
            return sendFeedback();
        }

        public Boolean sendFeedback() throws ApiException, HttpException, InternalException {
            FeedbackPostPresenter presenter = (FeedbackPostPresenter) getHost();
            CreateFeedbackApi request = new CreateFeedbackApi();
            request.setApplication(presenter.extraModel.getApplication());
            request.setCategory(presenter.extraModel.getCategory());
            request.setContent(describe);
            request.setContact(contact);
            request.setDataId(presenter.extraModel.getDataId());
            request.setOtherInfo(presenter.extraModel.getOtherInfo());

            // Photos are uploaded before the request so the images field holds remote URLs. With
            // no photos the helper returns null and no images are set.
            String photoJson = upLoadImageAndHandleUrl(photos);
            if (StringUtils.isNotEmpty(photoJson))
                request.setImages(photoJson);

            return request.request();
        }

        @Override
        public void onApiSuccess(Object data) {
            // The result is treated as Boolean; anything but TRUE, including null, counts as a
            // failure.
            this.onCreateSuccess((Boolean) data);
        }

        public void onCreateSuccess(Boolean data) {
            if (Boolean.TRUE.equals(data)) {
                submitSuccess();
            } else {
                submitFail();
            }
        }

        @Override
        public void onApiFailure(Exception e) {
            // A failure reported by the task runner is shown as a plain submit failure, with no
            // detail taken from the exception.
            submitFail();
        }
    }

    class ReplyTask extends ApiContextTask {
        private String content;
        private Long feedbackId;
        private List<PhotoItemModel> photos;

        public ReplyTask(FeedbackPostPresenter presenter) {
            super(presenter);
        }

        @Override
        public Object bgRun() throws ApiException, HttpException, InternalException {
            return sendFeedback();
        }

        public Boolean sendFeedback() throws ApiException, HttpException, InternalException {
            ReplyFeedbackApi request = new ReplyFeedbackApi();
            request.setFeedbackId(feedbackId);
            request.setContent(content);
            String photoJson = upLoadImageAndHandleUrl(photos);
            if (StringUtils.isNotEmpty(photoJson))
                request.setImages(photoJson);
            return request.request();
        }

        @Override
        public void onApiSuccess(Object data) {
            this.onReplySuccess((Boolean) data);
        }

        public void onReplySuccess(Boolean data) {
            if (Boolean.TRUE.equals(data)) {
                submitSuccess();
            } else {
                submitFail();
            }
        }

        @Override
        public void onApiFailure(Exception e) {
            submitFail();
        }
    }

    /**
     * Returns the photo list as JSON after uploading local files, or null when the list is null or
     * empty. It changes the passed PhotoItemModel objects in place. Items already holding a
     * network URL are left as they are, and a local path is replaced by the uploaded URL and size.
     * An upload that returns null clears the URL to an empty string, and an empty URL is only
     * logged. Every item, cleared ones included, goes into the JSON.
     */
    private String upLoadImageAndHandleUrl(List<PhotoItemModel> photos) throws ApiException, HttpException, InternalException {
        if (CollectionUtils.isNotEmpty(photos)) {
            String accessKey = "mc-asset";
            String secretKey = "YOUR_SECRET_KEY";
            ImageUploader uploader = new ImageUploader(accessKey, secretKey);
            for (PhotoItemModel photoItemModel : photos) {
                if (!URLUtil.isNetworkUrl(photoItemModel.getUrl())) {
                    if (StringUtils.isNotEmpty(photoItemModel.getUrl())) {
                        ImageUploadResult imageUploadResult = uploader.upload(new File(photoItemModel.getUrl()));
                        if (imageUploadResult != null) {
                            photoItemModel.setUrl(imageUploadResult.getUrl());
                            photoItemModel.setWidth(imageUploadResult.getWidth());
                            photoItemModel.setHeight(imageUploadResult.getHeight());
                        } else {
                            photoItemModel.setUrl("");
                        }
                    } else {
                        LogUtils.log("d", "uri为空");
                    }
                }
            }
            return JSON.toJSONString(photos);
        }
        return null;
    }

    @Override
    public void setCategoryByMapKey(String data) {
        // Turns the display key picked by the user into its category value and stores that value.
        extraModel.setCategory(extraModel.getCategoryMap().get(data));
    }

    @Override
    public BaseFragment getExtraFragment() {
        return this.extraModel.getExtraFragment();
    }

    @Override
    public void checkFromFeedbackList() {
        // The two checks are independent, so a continued feedback opened from outside the list
        // gets both the hint and the contact.
        if (!extraModel.isFromFeedbackList()) {
            view.showInitialHint();
        }
        if (extraModel.isContinueFeedback())
            view.showContact(extraModel.getContact());
    }

    private String getKey(String category) {
        // Reverse lookup from category value to display key. If values repeat, the first key found
        // wins, and an empty string is returned when none matches.
        for (String key : extraModel.getCategoryMap().keySet()) {
            if (category.equals(extraModel.getCategoryMap().get(key)))
                return key;
        }
        return "";

    }

    /**
     * Must be called before any method that reads extraModel, since none of them checks it for
     * null.
     */
    public void setExtraModel(PostExtraModel extraModel) {
        this.extraModel = extraModel;
    }
}
