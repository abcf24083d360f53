/*
 * Posts a batch of Track records to the stat server as a JSON body built with fastjson. Errors
 * from the post are thrown as checked exceptions, which EventQueue catches and logs.
 */
package cn.callalin.android.core.webview.tracker.http;

import cn.callalin.android.core.api.BaseApiClient;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.webview.tracker.http.model.Track;
import cn.callalin.android.core.webview.tracker.http.model.TrackerPostModel;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class TrackStatClient extends BaseApiClient {
    public void reportTracks(List<Track> tracks) throws InternalException, ApiException, HttpException {
        TrackerPostModel postModel = new TrackerPostModel();
        postModel.setData(tracks);

        // The request body is the JSON array of the tracks list itself.
        String sign = JSONObject.toJSONString(tracks);

        postBody("/api/internal/click/statistics.htm", sign);
    }

    /**
     * Host for the statistics path, different from the one the click and URL-list clients use.
     */
    @Override
    protected String getApiHost() {
        return "http://open.res.example";
    }

    @Override
    protected String getAppKey() {
        return "*#06#epVJa5N5iKN2dm6PeKN5g4Ju";
    }
}
