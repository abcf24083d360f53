package cn.callalin.android.core.ui.page;

import java.io.Serializable;

/** What a page is opened with; kept in its history entry. */
public class PageArgument implements Serializable {
}
