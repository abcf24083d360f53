/*
 * Drives the feedback post form. bindModel wires up, in order, the continue-mode fields, an
 * optional category picker, the 500-character counter, a photo grid of up to five images and the
 * submit button. A submit click checks the text, shows the progress dialog and disables the
 * button. It then runs one of two background tasks: a new feedback with contact, or, in continue
 * mode, a reply to an existing feedback id. Both tasks upload local photos first and send the
 * photo list as JSON. Success notifies PostListenerManager, shows a confirm dialog and sets the
 * hasData flag; failure shows a toast and re-enables the button.
 */
package cn.callalin.android.feedback.lib.feedbackpost.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import cn.callalin.android.core.api.ImageUploadResult;
import cn.callalin.android.core.api.callback.WeakRefCallback;
import cn.callalin.android.core.api.callback.AsyncRunner;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.upload.ImageUploader;
import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.SharedPrefsUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.feedback.lib.R;
import cn.callalin.android.feedback.lib.apis.CreateFeedbackApi;
import cn.callalin.android.feedback.lib.apis.SubmitReplyApi;
import cn.callalin.android.feedback.lib.dialog.ConfirmDialogFragment;
import cn.callalin.android.feedback.lib.feedbackpost.listener.PostListenerManager;
import cn.callalin.android.feedback.lib.feedbackpost.model.PhotoGridModel;
import cn.callalin.android.feedback.lib.feedbackpost.model.PhotoItemModel;
import cn.callalin.android.feedback.lib.feedbackpost.model.PostExtraModel;
import cn.callalin.android.feedback.lib.feedbackpost.view.FeedbackPostFragmentView;
import cn.callalin.android.ui.framework.mvp.BasePresenter2;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FeedbackPostPresenter extends BasePresenter2<FeedbackPostFragmentView, PostExtraModel> {

    /**
     * Created in initImageGrid, which bindModel calls only for a non-null model; submit clicks and
     * image picks both read it.
     */
    private PhotoGridPresenter imagePresenter;

    public FeedbackPostPresenter(FeedbackPostFragmentView view) {
        super(view);

    }

    @Override
    public void bindModel(final PostExtraModel model) {
        // With a null model nothing is wired, so the submit button gets no listener.
        if (model != null) {
            fillContinueInfo(model);
            initErrorType(model);
            bindTextCounter();
            // The grid is set up before the submit click is bound, because onSubmitClick reads
            // imagePresenter.
            initImageGrid();
            bindSubmitClick(model);
        }
    }

    private void bindSubmitClick(final PostExtraModel model) {
        view.getFeedbackPostSubmitBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClick(model);
            }
        });
    }

    private void onSubmitClick(PostExtraModel model)

    {
        // Both fields are read at click time; the contact is not used on the continue path.
        String adviceString = view.getFeedbackPostAdviceEdt().getText().toString();
        String contactString = view.getFeedbackPostContactEdt().getText().toString();
        if (isAdviceValid(adviceString)) {
            // The button stays disabled until a task ends. onSubmitFailed re-enables it, while
            // onSubmitSuccess keeps it off so the same feedback cannot be sent again.
            view.getProgressDialog().show();
            view.getFeedbackPostSubmitBtn().setEnabled(false);
            if (model.isContinueFeedback()) {
                // 继续反馈提交内容
                submitContinue(adviceString, imagePresenter.getUploadedPhotos(), model);
            } else {
                // 提交反馈信息
                submitWithContact(adviceString, contactString, imagePresenter.getUploadedPhotos(), model);
            }
        }
    }

    private void submitWithContact(String adviceString, String contactString, List<PhotoItemModel> list, PostExtraModel model) {
        // SubmitTask keeps the model itself, so the category chosen in the picker dialog, which is
        // written into the model, is the one sent.
        SubmitTask task = new SubmitTask(this, model);
        task.content = adviceString;
        task.contact = contactString;
        task.photos = list;
        AsyncRunner.execute(task);
    }

    /**
     * 描述：继续反馈
     */
    public void submitContinue(String content, List<PhotoItemModel> list, PostExtraModel mode) {
        // Only the feedback id is taken from the model; contact and category are not part of a
        // reply.
        ContinueSubmitTask task = new ContinueSubmitTask(this);
        task.feedbackId = mode.getFeedbackId();
        task.content = content;
        task.photos = list;
        AsyncRunner.execute(task);
    }

    private boolean isAdviceValid(String adviceString) {
        // Whitespace is trimmed only for the length check: "  ab  " trims to 2 characters and
        // fails, while "abcd" passes. The untrimmed text is what gets sent.
        if (!TextUtils.isEmpty(adviceString) && adviceString.trim().length() >= 4) {
            return true;
        } else {
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.feedback_post_advice_error_info),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void fillContinueInfo(PostExtraModel model) {
        // In continue mode the contact row is hidden, and any contact from the model is placed in
        // the hidden field.
        if (model.isContinueFeedback()) {
            view.getFeedbackPostContentTitle().setText(view.getContext().getResources()
                    .getString(R.string.feedback_list_item_goahead_btn));
            view.getFeedbackPostRlContact().setVisibility(View.GONE);
            if (StringUtils.isNotEmpty(model.getContact())) {
                view.getFeedbackPostContactEdt().setText(model.getContact());
            }
        }
    }

    private void initImageGrid() {
        imagePresenter = new PhotoGridPresenter(view.getFeedbackPostImageLayout());
        imagePresenter.bindModel(createGridModel());
    }

    /**
     * The grid starts empty with a limit of five photos.
     */
    private PhotoGridModel createGridModel() {
        PhotoGridModel gridModel = new PhotoGridModel();
        gridModel.setPhotoItemModelList(new ArrayList<PhotoItemModel>());
        gridModel.setMaxSelectCount(5);
        return gridModel;
    }

    private void bindTextCounter() {
        view.getFeedbackPostAdviceEdt().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: 120 characters show "120/500" in the label color; at 500 or more the
                // counter turns red.
                view.getFeedbackPostTextCount().setText(String.format(Locale.CHINA, "%d/500", s.length()));
                if (s.length() >= 500) {
                    view.getFeedbackPostTextCount().setTextColor(Color.RED);
                } else {
                    view.getFeedbackPostTextCount().setTextColor(view.getContext().getResources()
                            .getColor(R.color.feedback_post_label_text_color));
                }
            }
        });
    }

    private void initErrorType(final PostExtraModel model) {
        // The picker appears only with two or more categories. With one or none there is nothing
        // to choose, and the stub stays uninflated.
        if (model.getCategoryMap() != null && model.getCategoryMap().size() > 1) {
            // A ViewStub can be inflated only once, so the inflated TextView is cached on the view
            // and reused if bindModel runs again.
            if (view.errorTypeText == null) {
                View stubView = view.getFeedbackPostErrorTypeStub().inflate();
                view.errorTypeText = (TextView) stubView.findViewById(R.id.feedback_post_error_type_tv);
            }
            view.errorTypeText.setText(getCurrentCategory(model));
            view.errorTypeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showErrorTypeDialog(model);
                }
            });
        }
    }

    private void showErrorTypeDialog(final PostExtraModel model) {
        // Item order follows the map's key iteration order. The same list turns the tapped index
        // back into a title.
        final List<String> categories = new ArrayList<>(model.getCategoryMap().keySet());
        CharSequence[] chars = new CharSequence[categories.size()];
        categories.toArray(chars);
        // If no title matches the current category, getCurrentCategory returns "" and indexOf
        // gives -1, so no item is preselected.
        int selected = categories.indexOf(getCurrentCategory(model));
        new AlertDialog.Builder(view.getContext())
                .setSingleChoiceItems(chars, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String title = categories.get(which);
                        // The model stores the category value, not the title; the title is only
                        // displayed.
                        model.setCategory(model.getCategoryMap().get(title));
                        view.errorTypeText.setText(title);
                        dialog.dismiss();
                    }
                })
                .setTitle(view.getContext().getString(R.string.feedback_post_error_type_label))
                .show();
    }

    private String getCurrentCategory(PostExtraModel model) {
        // Reverse lookup from value to title. With "A"→"1" and "B"→"2" and category "2" it returns
        // "B"; it returns "" when no value matches.
        for (String title : model.getCategoryMap().keySet()) {
            String category = model.getCategoryMap().get(title);
            if (model.getCategory().equals(category)) {
                return title;
            }
        }
        return "";
    }

    public void onImagesPicked(int requestCode, int resultCode, Intent data) {
        // Other request codes, non-OK results and a missing intent are ignored.
        if (requestCode == 222 /* 相册请求code */ && resultCode == Activity.RESULT_OK && data != null) {
            PhotoGridModel model = new PhotoGridModel();
            List<String> result = data.getStringArrayListExtra("image_selected");
            List<PhotoItemModel> list = new ArrayList<>();
            // New picks are appended after the photos already in the grid, and the grid is rebound
            // with the combined list. Each pick's string is stored as its URL; at submit time,
            // uploadImages reads any that is not a network URL as a file.
            list.addAll(imagePresenter.getUploadedPhotos());
            for (String image : result) {
                PhotoItemModel photoItemModel = new PhotoItemModel();
                photoItemModel.setUrl(image);
                list.add(photoItemModel);
            }
            model.setPhotoItemModelList(list);
            imagePresenter.bindModel(model);
        }
    }

    /**
     * Background task that creates a new feedback; submitWithContact fills its fields before
     * handing it to AsyncRunner.
     */
    private class SubmitTask extends WeakRefCallback {

        private String content;
        private String contact;
        private PostExtraModel model;

        List<PhotoItemModel> photos;

        public SubmitTask(FeedbackPostPresenter feedbackPostPresenter, PostExtraModel model) {
            super(feedbackPostPresenter);
            this.model = model;
        }

        @Override
        public Object doInBackground() throws Exception {
            return doSubmit();
        }

        public Boolean doSubmit() throws Exception {
            // Photos are uploaded inside doSubmit before createFeedback is called, so an upload
            // exception ends the task before any feedback is created.
            CreateFeedbackApi api = new CreateFeedbackApi();
            api.setApplication(model.getApplication());
            api.setCategory(model.getCategory());
            api.setContent(content);
            api.setContact(contact);
            api.setDataId(model.getDataId().longValue());
            api.setOtherInfo(model.getOtherInfo());
            String result = uploadImages(photos);
            // With no photos, uploadImages returns null and the images field is left unset.
            if (StringUtils.isNotEmpty(result)) {
                api.setImages(result);
            }
            return api.createFeedback();
        }

        @Override
        public void onSuccess(Object data) {
            // The cast matches the Boolean that doSubmit returns.
            Boolean result = (Boolean) data;
            // Only a true result from doSubmit goes down the success path; anything else is
            // handled as a failure.
            if (Boolean.TRUE.equals(result)) {
                onSubmitSuccess(result);
            } else {
                onSubmitFailed();
            }
        }

        /**
         * Delegates to the outer presenter so both task types share one success path.
         */
        public void onSubmitSuccess(Boolean result) {
            FeedbackPostPresenter.this.onSubmitSuccess();
        }

        @Override
        public void onError(Exception e) {
            // Handled the same way as a false result.
            onSubmitFailed();
        }
    }

    private void onSubmitSuccess() {
        // 发送成功后 启动ConfirmDialog,提示并关闭界面
        PostListenerManager.getInstance().notifyListeners();
        // The checks run on whatever activity is current, and the dialog is shown only if that
        // activity is still alive; the cast requires it to be a FragmentActivity.
        if (!CallalinConfig.getCurrentActivity().isFinishing() && !CallalinConfig.getCurrentActivity().isDestroyed()) {
            ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
            dialogFragment.setListener(new ConfirmDialogFragment.DismissCallback() {
                @Override
                public void onDismissed() {
                    // Closing the dialog finishes the activity that is current at that moment.
                    ActivityUtils.finishActivity(CallalinConfig.getCurrentActivity());
                }
            });
            dialogFragment.show(((FragmentActivity) CallalinConfig.getCurrentActivity()).getSupportFragmentManager(), "confirm");
        }
        if (view.getFeedbackPostSubmitBtn() != null) {
            view.getFeedbackPostSubmitBtn().setEnabled(false);
        }
        if (view.getProgressDialog() != null) {
            view.getProgressDialog().dismiss();
        }
        // Recording hasData lets later post screens show the top-bar button that opens the
        // feedback list.
        SharedPrefsUtils.putBoolean("_feedback", "hasData", true);
    }

    private void onSubmitFailed() {
        // Both views are checked before either is touched; if either is missing, nothing happens,
        // not even the toast.
        if (view.getFeedbackPostSubmitBtn() != null && view.getProgressDialog() != null) {
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.feedback_post_submit_error_info), Toast.LENGTH_SHORT).show();
            view.getFeedbackPostSubmitBtn().setEnabled(true);
            view.getProgressDialog().dismiss();
        }
    }

    /**
     * 描述：继续反馈提交
     */
    class ContinueSubmitTask extends WeakRefCallback {

        /**
         * Set by submitContinue before the task runs; feedbackId is the feedback being replied to.
         */
        private Long feedbackId;
        private String content;
        private List<PhotoItemModel> photos;

        @Override
        public void onSuccess(Object data) {
            Boolean result = (Boolean) data;
            // Same rule as SubmitTask: only Boolean.TRUE counts as success.
            if (Boolean.TRUE.equals(result)) {
                onSubmitSuccess(result);
            } else {
                onSubmitFailed();
            }
        }

        @Override
        public Object doInBackground() throws Exception {
            return doSubmit();
        }

        public ContinueSubmitTask(FeedbackPostPresenter feedbackPostPresenter) {
            super(feedbackPostPresenter);
        }

        public Boolean doSubmit() throws Exception {
            //向服务器提交数据
            SubmitReplyApi api = new SubmitReplyApi();
            api.setFeedbackId(feedbackId);
            api.setContent(content);
            //获取图片的信息
            String result = uploadImages(photos);
            if (StringUtils.isNotEmpty(result)) {
                api.setImages(result);
            }
            return api.submitReply();
        }


        public void onSubmitSuccess(Boolean result) {
            FeedbackPostPresenter.this.onSubmitSuccess();
        }

        @Override
        public void onError(Exception e) {
            onSubmitFailed();
        }
    }


    /**
     * 上传图片
     */
    private String uploadImages(List<PhotoItemModel> photoItemModelList) throws InternalException, ApiException, HttpException {
        // A null or empty list returns null, so no images are sent.
        if (CollectionUtils.isNotEmpty(photoItemModelList)) {
            ImageUploader imageUploader = new ImageUploader("mc-asset", "YOUR_UPLOAD_KEY");
            for (PhotoItemModel photoItemModelItem : photoItemModelList) {
                // 事实判断uri为空的情况
                if (!URLUtil.isNetworkUrl(photoItemModelItem.getUrl())) {
                    if (StringUtils.isNotEmpty(photoItemModelItem.getUrl())) {
                        // Example: a local path is replaced by the uploaded image's URL, width and
                        // height. A null upload result blanks the URL, and an upload exception
                        // stops the whole submit.
                        ImageUploadResult result = imageUploader.upload(new File(photoItemModelItem.getUrl()));
                        if (result != null) {
                            photoItemModelItem.setUrl(result.getUrl());
                            photoItemModelItem.setWidth(result.getWidth());
                            photoItemModelItem.setHeight(result.getHeight());
                        } else {
                            photoItemModelItem.setUrl("");
                        }
                    } else {
                        LogUtils.debug("d", "uri为空");
                    }
                }
            }
            // Serializes the whole list, including entries already on the network and those whose
            // URL was blanked; the items passed in are updated in place.
            return JSON.toJSONString(photoItemModelList);
        } else {
            return null;
        }
    }
}
