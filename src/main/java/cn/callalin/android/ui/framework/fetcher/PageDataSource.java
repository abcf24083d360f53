package cn.callalin.android.ui.framework.fetcher;

import cn.callalin.android.ui.framework.fetcher.page.PageModel;

import java.util.List;

/** Loads one page of a list, off the main thread; null means the page failed. */
public abstract class PageDataSource<M> {

    public interface PageDataListener<M> {
        void onSuccess(PageModel pageModel, List<M> dataList);

        void onFailure(PageModel pageModel);
    }

    protected abstract List<M> loadPage(PageModel pageModel);
}
