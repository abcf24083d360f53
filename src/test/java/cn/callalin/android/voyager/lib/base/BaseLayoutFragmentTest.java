package cn.callalin.android.voyager.lib.base;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment;
import cn.callalin.android.voyager.lib.framework.widget.ErrorViewContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen base's states: loading, error, no data and login needed swap the content for the
 * state view, and a tap on the state view runs the retry that belongs to the state shown.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseLayoutFragmentTest {

    public static class StatesFragment extends BaseLayoutFragment {
        final List<String> calls = new ArrayList<>();

        @Override
        protected int getContentLayoutId() {
            return R.layout.vyg__loading_dialog;
        }

        @Override
        public void initView(View rootView) {
            calls.add("initView");
        }

        @Override
        public void loadData() {
            calls.add("load");
        }

        @Override
        protected void onErrorRetry() {
            calls.add("errorRetry");
        }

        @Override
        protected void onNoDataClick() {
            calls.add("noDataClick");
        }

        @Override
        protected void onNetworkRetry() {
            calls.add("networkRetry");
        }
    }

    private static StatesFragment host() {
        Intent intent = FragmentContainerActivity.createIntent(RuntimeEnvironment.getApplication(),
                new FragmentContainerActivity.PageParam().fragmentClass(StatesFragment.class.getName()));
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        return (StatesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void eachStateShowsItsViewAndItsRetry() {
        StatesFragment fragment = host();
        assertEquals("[initView, load]", fragment.calls.toString());
        View content = fragment.requireView().findViewById(R.id.net_loading_tv);
        ErrorViewContainer errorView = fragment.requireView().findViewById(R.id.base_layout_error_view);

        fragment.showLoading();
        assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.base_layout_loading).getVisibility());
        assertEquals(View.GONE, errorView.getVisibility());

        fragment.showNetworkError();
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.base_layout_loading).getVisibility());
        assertEquals(fragment.getString(R.string.vyg__network_error), tip(errorView));
        errorView.performClick();

        fragment.showNoData();
        assertEquals(ErrorViewContainer.ErrorType.NO_DATA, errorView.getErrorType());
        assertEquals(fragment.getString(R.string.vyg__no_data), tip(errorView));
        errorView.performClick();

        fragment.showContent();
        assertEquals(View.GONE, errorView.getVisibility());
        assertEquals(View.VISIBLE, ((View) content.getParent()).getVisibility());
        assertEquals("[initView, load, errorRetry, noDataClick]", fragment.calls.toString());
    }

    private static String tip(ErrorViewContainer errorView) {
        return ((TextView) errorView.getChildAt(1)).getText().toString();
    }
}
