/*
 * Shows the user's feedback as a paged list with pull-to-refresh turned off. It supplies a page
 * data source that fetches one page per call through FeedbackListApi, a FeedbackListAdapter for
 * rows, and page-number paging. It registers with PostListenerManager when its views are set up
 * and unregisters in onDestroy. While registered, a finished post reloads the list.
 */
package cn.callalin.android.feedback.lib.feedbacklist.fragment;

import android.os.Bundle;
import android.view.View;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.feedback.lib.R;
import cn.callalin.android.feedback.lib.apis.FeedbackListApi;
import cn.callalin.android.feedback.lib.apis.beans.FeedbackBean;
import cn.callalin.android.feedback.lib.feedbacklist.adapter.FeedbackListAdapter;
import cn.callalin.android.feedback.lib.feedbackpost.listener.PostListener;
import cn.callalin.android.feedback.lib.feedbackpost.listener.PostListenerManager;
import cn.callalin.android.ui.framework.adapter.PageListAdapter;
import cn.callalin.android.ui.framework.fetcher.PageDataSource;
import cn.callalin.android.ui.framework.fetcher.page.PageModel;
import cn.callalin.android.ui.framework.fragment.AsyncListFragment;
import cn.callalin.android.ui.widget.pulltorefresh.PullToRefreshBase;

import java.util.List;

public class FeedbackListFragment extends AsyncListFragment<FeedbackBean> implements PostListener {

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        pullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
        // This registration is paired with removeListener in onDestroy; keep the two balanced, or
        // the fragment stays registered after it is destroyed.
        PostListenerManager.getInstance().addListener(this);
    }

    @Override
    protected PageDataSource<FeedbackBean> createDataSource() {
        return new PageDataSource<FeedbackBean>() {
            @Override
            protected List<FeedbackBean> loadPage(PageModel pageModel) {
                FeedbackListApi api = new FeedbackListApi();
                api.setPage(pageModel.getPage());
                List<FeedbackBean> feedbackBeen;
                try {
                    feedbackBeen = api.fetchList();
                } catch (InternalException |
                        ApiException | HttpException e) {
                    LogUtils.debug("Exception", e);
                    feedbackBeen = null;
                }
                return feedbackBeen;
            }
        };
    }

    @Override
    protected PageListAdapter<FeedbackBean> createAdapter() {
        return new FeedbackListAdapter();
    }

    @Override
    protected PageModel.PageMode getPageMode() {
        // Selects page-number paging, which matches loadPage reading pageModel.getPage().
        return PageModel.PageMode.PAGE;
    }

    @Override
    public void onPostFinished() {
        reloadData();
    }

    @Override
    public String getStatName() {
        return "我的反馈";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PostListenerManager.getInstance().removeListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feedback_list_fragment;
    }
}
