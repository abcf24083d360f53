/*
 * Defines the contract between the feedback posting screen and its presenter. The presenter reads
 * the passed-in setup, picks a category, checks the description and sends it. It reports back
 * through the View2 callbacks for hints, categories, errors and the submit result.
 */
package cn.callalin.android.feedback.lib.feedbackpost;

import android.support.v4.app.Fragment;

import cn.callalin.android.feedback.lib.BasePresenter;
import cn.callalin.android.feedback.lib.BaseView;
import cn.callalin.android.feedback.lib.feedbackpost.model.PhotoItemModel;

import java.util.List;

public interface FeedbackPostContract {

    interface Presenter<T extends View2> extends BasePresenter<T> {
        Fragment getExtraFragment();

        /**
         * 检查来源
         */
        void checkFromFeedbackList();

        // 检查传入的分类
        void defaultCategory();

        // 展示传入的分类
        void setCategoryFromList();

        /**
         * 设置分类
         */
        void setCategoryByMapKey(String data);

        /**
         * 设置分类
         */
        void setCategory(String data);


        /**
         * Returns false after asking the view to show an error, so callers should submit only when
         * it returns true.
         */
        boolean verifyDescribe(String describe);

        void submit(String describe, String contact, List<PhotoItemModel> photos);


        /**
         * Sends text and photos as a reply to an existing feedback; a reply carries no contact.
         */
        void reply(String content, List<PhotoItemModel> photos);
    }

    interface View2 extends BaseView {
        void showInitialHint();


        /**
         * 展示分类
         */
        void showCategory(String category);

        /**
         * 展示分类
         */
        void showCategoryList(List<String> categoryList, int select);

        /**
         * 展示描述错误
         */
        void showDescribeError();

        /**
         * 提交成功
         */
        void onSubmitSuccess();

        /**
         * 提交失败
         */
        void onSubmitFail();

        /**
         * 展示联系方式
         */
        void showContact(String contact);

    }
}
