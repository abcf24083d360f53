package cn.callalin.android.core.ui.page;

import java.io.Serializable;

/** Settings of a page app that PageActivity hosts; none are needed beyond the defaults. */
public class PageAppConfig implements Serializable {
}
