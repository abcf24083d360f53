package cn.callalin.android.feedback.lib;

/**
 * A contract presenter: it gets its view, and hears when the page resumes or pauses.
 */
public interface BasePresenter<T> {
    void resume();

    void pause();

    void setView(T view);
}
