package cn.callalin.android.core.webview.share;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.share.callalin_share_sdk.resource.ResourceFactory;
import cn.callalin.android.share.refactor.ShareManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** Fills share params from a page's share JSON: title, description, url and image. */
public class H5ShareHelper {

    public static void share(String shareJson, ShareManager.Params params) {
        if (StringUtils.isEmpty(shareJson)) {
            return;
        }
        try {
            JSONObject json = JSON.parseObject(shareJson);
            if (json == null) {
                return;
            }
            if (json.containsKey("title")) {
                params.setShareWords(json.getString("title"));
            }
            if (json.containsKey("description")) {
                params.setDescription(json.getString("description"));
            }
            if (json.containsKey("url")) {
                params.setUrl(json.getString("url"));
            }
            if (StringUtils.isNotEmpty(json.getString("imageUrl"))) {
                params.setResource(ResourceFactory.ofUrl(json.getString("imageUrl")));
            }
        } catch (Exception e) {
            LogUtils.debug("H5ShareHelper", e);
        }
    }
}
