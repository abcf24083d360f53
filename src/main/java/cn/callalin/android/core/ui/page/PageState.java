package cn.callalin.android.core.ui.page;

import java.io.Serializable;

/** What a page saves to be restored after the process is recreated. */
public interface PageState extends Serializable {
}
