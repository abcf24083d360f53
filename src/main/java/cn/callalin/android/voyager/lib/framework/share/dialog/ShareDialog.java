/*
 * Bottom-sheet share dialog with fixed channel buttons, an optional list of extra actions and a
 * close button. Each channel button turns the ShareData2 into ShareManager parameters through the
 * static share method, unless the ClickInterceptor vetoes it, and then dismisses. Extra actions
 * are handled by ShareActionAdapter, which calls back into dismiss. The data object is shared and
 * mutated by the sina button, not copied.
 */
package cn.callalin.android.voyager.lib.framework.share.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.FileUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.share.refactor.ShareChannel;
import cn.callalin.android.share.refactor.ShareManager;
import cn.callalin.android.share.refactor.ShareType;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.framework.share.ShareUtils;

import com.alibaba.fastjson.JSON;

public class ShareDialog implements View.OnClickListener {
    private final Dialog dialog;
    private final ShareData2 data;
    private final ShareActionListener listener;
    /**
     * When this returns true, a channel click skips sharing but the dialog still closes.
     */
    private ClickInterceptor interceptor;

    public ShareDialog(ShareData2 data, Activity activity) {
        this(data, activity, null);
    }

    public ShareDialog(ShareData2 data, Activity activity, final ShareActionListener listener) {
        this.data = data;
        this.listener = listener;
        this.dialog = new Dialog(activity, R.style.core__base_dialog);
        initDialog();
    }

    private void initDialog() {
        View contentView = LayoutInflater.from(dialog.getContext()).inflate(R.layout.vyg__share_pop_up_view, null);
        // Window features must be requested before setContentView, or the Android framework
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content takes the full display width, and the BOTTOM gravity below pins the dialog
        // to the screen bottom.
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(FileUtils.getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setTitle(null);
        bindClicks(contentView);
        setupExtraList(contentView);
    }

    private void bindClicks(View contentView) {
        contentView.findViewById(R.id.close).setOnClickListener(this);
        contentView.findViewById(R.id.share_comment).setOnClickListener(this);
        contentView.findViewById(R.id.share_wx).setOnClickListener(this);
        contentView.findViewById(R.id.share_qq).setOnClickListener(this);
        contentView.findViewById(R.id.share_sina).setOnClickListener(this);
        contentView.findViewById(R.id.share_qq_zone).setOnClickListener(this);
        // Taps on the content root's empty area dismiss the dialog; each button consumes its own
        // taps through this class's onClick.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setupExtraList(View contentView) {
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.extra_container);
        // The adapter is created only for a non-empty list, which ShareActionAdapter relies on
        // when it reads the list.
        if (CollectionUtils.isEmpty(data.actions)) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(contentView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new ShareActionAdapter(data, this, listener));
        }
    }

    public void show() {
        // Both show and dismiss check isShowing, so repeated calls do nothing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.close) {
            dismiss();
        } else if (id == R.id.share_comment) {
            shareUnlessIntercepted(ShareChannel.WEIXIN_MOMENT, data);
            dismiss();
        } else if (id == R.id.share_wx) {
            shareUnlessIntercepted(ShareChannel.WEIXIN, data);
            dismiss();
        } else if (id == R.id.share_sina) {
            // This replaces the fields in place. Null sina fields clear title and content, so
            // share omits them, and a null sinaShareType leaves the default SHARE_WEBPAGE type.
            data.content = data.sinaContent;
            data.title = data.sinaTitle;
            data.shareType = data.sinaShareType;
            shareUnlessIntercepted(ShareChannel.SINA, data);
            dismiss();
        } else if (id == R.id.share_qq) {
            shareUnlessIntercepted(ShareChannel.QQ, data);
            dismiss();
        } else if (id == R.id.share_qq_zone) {
            shareUnlessIntercepted(ShareChannel.QQ_ZONE, data);
            dismiss();
        }
    }

    private void shareUnlessIntercepted(ShareChannel channel, ShareData2 data) {
        if (interceptor == null || !interceptor.intercept()) {
            share(channel, data);
        }
    }

    /**
     * Static and usable without a dialog instance. It starts from the webpage type plus
     * fastjson-encoded extras, then copies each non-empty field over those defaults. A set
     * shareType replaces the webpage type.
     */
    public static void share(ShareChannel channel, ShareData2 data) {
        ShareManager.Params params = new ShareManager.Params(data.pageId);
        params.setType(ShareType.SHARE_WEBPAGE);
        if (CollectionUtils.isNotEmpty(data.extraParams)) {
            params.setExtraJson(JSON.toJSONString(data.extraParams));
        }
        if (StringUtils.isNotEmpty(data.content)) {
            params.setDescription(data.content);
        }
        if (StringUtils.isNotEmpty(data.title)) {
            params.setShareWords(data.title);
        }
        if (StringUtils.isNotEmpty(data.link)) {
            params.setUrl(data.link);
        }
        if (data.shareType != null) {
            params.setType(data.shareType);
        }
        if (data.image != null) {
            params.setResource(data.image);
        }
        if (data.extraData != null) {
            params.setExtraData(data.extraData);
        }
        // directShare sends the request through the executor directly; otherwise it goes through
        // ShareManager.share. data.callback defaults to null and is passed on as is.
        if (data.directShare) {
            ShareUtils.shareWithLoader(params, channel, data.callback);
        } else {
            ShareUtils.share(params, channel, data.callback);
        }
    }

    public interface ClickInterceptor {
        boolean intercept();
    }

}
