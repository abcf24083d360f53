/*
 * Holds the position of one paged request: either a page number starting at 1 or a string cursor,
 * chosen by a mode that is fixed at construction. It also holds the page size and the cursor for
 * the following request. The mode decides which field isFirstPage reads. copy carries every field
 * into a new model, so the copy can be changed without altering this one.
 */
package cn.callalin.android.voyager.lib.base.fetch.page;

import java.io.Serializable;

public class PageModel implements Serializable {

    public static final String CURSOR_NO_MORE = "no-more";

    private static final int FIRST_PAGE_INDEX = 1;

    private final PageMode pageMode;

    private int page;
    private String cursor;
    private int pageSize;
    private String nextPageCursor;

    public enum PageMode {
        CURSOR, PAGE
    }

    /**
     * Defaults to page 1, 20 items per page, in page mode.
     */
    public PageModel() {
        this(FIRST_PAGE_INDEX, 20, PageMode.PAGE);
    }

    public PageModel(int page, int pageSize, PageMode pageMode) {
        this.page = page;
        this.pageSize = pageSize;

        this.pageMode = pageMode;
    }

    /**
     * In cursor mode a null cursor marks the first page. The page number stays at the int default
     * of 0 here.
     */
    public PageModel(String cursor, int pageSize, PageMode pageMode) {
        this.pageSize = pageSize;

        this.pageMode = pageMode;
        this.cursor = cursor;
    }

    public PageModel copy() {
        final PageModel pageModel = new PageModel(page, pageSize, pageMode);
        pageModel.cursor = this.cursor;
        pageModel.nextPageCursor = this.nextPageCursor;
        return pageModel;
    }

    public PageMode getPageMode() {
        return pageMode;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public String getNextPageCursor() {
        return nextPageCursor;
    }

    public void setNextPageCursor(String nextPageCursor) {
        this.nextPageCursor = nextPageCursor;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Page mode is true only at page 1. Cursor mode is true while the cursor is null, e.g. after
     * VygPaginationFragment resets it. A null mode falls through to false.
     */
    public boolean isFirstPage() {
        if (pageMode == PageMode.PAGE) {
            return page == FIRST_PAGE_INDEX;
        } else if (pageMode == PageMode.CURSOR) {
            return cursor == null;
        }
        return false;
    }

}
