/*
 * Holds limit, offset, keyword and refresh values for a request plus a typed item list;
 * VerifyInterceptor replaces the items with parameters returned from verification.
 */
package cn.callalin.android.core.api.params;

import java.util.List;

public class QueryParams<T> {

    private int limit;
    private long offset;
    private String keyword;
    private boolean refresh;
    private List<T> items;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }
}
