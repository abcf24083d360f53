/*
 * Callback trio for a load: start, error with its cause, and completion.
 */
package cn.callalin.android.account.callback;

public interface LoadListener {

    void onStart();

    void onError(Throwable e);

    void onComplete();

}
