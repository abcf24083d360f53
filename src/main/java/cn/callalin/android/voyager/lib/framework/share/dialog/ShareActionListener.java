/*
 * Receives each extra action click with the dialog's share data, before the dialog dismisses.
 */
package cn.callalin.android.voyager.lib.framework.share.dialog;

import cn.callalin.android.voyager.lib.framework.share.ActionType;

public interface ShareActionListener {

    void onActionClick(ActionType action, ShareData2 data);

}
