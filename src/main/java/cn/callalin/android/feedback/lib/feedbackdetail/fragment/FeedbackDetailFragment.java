package cn.callalin.android.feedback.lib.feedbackdetail.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.callalin.android.core.api.callback.AsyncRunner;
import cn.callalin.android.core.api.callback.WeakRefCallback;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.feedback.lib.R;
import cn.callalin.android.feedback.lib.feedbackdetail.FeedbackDetailContract;
import cn.callalin.android.feedback.lib.feedbackdetail.FeedbackDetailPresenter;
import cn.callalin.android.feedback.lib.feedbackdetail.adapter.FeedbackDetailAdapter;
import cn.callalin.android.feedback.lib.feedbackdetail.model.FeedbackDetailContentModel;
import cn.callalin.android.feedback.lib.feedbackdetail.model.FeedbackDetailModel;
import cn.callalin.android.feedback.lib.feedbackdetail.model.ReplyBean;
import cn.callalin.android.feedback.lib.feedbackpost.model.PhotoItemModel;
import cn.callalin.android.ui.framework.fragment.BaseFragment;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail of one feedback (argument "feedbackId"): its text, its photos, a divider, then all
 * replies.
 */
public class FeedbackDetailFragment extends BaseFragment implements FeedbackDetailContract.FeedbackDetailView<FeedbackDetailContentModel> {

    private FeedbackDetailPresenter presenter;
    private FeedbackDetailAdapter adapter;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.feedback_detail_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new FeedbackDetailAdapter();
        recyclerView.setAdapter(adapter);
        long feedbackId = getArguments() == null ? 0 : getArguments().getLong("feedbackId");
        presenter = new FeedbackDetailPresenter(feedbackId);
        presenter.setView(this);
        presenter.loadData();
    }

    /**
     * The replies are fetched once the feedback itself is there, then both are shown together.
     */
    @Override
    public void showDetail(FeedbackDetailModel feedback) {
        AsyncRunner.execute(new LoadRepliesTask(this, feedback));
    }

    private void showRows(FeedbackDetailModel feedback, List<ReplyBean> replies) {
        List<FeedbackDetailContentModel> rows = new ArrayList<>();
        rows.add(new FeedbackDetailContentModel(0).setText(feedback.getContent()).setTime(feedback.getCreateTime()));
        if (StringUtils.isNotEmpty(feedback.getImages())) {
            for (PhotoItemModel photo : JSON.parseArray(feedback.getImages(), PhotoItemModel.class)) {
                if (StringUtils.isNotEmpty(photo.getUrl())) {
                    rows.add(new FeedbackDetailContentModel(1).setImageUrl(photo.getUrl()));
                }
            }
        }
        if (replies != null && !replies.isEmpty()) {
            rows.add(new FeedbackDetailContentModel(3));
            for (ReplyBean reply : replies) {
                rows.add(new FeedbackDetailContentModel(2).setName(reply.getNickname())
                        .setText(reply.getContent()).setTime(reply.getCreateTime()));
            }
        }
        adapter.setData(rows);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feedback_detail_fragment;
    }

    @Override
    public String getStatName() {
        return "问题详情";
    }

    private static class LoadRepliesTask extends WeakRefCallback<FeedbackDetailFragment, List<ReplyBean>> {
        private final FeedbackDetailModel feedback;

        LoadRepliesTask(FeedbackDetailFragment fragment, FeedbackDetailModel feedback) {
            super(fragment);
            this.feedback = feedback;
        }

        @Override
        public List<ReplyBean> doInBackground() throws Exception {
            return getReferent().presenter.getReplyList(null);
        }

        @Override
        public void onSuccess(List<ReplyBean> replies) {
            getReferent().showRows(feedback, replies);
        }

        @Override
        public void onError(Exception ex) {
            getReferent().showRows(feedback, null);
        }
    }
}
