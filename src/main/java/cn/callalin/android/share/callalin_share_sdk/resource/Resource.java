/*
 * Contract for a share payload: its kind and its value.
 */
package cn.callalin.android.share.callalin_share_sdk.resource;

public interface Resource<T> {

    ResourceType getType();
    T getValue();
}
