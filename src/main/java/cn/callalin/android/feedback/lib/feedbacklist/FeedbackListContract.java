/*
 * Pairs a presenter that loads the first or later feedback pages with a view that receives the
 * first page plus a feedback id, later pages, or an error.
 */
package cn.callalin.android.feedback.lib.feedbacklist;

import cn.callalin.android.feedback.lib.BasePresenter;
import cn.callalin.android.feedback.lib.BaseView;

import java.util.List;

public interface FeedbackListContract {

    interface Presenter<T extends View2> extends BasePresenter<T> {

        void loadData();

        void loadMore();

        void reply();

        void loadDetail(int position);
    }

    interface View2<T> extends BaseView {

        void showFirstPage(List<T> dataList, long feedbackId);

        void showList(List<T> dataList);

        void showError();

    }
}
