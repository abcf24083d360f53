package cn.callalin.android.ui.framework.mvp;

/** The data a presenter binds to its view. */
public interface BaseModel {
}
