/*
 * Notified after every message fetch attempt, whether it succeeded or failed.
 */
package cn.callalin.android.message.api;

public interface MessageSyncListener {
    void onMessagesSynced();
}
