package cn.callalin.android.ui.framework.fetcher.page;

/**
 * Which page of a list to load: a page number (PAGE mode) or a cursor (CURSOR mode), the page
 * size, and whether more pages follow (null when the source did not say).
 */
public class PageModel {

    public enum PageMode {
        CURSOR,
        PAGE
    }

    private final PageMode pageMode;
    private final int pageSize;
    private int page;
    private String cursor;
    private Boolean hasMore;

    public PageModel(PageMode pageMode, int pageSize) {
        this.pageMode = pageMode;
        this.pageSize = pageSize;
    }

    public PageMode getPageMode() {
        return pageMode;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public Boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(Boolean hasMore) {
        this.hasMore = hasMore;
    }
}
