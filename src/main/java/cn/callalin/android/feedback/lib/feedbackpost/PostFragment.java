/*
 * Fragment body of the post screen. initViews builds a FeedbackPostPresenter on the content view
 * and binds the PostExtraModel taken from the arguments. With a model present it also adjusts the
 * host's title and top-bar button. It then adds an optional extra fragment built from the class
 * registered on FeedbackManager and shows the subject line at the bottom. Activity results go to
 * the presenter so picked images join the photo grid.
 */
package cn.callalin.android.feedback.lib.feedbackpost;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import cn.callalin.android.core.config.CallalinFragment;
import cn.callalin.android.core.utils.SharedPrefsUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.feedback.lib.FeedbackManager;
import cn.callalin.android.feedback.lib.R;
import cn.callalin.android.feedback.lib.feedbackpost.model.PostExtraModel;
import cn.callalin.android.feedback.lib.feedbackpost.presenter.FeedbackPostPresenter;
import cn.callalin.android.feedback.lib.feedbackpost.view.FeedbackPostFragmentView;
import cn.callalin.android.ui.framework.fragment.BaseFragment;

public class PostFragment extends BaseFragment {

    private FeedbackPostPresenter presenter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // presenter is set in initViews, so this relies on the view having been created before any
        // result arrives.
        presenter.onImagesPicked(requestCode, resultCode, data);
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        FeedbackPostFragmentView fragmentView = (FeedbackPostFragmentView) root.findViewById(R.id.content_view);
        presenter = new FeedbackPostPresenter(fragmentView);
        if (getArguments() != null) {
            PostExtraModel extraModel = (PostExtraModel) getArguments().getSerializable(FeedbackPostActivity.extraModelKey);
            // Bound even when the model is null; the presenter ignores a null model, which leaves
            // the form unwired.
            presenter.bindModel(extraModel);
            if (extraModel != null) {
                applyPostExtra(extraModel);
                showExtraFragment();
                showBottomTip(fragmentView);
            }
        }
    }

    private void showBottomTip(FeedbackPostFragmentView fragmentView) {
        String subject = FeedbackManager.getInstance().getSubject();
        // Both checks must pass. A non-empty subject with no entry class shows the text; an empty
        // subject, or any entry class, leaves the bottom view as the layout set it.
        if (StringUtils.isNotEmpty(subject) && FeedbackManager.getInstance().getEntryClass() == null) {
            // 只有在未定义Entry时才显示
            fragmentView.getTvBottom().setVisibility(View.VISIBLE);
            fragmentView.getTvBottom().setText(subject);
        }
    }

    private void showExtraFragment() {
        FeedbackManager manager = FeedbackManager.getInstance();
        Class entryClass = manager.getEntryClass();
        CallalinFragment fragment = null;
        if (entryClass != null) {
            try {
                // The entry class needs an accessible no-arg constructor and must be a
                // CallalinFragment. An instantiation failure is only printed, and no extra fragment
                // is added.
                fragment = (CallalinFragment) entryClass.newInstance();
            } catch (java.lang.InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }

        }
        // fragment stays null when no entry class is registered or instantiation failed, and then
        // nothing is added.
        if (fragment != null) {
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                // Arguments are set only when the manager has extras; otherwise the new fragment
                // has none.
                if (manager.getExtras() != null) {
                    fragment.setArguments(manager.getExtras());
                }
                // The tag lookup means a repeated call replaces the earlier extra fragment instead
                // of stacking a second one in the same container.
                if (fm.findFragmentByTag("extraFragment") == null) {
                    // commitAllowingStateLoss avoids the IllegalStateException thrown after state
                    // has been saved, at the cost that the change can be lost if the activity is
                    // recreated.
                    fm.beginTransaction().add(R.id.feedback_post_fragment_content, fragment, "extraFragment").commitAllowingStateLoss();
                } else {
                    fm.beginTransaction().replace(R.id.feedback_post_fragment_content, fragment, "extraFragment").commitAllowingStateLoss();
                }
            }
        }
    }

    private void applyPostExtra(PostExtraModel model) {
        if (getActivity() != null) {
            // The cast assumes the fragment is hosted by FeedbackPostActivity; any other host
            // would throw ClassCastException.
            FeedbackPostActivity activity = (FeedbackPostActivity) getActivity();
            if (model.isContinueFeedback()) {
                activity.setTitle(getResources().getString(R.string.feedback_list_item_goahead_btn));
            }
            // The right-side button appears only when the screen was not opened from the feedback
            // list and an earlier submission set the hasData flag, so a user with no past
            // submission never sees it.
            if (!model.isFromFeedbackList() && SharedPrefsUtils.getBoolean("_feedback", "hasData", false)) {
                activity.setRightText(getString(R.string.feedback_topbar_right_btn_text));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feedback_post_fragment;
    }
}
