/*
 * Loads feedback list pages in the background and sends each result to the attached view. loadData
 * and loadMore each start a LoadPageTask that refers to this presenter. The task fetches one page
 * through FeedbackListApi. It then calls showFirstPage or showList depending on the page number,
 * or showError on failure. setView must be called before any result arrives, because results go
 * straight to the view field. resume runs one automatic load when isLoadDataAuto is set, then
 * clears the flag.
 */
package cn.callalin.android.feedback.lib.feedbacklist;

import cn.callalin.android.core.api.callback.AsyncRunner;
import cn.callalin.android.core.api.callback.WeakRefCallback;
import cn.callalin.android.feedback.lib.apis.FeedbackListApi;
import cn.callalin.android.feedback.lib.apis.beans.FeedbackBean;

import java.io.Serializable;
import java.util.List;

public class FeedbackListPagePresenter implements FeedbackListContract.Presenter<FeedbackListContract.View2<FeedbackBean>>, Serializable {

    private int currentPage = 0;
    private String application = "";
    private long dataId = 0;
    private boolean isLoadDataAuto = false;
    private FeedbackListContract.View2 view;
    private String otherInfo = "";
    /**
     * -1 means no pending id. Otherwise the value goes out with the next first page and is then
     * set back to -1.
     */
    private long feedbackId = -1;
    private long replyId = -1;

    @Override
    public void loadData() {
        AsyncRunner.execute(new LoadPageTask(this, 0));
    }

    @Override
    public void loadMore() {
        // Increments currentPage before using it. For example, with currentPage at 0, the
        // counter becomes 1 and page 1 is requested. loadData leaves the counter untouched.
        AsyncRunner.execute(new LoadPageTask(this, ++currentPage));
    }

    @Override
    public void reply() {
    }

    @Override
    public void loadDetail(int position) {

    }

    @Override
    public void resume() {
        // The flag is cleared right after the load is queued, so later resumes do not reload
        // unless setLoadDataAuto(true) is called again.
        if (isLoadDataAuto) {
            loadData();
            isLoadDataAuto = false;
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void setView(FeedbackListContract.View2 view) {
        this.view = view;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public long getDataId() {
        return dataId;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    public boolean isLoadDataAuto() {
        return isLoadDataAuto;
    }

    public void setLoadDataAuto(boolean loadDataAuto) {
        isLoadDataAuto = loadDataAuto;
    }

    public long getFeedbackId() {
        return feedbackId;
    }

    public void setFeedbackId(long feedbackId) {
        this.feedbackId = feedbackId;
    }

    public long getReplyId() {
        return replyId;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    /**
     * As a static nested class it holds no implicit outer instance; it reaches the presenter only
     * through getReferent().
     */
    private static class LoadPageTask extends WeakRefCallback {

        private int page = 0;

        public LoadPageTask(FeedbackListPagePresenter object, int page) {
            super(object);
            this.page = page;
        }

        @Override
        public Object doInBackground() throws Exception {
            return fetchPage();
        }

        /**
         * Each fetch builds a fresh FeedbackListApi for its own page, and any exception from
         * fetchList propagates out of doInBackground.
         */
        public List<FeedbackBean> fetchPage() throws Exception {
            FeedbackListApi api = new FeedbackListApi();
            api.setPage(page);
            return api.fetchList();
        }

        @Override
        public void onSuccess(Object o) {
            // Raw cast: the list returned by doInBackground is taken to hold FeedbackBean items.
            showResult((List) o);
        }

        @Override
        public void onError(Exception e) {
            ((FeedbackListPagePresenter) getReferent()).view.showError();
        }

        public void showResult(List<FeedbackBean> dataList) {
            FeedbackListPagePresenter presenter = ((FeedbackListPagePresenter) getReferent());
            // Only page 0 counts as the first page. loadData (page 0) ends in showFirstPage with
            // the stored feedbackId, which is then reset so it is delivered once. loadMore with
            // page 1 or above ends in showList.
            if (page != 0) {
                presenter.view.showList(dataList);
            } else {
                presenter.view.showFirstPage(dataList, presenter.feedbackId);
                presenter.feedbackId = -1;
            }
        }
    }
}
