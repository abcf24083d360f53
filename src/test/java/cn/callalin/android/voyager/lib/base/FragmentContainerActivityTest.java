package cn.callalin.android.voyager.lib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment;
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Any fragment hosted as a page: FragmentContainerActivity builds the fragment named by the
 * PageParam, hands it the extras and shows the title bar the param asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentContainerActivityTest {

    public static class PageFragment extends SafeFragment {
        @Override
        protected int getLayoutId() {
            return R.layout.vyg__base_view_error;
        }

        @Override
        protected void initViews(View view, Bundle savedInstanceState) {
        }
    }

    private static FragmentContainerActivity launch(FragmentContainerActivity.PageParam param) {
        Intent intent = FragmentContainerActivity.createIntent(RuntimeEnvironment.getApplication(), param);
        return Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
    }

    @Test
    public void hostsTheNamedFragmentWithItsExtrasAndTitle() {
        Bundle extras = new Bundle();
        extras.putLong("routeId", 42L);
        FragmentContainerActivity activity = launch(new FragmentContainerActivity.PageParam()
                .fragmentClass(PageFragment.class.getName()).stateName("路线详情").showTitle(true).extras(extras));

        PageFragment fragment = (PageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(42L, fragment.getArguments().getLong("routeId"));
        CommonToolBar toolbar = activity.findViewById(R.id.common_toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals("路线详情", toolbar.getTitleView().getText().toString());
        assertEquals("路线详情", activity.getStatName());
    }

    @Test
    public void hidesTheTitleBarUnlessAsked() {
        FragmentContainerActivity activity = launch(new FragmentContainerActivity.PageParam()
                .fragmentClass(PageFragment.class.getName()));

        assertEquals(View.GONE, activity.findViewById(R.id.common_toolbar).getVisibility());
        assertEquals("容器页面", activity.getStatName());
    }

    @Test
    public void unknownFragmentClassClosesThePage() {
        FragmentContainerActivity activity = launch(new FragmentContainerActivity.PageParam()
                .fragmentClass("cn.callalin.android.NoSuchFragment").showTitle(true));

        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("NoSuchFragment"));
    }

    @Test
    public void launchFromApplicationContextStartsANewTask() {
        FragmentContainerActivity.launchFrom(RuntimeEnvironment.getApplication(), new FragmentContainerActivity.PageParam()
                .fragmentClass(PageFragment.class.getName()));

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(PageFragment.class.getName(),
                FragmentContainerActivity.PageParam.toThis(started.getExtras()).toBundle().getString("key_fragment_class"));
    }
}
