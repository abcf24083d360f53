/*
 * Its only behaviour is returning the vyg__message_comment_item layout id from getLayoutId; the
 * nullable parent ViewGroup goes unchanged to BaseViewHolder.
 */
package cn.callalin.android.voyager.lib.business.msg.item;

import android.view.ViewGroup;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class MessageCommentItemViewModel extends BaseViewHolder {

    public MessageCommentItemViewModel(@Nullable ViewGroup view) {
        super(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vyg__message_comment_item;
    }
}
