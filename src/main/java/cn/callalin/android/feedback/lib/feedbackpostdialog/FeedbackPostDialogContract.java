/*
 * Declares the contract for the dialog form of feedback posting. The presenter stores a category,
 * checks the description, and submits or cancels. The view shows an empty-description error and
 * the submit result.
 */
package cn.callalin.android.feedback.lib.feedbackpostdialog;

import cn.callalin.android.feedback.lib.BasePresenter;
import cn.callalin.android.feedback.lib.BaseView;

public interface FeedbackPostDialogContract {

    interface Presenter<T extends View2> extends BasePresenter<T> {

        /**
         * 设置分类
         */
        void setCategory(String category);

        /**
         * 验证描述
         */
        boolean verifyDescribe(String describe);

        /**
         * 提交
         */
        void submit(String describe);

        /**
         * 取消反馈
         */
        void cancel();
    }

    interface View2 extends BaseView {


        /**
         * 展示描述错误
         */
        void showDescribeEmptyError();

        /**
         * 提交成功
         */
        void onSubmitSuccess();

        /**
         * 提交失败
         */
        void onSubmitFail();
    }
}
