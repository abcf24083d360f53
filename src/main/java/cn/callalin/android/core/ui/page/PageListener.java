package cn.callalin.android.core.ui.page;

/** Told when another page has come to the front. */
public interface PageListener {
    void onPageChanged(PageView pageView);
}
