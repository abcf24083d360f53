/*
 * Base for the guest-profile list fragments. It reads the viewed user's id and token from the
 * fragment arguments, pads the bottom of the loading view and the list, and shows a placeholder
 * when the list is empty.
 */
package cn.callalin.android.voyager.lib.business.ucenter.guest

import android.view.View
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.util.DisplayUtils

abstract class GuestBaseFragment : VygPaginationFragment<VygBaseItemViewModel>() {

    /**
     * Read lazily, so arguments must be set before first use; missing arguments or keys give an
     * empty string.
     */
    protected val userId: String by lazy { arguments?.getString("key.profileUserId") ?: "" }
    protected val wxToken: String by lazy { arguments?.getString("key.profileWxToken") ?: "" }

    override fun initView(contentView: View) {
        super.initView(contentView)
        // Extra bottom space under the loading view and the list
        loadingView.setPadding(0, 0, 0, DisplayUtils.dpToPx(300f))
        recyclerView.setPadding(0, 0, 0, DisplayUtils.dpToPx(16f))
        // With clipping off, items scroll through the 16dp bottom padding instead of being cut at
        // it.
        recyclerView.clipToPadding = false
    }

    override fun showPlaceholderOnEmpty(): Boolean {
        return true
    }

    open fun shouldLoadOnStart(): Boolean {
        return true
    }
}
