/*
 * Builds push-tag requests and queues them through the retryable base class, with buildParams
 * appending the current "provider" to each. Most binding methods first create a KVStoreOperation
 * on a stored key, return -1 when it reports itself already satisfied, and otherwise execute it
 * before queuing, so the local record is updated ahead of the request. A return of -1 means
 * nothing was queued. listAllTags is the one direct call, fetching tags with a blocking get.
 */
package cn.callalin.android.push.api;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.http.HttpParam;
import cn.callalin.android.core.identity.DeviceIdStore;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.push.PushPreferences;
import cn.callalin.android.push.kvstore.KVStoreOperation;
import cn.callalin.android.push.retryable.AbstractRetryableApi;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushTagApi extends AbstractRetryableApi {

    public static final String TAG = PushTagApi.class.getName();

    @Override
    protected String getApiHost() {
        return "http://push-api.example";
    }

    @Override
    protected String getAppKey() {
        return "APP_KEY_PLACEHOLDER";
    }

    /**
     * 绑定普通tag
     */
    public long addNormalTags(List<String> tags) {
        // A null or empty list returns -1 with no request; the delete and alias methods follow the
        // same rule.
        if (CollectionUtils.isEmpty(tags)) {
            return -1;
        }
        LogUtils.debug(TAG, "绑定tags操作:" + JSON.toJSONString(tags));
        // The list goes as one JSON array string, e.g. ["a","b"] becomes tags=["a","b"], plus the
        // provider param.
        return this.enqueue("/api/open/tag/add-normal-tags.htm", buildParams(new HttpParam("tags", JSON.toJSONString(tags))));
    }

    /**
     * 解绑普通tag
     */
    public long deleteNormalTags(List<String> tags) {
        if (CollectionUtils.isEmpty(tags)) {
            return -1;
        }
        LogUtils.debug(TAG, "解绑tags操作:" + JSON.toJSONString(tags));
        return enqueue("/api/open/tag/delete-normal-tags.htm", buildParams(new HttpParam("tags", JSON.toJSONString(tags))));
    }

    /**
     * 绑定tag别名
     */
    public long addAliasTags(List<String> aliases) {
        if (CollectionUtils.isEmpty(aliases)) {
            return -1;
        }
        LogUtils.debug(TAG, "绑定别名操作:" + JSON.toJSONString(aliases));
        return this.enqueue("/api/open/tag/add-alias-tag.htm", buildParams(new HttpParam("aliases", JSON.toJSONString(aliases).toString())));
    }

    /**
     * 绑定AppUser
     */
    public long bindDeviceId(String storedId) {
        // The value recorded under "key_push_appuser" comes from DeviceIdStore; storedId appears
        // only in the log messages.
        KVStoreOperation kvstoreOperation = KVStoreOperation.create(KVStoreOperation.ValueOperationType.ADD, "key_push_appuser", Collections.singletonList(DeviceIdStore.getStoredId()));
        if (kvstoreOperation.checkSatisfied()) {
            LogUtils.debug(TAG, "当前AppUser已满足要求 不需要重复绑定 => " + storedId);
            return -1;
        }
        LogUtils.debug(TAG, "绑定Appuser操作:" + storedId);
        kvstoreOperation.execute();
        // With a null param, buildParams yields just the provider param.
        return enqueue("/api/open/tag/add-app-user-tag.htm", buildParams((HttpParam) null));
    }

    /**
     * 绑定mucangId,替换之前的mucangId
     */
    public long bindCallalinId(String callalinId) {
        // Uses a REPLACE operation on "key_push_callalin_id", the same key unbindCallalinId
        // clears, so binding and unbinding share one record.
        KVStoreOperation kvstoreOperation = KVStoreOperation.create(KVStoreOperation.ValueOperationType.REPLACE, "key_push_callalin_id", Collections.singletonList(callalinId));
        if (kvstoreOperation.checkSatisfied()) {
            LogUtils.debug(TAG, "当前mucangId已满足要求 不需要重复绑定=> " + callalinId);
            return -1;
        }
        LogUtils.debug(TAG, "绑定mucangId操作:" + callalinId);
        kvstoreOperation.execute();
        return enqueue("/api/open/tag/add-callalin-id-tag.htm", buildParams(new HttpParam("callalinId", callalinId)));
    }

    /**
     * 解绑mucangId
     */
    public long unbindCallalinId(String callalinId) {
        // A CLEAR operation on the key bindCallalinId writes; it is skipped when already
        // satisfied.
        KVStoreOperation kvstoreOperation = KVStoreOperation.create(KVStoreOperation.ValueOperationType.CLEAR, "key_push_callalin_id", Collections.singletonList(callalinId));
        if (kvstoreOperation.checkSatisfied()) {
            LogUtils.debug(TAG, "当前mucangId已满足要求 不需要重复解绑 => " + callalinId);
            return -1;
        }
        LogUtils.debug(TAG, "解绑mucangId操作:" + callalinId);
        kvstoreOperation.execute();
        return enqueue("/api/open/tag/delete-callalin-id.htm", buildParams(new HttpParam("callalinId", callalinId)));
    }

    /**
     * 注册pushToken
     */
    public long registerPushToken(String pushToken) {
        // No stored-state check here, so every call queues a request.
        LogUtils.debug(TAG, "注册pushToken操作:" + pushToken);
        return enqueue("/api/open/push-token/register.htm", buildParams(new HttpParam("pushToken", pushToken)));
    }

    /**
     * 绑定副通道的mipushToken
     */
    public long registerBackupPushToken(String backupMipushChannelToken) {
        // Only the backup token is checked against the store; the main token is read from
        // PushPreferences and sent with it to the same register endpoint.
        KVStoreOperation kvstoreOperation = KVStoreOperation.create(KVStoreOperation.ValueOperationType.REPLACE, "key_push_backup_push_token", Collections.singletonList(backupMipushChannelToken));
        if (kvstoreOperation.checkSatisfied()) {
            LogUtils.debug(TAG, "当前BackupMipushChannelToken已满足要求 不需要重复注册 => " + backupMipushChannelToken);
            return -1;
        }
        LogUtils.debug(TAG, "注册副通道pushToken操作:" + backupMipushChannelToken);
        kvstoreOperation.execute();
        // buildParams returns a mutable ArrayList, so further params can be appended; order here
        // is pushToken, provider, backupMipushChannelToken.
        List<HttpParam> params = buildParams(new HttpParam("pushToken", PushPreferences.getPushToken()));
        params.add(new HttpParam("backupMipushChannelToken", backupMipushChannelToken));
        return enqueue("/api/open/push-token/register.htm", params);
    }

    public long updatePrefix(String tag, String prefix) {
        // One stored key per prefix, e.g. prefix "city" gives "key_push_prefix_city", so each
        // prefix keeps its own tag.
        String key = "key_push_prefix_" + prefix;
        KVStoreOperation kvstoreOperation = KVStoreOperation.create(KVStoreOperation.ValueOperationType.REPLACE, key, Collections.singletonList(tag));
        if (kvstoreOperation.checkSatisfied()) {
            LogUtils.debug(TAG, "当前Prefix已满足要求 不需要重复修改 => " + tag);
            return -1;
        }
        LogUtils.debug(TAG, "修改prefix:" + prefix);
        kvstoreOperation.execute();
        List<HttpParam> params = buildParams(new HttpParam("tag", tag));
        params.add(new HttpParam("prefix", prefix));
        return enqueue("/api/open/tag/update-prefix-tag.htm", params);
    }

    public List<HttpParam> buildParams(HttpParam param) {
        // The given param, when present, comes first and the provider is always appended last,
        // read at call time from PushPreferences.
        List<HttpParam> params = new ArrayList();
        String pushProvider = PushPreferences.getPushProvider();
        if (param != null) {
            params.add(param);
        }
        params.add(new HttpParam("provider", pushProvider));
        return params;
    }

    @Override
    public String getRequestGroup() {
        return "push";
    }

    public List<String> listAllTags() {
        try {
            StringBuilder builder = new StringBuilder("/api/open/tag/list-all-normal-tags.htm");
            // The provider is appended to the query string as-is, without encoding.
            builder.append("?provider=").append(PushPreferences.getPushProvider());
            return get(builder.toString()).getDataArray(String.class);
        } catch (ApiException e) {
            LogUtils.logException("Exception", e);
        } catch (HttpException e) {
            LogUtils.logException("Exception", e);
        } catch (InternalException e) {
            LogUtils.logException("Exception", e);
        }
        return null;
    }
}
