/*
 * Single-method callback that hands back one result of type T.
 */
package cn.callalin.android.share.callalin_share_sdk.contract;

/**
 * 自带回调类型
 */
public interface ValueCallback2<T> {

    void onResult(T singlelyResult);
}
