/*
 * Caches a server-supplied mapping from click event ids to names in a dedicated SharedPreferences
 * file. refresh downloads the list for this app and a given version, then replaces all stored
 * entries in a single apply.
 */
package cn.callalin.android.core.stat.oort.clicklog;

import android.content.SharedPreferences;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.core.utils.AppUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.SharedPrefsUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.ResponseBody;

public final class ClickEventWhiteList {

    private static final ClickEventWhiteList instance = new ClickEventWhiteList();
    private SharedPreferences prefs;

    public static ClickEventWhiteList getInstance() {
        return instance;
    }

    private ClickEventWhiteList() {
        prefs = SharedPrefsUtils.getPreferences("_core_pref_click_event_white_list");
    }

    public void refresh(String version) throws IOException, InternalException {
        // clear is only queued in the editor, so if the request or parsing throws before apply,
        // the previously stored entries remain.
        SharedPreferences.Editor editor = prefs.edit().clear();

        String url = String.format("http://log-shipper-cdn.example/api/open/client-event/fetch.htm" +
                "?_appName=%s&version=%s", AppUtils.getAppName(), version);
        // execute runs the request synchronously, so refresh must be called off the main thread.
        ResponseBody response = ResourceLoader.getInstance()
                .getHttpClient()
                .newCall(new Request.Builder().url(url).build())
                .execute()
                .body();

        String body = response != null ? response.string() : null;
        JSONObject jsonObject = JSONObject.parseObject(body);
        ApiResponse apiResponse = new ApiResponse(jsonObject);
        for (JSONArray jsonArray : apiResponse.getDataArray(JSONArray.class)) {
            // Each item must be an array of at least two elements: element 0 becomes the key and
            // element 1 the value. For example, ["id1", "Buy"] stores id1 -> Buy. Null or shorter
            // items are skipped, and extra elements are ignored.
            if (jsonArray != null && jsonArray.size() >= 2) {
                editor.putString(jsonArray.getString(0), jsonArray.getString(1));
                LogUtils.info("CLICK_EVENT", "insert " + jsonArray.getString(0) + " -> " + jsonArray.getString(1));
            }
        }
        editor.apply();
    }

}
