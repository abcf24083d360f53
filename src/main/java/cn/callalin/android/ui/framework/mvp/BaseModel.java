package cn.callalin.android.ui.framework.mvp;

import java.io.Serializable;

/** The data a presenter binds to its view; models travel in bundles, so they are Serializable. */
public interface BaseModel extends Serializable {
}
