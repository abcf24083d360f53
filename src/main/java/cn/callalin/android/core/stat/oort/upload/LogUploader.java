/*
 * Sends stored logs one batch at a time. upload reads up to 100 of the oldest rows, converts them
 * to JSON bytes and posts them. On any non-null response it checks for a newer click-event
 * whitelist and then deletes the rows it sent. A null response throws IOException, so the rows
 * stay stored for the next attempt.
 */
package cn.callalin.android.core.stat.oort.upload;

import cn.callalin.android.core.CorePreferences;
import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.stat.oort.api.ReceiverApi;
import cn.callalin.android.core.stat.oort.clicklog.ClickEventWhiteList;
import cn.callalin.android.core.stat.oort.model.LogEventSendModel;
import cn.callalin.android.core.stat.oort.model.OortLogEntity;
import cn.callalin.android.core.stat.oort.storage.LogStorage;
import cn.callalin.android.core.stat.oort.util.LogConverter;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;

import java.io.IOException;
import java.util.List;

public class LogUploader {

    private final String endpoint;

    public LogUploader(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * 上传已存储的日志，上传后删除已上传日志
     */
    public void upload() throws Throwable {
        // At most 100 rows per call, ordered by id, the order they were stored in.
        List<OortLogEntity> logList = LogStorage.getInstance().queryOldestLogs();
        if (CollectionUtils.isEmpty(logList)) return;

        // The query sorts by ascending id, so the last row holds the highest id. Deleting up to it
        // removes exactly this batch, while rows saved during the send have larger ids and
        // survive.
        long maxId = logList.get(logList.size() - 1).getId();

        List<LogEventSendModel> sendModels = LogConverter.toSendModels(logList);
        byte[] data = LogConverter.toJsonBytes(sendModels);
        ApiResponse response = new ReceiverApi().send(data);
        if (response == null) {
            throw new IOException("日志发送失败");
        } else {
            // Whitelist failures are caught inside refreshWhiteList, so they never stop the sent
            // rows from being deleted.
            refreshWhiteList(response);
            LogStorage.getInstance().deleteUpTo(maxId);
        }
    }

    private void refreshWhiteList(ApiResponse response) {
        try {
            // For example, server version 5 against stored version 3 refreshes with "5" and then
            // stores 5. If the refresh throws, the version is not saved and the refresh is retried
            // on the next upload.
            long version = response.getData().getLong("oortClientEventLatestVersion");
            long currentVersion = CorePreferences.getClickEventWhiteListVersion();
            if (version > currentVersion) {
                LogUtils.debug("CLICK_EVENT", "start refreshing white list.");
                ClickEventWhiteList.getInstance().refresh(String.valueOf(version));
                LogUtils.debug("CLICK_EVENT", "end refreshing white list. version=" + version);
                CorePreferences.setClickEventWhiteListVersion(version);
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, including a missing version field or missing
            // data.
            LogUtils.error("CLICK_EVENT", "更新白名单失败", e);
        }
    }
}
