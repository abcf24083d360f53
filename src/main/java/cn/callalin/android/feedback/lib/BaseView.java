package cn.callalin.android.feedback.lib;

/**
 * The view side of a contract.
 */
public interface BaseView {
}
