/*
 * Copies stored log rows field by field into send models and serialises a list of those models to
 * UTF-8 JSON bytes with fastjson.
 */
package cn.callalin.android.core.stat.oort.util;

import cn.callalin.android.core.stat.oort.model.LogEventSendModel;
import cn.callalin.android.core.stat.oort.model.OortLogEntity;
import cn.callalin.android.core.utils.CollectionUtils;

import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class LogConverter {

    public static List<LogEventSendModel> toSendModels(List<OortLogEntity> logList) {
        List<LogEventSendModel> sendModels = new ArrayList<>();
        // Null or empty input gives an empty list rather than null.
        if (!CollectionUtils.isEmpty(logList)) {
            for (OortLogEntity entity : logList) {
                LogEventSendModel sendModel = new LogEventSendModel(
                        entity.getLogGroup(),
                        entity.getLogEvent(),
                        entity.getLogProperties(),
                        entity.getLogTimeStamp(),
                        entity.getLogDuration());
                sendModels.add(sendModel);
            }
        }
        return sendModels;
    }

    /**
     * The checked exception comes from getBytes taking a charset name.
     */
    public static byte[] toJsonBytes(List<LogEventSendModel> sendModelList) throws UnsupportedEncodingException {
        // An empty or null list still produces the bytes of "[]", so the body is always a JSON
        // array.
        if (CollectionUtils.isEmpty(sendModelList)) return "[]".getBytes("UTF-8");
        String jsonString = JSON.toJSON(sendModelList).toString();
        return jsonString.getBytes("UTF-8");
    }
}
