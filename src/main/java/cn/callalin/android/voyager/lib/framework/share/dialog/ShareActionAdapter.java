/*
 * Horizontal list adapter for the extra share actions in ShareDialog, showing one fixed-width
 * label per ActionType in ShareData2.actions. A click runs the copy-link flow when the action is
 * copy, then notifies the ShareActionListener, then dismisses the dialog. Copying asks the share
 * executor for a webpage request for the page. When that succeeds, it puts the resulting URL on
 * the clipboard.
 */
package cn.callalin.android.voyager.lib.framework.share.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.share.refactor.ShareChannel;
import cn.callalin.android.share.refactor.ShareManager;
import cn.callalin.android.share.refactor.ShareType;
import cn.callalin.android.share.refactor.listener.ShareCallback;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.framework.share.ActionType;
import cn.callalin.android.voyager.lib.util.DisplayUtils;
import cn.callalin.android.voyager.lib.util.ToastUtils;

import com.alibaba.fastjson.JSON;

public class ShareActionAdapter extends RecyclerView.Adapter<ShareActionAdapter.ActionViewHolder> {

    private final int itemWidth;
    private final ShareData2 data;
    private final ShareDialog dialog;
    private final ShareActionListener actionListener;

    public ShareActionAdapter(ShareData2 data, ShareDialog dialog, ShareActionListener actionListener) {
        this.data = data;
        this.dialog = dialog;
        this.actionListener = actionListener;
        // Five items fit across the screen after 12dp side margins. Example: a 1080px screen at 3x
        // density gives (1080 - 72) / 5 = 201px per item.
        itemWidth = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(12) * 2) / 5;
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vyg__share_extra_item, parent, false);
        // Inflating against the parent without attaching normally yields params; the null fallback
        // covers the other case, and the width is forced either way.
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.width = itemWidth;
        itemView.setLayoutParams(params);
        return new ActionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ActionViewHolder holder, int position) {
        // actions is assumed non-null; ShareDialog creates this adapter only for a non-empty list.
        final ActionType actionType = data.actions.get(position);
        holder.label.setText(actionType.name);
        holder.label.setCompoundDrawablesWithIntrinsicBounds(0, actionType.iconRes, 0, 0);
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The copy flow is asynchronous, so the dialog is dismissed before the link
                // arrives; the listener is still told about copy.
                if (actionType == ActionType.copy)
                    copyShareLink();
                if (actionListener != null) {
                    actionListener.onActionClick(actionType, data);
                }
                dialog.dismiss();
            }
        });
    }

    private void copyShareLink() {
        ToastUtils.showToast("正在获取链接...");
        // This builds the same webpage request as ShareDialog.share, with extras encoded as
        // fastjson JSON, but only the URL of the successful result is read.
        ShareManager.Params params = new ShareManager.Params(data.pageId);
        params.setType(ShareType.SHARE_WEBPAGE);
        if (CollectionUtils.isNotEmpty(data.extraParams)) {
            params.setExtraJson(JSON.toJSONString(data.extraParams));
        }
        params.setChannel(ShareChannel.QQ);
        ShareManager.getInstance().getExecutor().execute(params, new ShareCallback() {
            @Override
            public void onSuccess(ShareManager.Params params) {
                final String url = params.getUrl();
                // Clipboard and toast work is posted to the main thread rather than run inside
                // the share callback.
                cn.callalin.android.core.utils.ToastUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        ClipboardManager manager = (ClipboardManager) CallalinConfig.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("shareUrl", url);
                        manager.setPrimaryClip(clipData);
                        ToastUtils.showToast("复制链接成功");
                    }
                });
            }

            @Override
            public void onError(ShareManager.Params params, Throwable throwable) {
                ToastUtils.showToast("获取链接失败啦!");
            }
        });
    }

    @Override
    public int getItemCount() {
        // This is the same list that onBindViewHolder indexes, so changes to it must be reported
        // to the adapter.
        return data.actions.size();
    }

    /**
     * The item layout's root is itself the TextView, so the whole view is cast; the icon is its
     * top compound drawable.
     */
    static class ActionViewHolder extends RecyclerView.ViewHolder {

        TextView label;

        public ActionViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView;
        }
    }
}
