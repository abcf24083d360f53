package cn.callalin.android.core.webview.core.page;

import cn.callalin.android.core.ui.page.PageState;

/** The state a mini-app page saved: the JSON its script handed over. */
public class PageData implements PageState {

    private String pageJsonData;

    public String getPageJsonData() {
        return pageJsonData;
    }

    public void setPageJsonData(String pageJsonData) {
        this.pageJsonData = pageJsonData;
    }
}
