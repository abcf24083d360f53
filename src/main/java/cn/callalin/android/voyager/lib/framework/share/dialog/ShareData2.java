/*
 * Mutable bundle of what ShareDialog needs: page id, text, link, image, callback and extra
 * actions. Null or empty fields are left out of the share request, so defaults stay in place.
 */
package cn.callalin.android.voyager.lib.framework.share.dialog;

import cn.callalin.android.share.callalin_share_sdk.contract.ShareExtraData;
import cn.callalin.android.share.callalin_share_sdk.resource.Resource;
import cn.callalin.android.share.refactor.ShareType;
import cn.callalin.android.voyager.lib.framework.share.ActionType;
import cn.callalin.android.voyager.lib.framework.share.ShareUtils;

import java.util.List;
import java.util.Map;

public class ShareData2 {
    public String pageId;
    public String title;
    public String content;
    public String link;
    public Resource image;
    public ShareUtils.ShareCallbackAdapter callback;
    public boolean directShare;
    public Map<String, String> extraParams;
    /**
     * Null or empty hides the extra action list in the dialog.
     */
    public List<ActionType> actions = null;
    /**
     * The sina fields are copied over title, content and shareType when the sina button is
     * clicked, so later shares from this object see the overwritten values.
     */
    public String sinaTitle;
    public String sinaContent;
    public ShareType shareType = null;
    public ShareExtraData extraData;
    public ShareType sinaShareType = null;

    public ShareData2(String pageId) {
        this.pageId = pageId;
    }

    public ShareData2 setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
        return this;
    }
}
