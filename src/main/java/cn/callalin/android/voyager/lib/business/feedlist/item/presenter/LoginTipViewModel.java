/*
 * Feed list row model for the login tip; it carries only the login-tip item type and an empty
 * FeedItem.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter;

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedBaseViewModel;
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem;

import kotlin.Metadata;

/**
 * 登陆提示viewModel
 */
@Metadata
public final class LoginTipViewModel extends FeedBaseViewModel {
    /**
     * The row has no content of its own, so the base gets a new empty FeedItem.
     */
    public LoginTipViewModel() {
        super(VygBaseItemViewModel.Type.LOGIN_TIP_ITEM, new FeedItem());
    }
}
