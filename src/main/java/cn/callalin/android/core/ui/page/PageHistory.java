package cn.callalin.android.core.ui.page;

import java.io.Serializable;

/** One entry of the page stack: the page's class, its argument and its name (may be null). */
public class PageHistory implements Serializable {

    private final Class<? extends Page> pageClass;
    private PageArgument pageArgument;
    private String name;

    public PageHistory(Class<? extends Page> pageClass, PageArgument pageArgument) {
        this(pageClass, pageArgument, null);
    }

    public PageHistory(Class<? extends Page> pageClass, PageArgument pageArgument, String name) {
        this.pageClass = pageClass;
        this.pageArgument = pageArgument;
        this.name = name;
    }

    public Class<? extends Page> getPageClass() {
        return pageClass;
    }

    public PageArgument getPageArgument() {
        return pageArgument;
    }

    void setPageArgument(PageArgument pageArgument) {
        this.pageArgument = pageArgument;
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }
}
