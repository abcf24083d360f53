package cn.callalin.android.ui.framework.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.ui.framework.adapter.BaseListAdapter;
import cn.callalin.android.ui.framework.adapter.PageListAdapter;
import cn.callalin.android.ui.framework.fetcher.PageDataSource;
import cn.callalin.android.ui.framework.fetcher.page.PageModel;
import cn.callalin.android.ui.framework.mvp.BaseModel;
import cn.callalin.android.ui.framework.mvp.BasePresenter2;
import cn.callalin.android.ui.framework.mvp.ViewProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The paged list loads its first page in the background and shows its rows. */
@RunWith(RobolectricTestRunner.class)
public class AsyncListFragmentTest {

    public static class Row implements BaseModel {
        final String text;

        Row(String text) {
            this.text = text;
        }
    }

    public static class RowListFragment extends AsyncListFragment<Row> {
        final List<Integer> pagesAsked = new ArrayList<>();
        /** When set, the first load waits for it; each later load answers one more page of rows. */
        volatile CountDownLatch hold;

        @Override
        protected PageDataSource<Row> createDataSource() {
            return new PageDataSource<Row>() {
                @Override
                protected List<Row> loadPage(PageModel pageModel) {
                    pagesAsked.add(pageModel.getPage());
                    int call = pagesAsked.size();
                    if (call == 1 && hold != null) {
                        try {
                            hold.await();
                        } catch (InterruptedException e) {
                            return null;
                        }
                    }
                    List<Row> rows = new ArrayList<>();
                    for (int i = 0; i < 3 * call; i++) {
                        rows.add(new Row("row " + pageModel.getPage() + "-" + i));
                    }
                    return rows;
                }
            };
        }

        @Override
        protected PageListAdapter<Row> createAdapter() {
            return new BaseListAdapter<Row>() {
                @Override
                protected ViewProvider newView(ViewGroup parent, int index) {
                    final TextView view = new TextView(parent.getContext());
                    return new ViewProvider() {
                        @Override
                        public View getView() {
                            return view;
                        }
                    };
                }

                @Override
                protected BasePresenter2 newPresenter(View view, int index) {
                    return null;
                }
            };
        }

        @Override
        protected PageModel.PageMode getPageMode() {
            return PageModel.PageMode.PAGE;
        }
    }

    @Test
    public void firstPageIsLoadedAndShown() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RowListFragment fragment = new RowListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        for (int i = 0; i < 100 && fragment.adapter.getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, fragment.adapter.getCount());
        assertEquals(1, fragment.pagesAsked.size());
    }

    /** A pull-to-refresh while the first page still loads asks again and shows the fresh rows. */
    @Test
    public void aRefreshDuringTheFirstLoadShowsTheFreshPage() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RowListFragment fragment = new RowListFragment();
        fragment.hold = new CountDownLatch(1);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TestSupport.await(() -> !fragment.pagesAsked.isEmpty());
        fragment.refresh();
        TestSupport.await(() -> fragment.adapter.getCount() > 0);
        fragment.hold.countDown();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, fragment.adapter.getCount());
    }
}
