/*
 * Notice counterpart of the comment item holder: getLayoutId returns vyg__message_notice_item, and
 * the constructor forwards its possibly null ViewGroup to BaseViewHolder.
 */
package cn.callalin.android.voyager.lib.business.msg.item;

import android.view.ViewGroup;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class MessageNoticeItemViewModel extends BaseViewHolder {

    public MessageNoticeItemViewModel(@Nullable ViewGroup view) {
        super(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vyg__message_notice_item;
    }
}
