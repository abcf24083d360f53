package cn.callalin.android.core.config;

/**
 * A fragment that a host app gives the feedback page as its entry (FeedbackManager's entry class).
 */
public abstract class CallalinFragment extends BaseFragment {
}
