/*
 * Shows a comment list as a dialog by hosting a CommentListVideoFragment as a child fragment and
 * handing it this dialog's own arguments bundle. newInstance writes the three keys that
 * CommentListFragment.onCreate reads. The dialog closes on a tap on the close icon or the outer
 * area, or when a pull-down drag is released. onStart keeps the dim flag but sets the dim to zero.
 * show does nothing when a fragment with the same tag is already present.
 */
package cn.callalin.android.voyager.lib.business.comment.list

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.framework.widget.PullDownDismissFrameLayout

internal class CommentListDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.vyg__fragment_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.vyg__comment_list_dialog, container, false)
        setupPullDownLayout(rootView)
        // 点击关闭按钮或空白区域关闭
        rootView.findViewById<View>(R.id.closeIv).setOnClickListener { dismiss() }
        rootView.findViewById<View>(R.id.outerView).setOnClickListener { dismiss() }
        // The child gets the same arguments bundle, so entity id, type and count reach
        // CommentListFragment. arguments!! throws if the dialog was built without newInstance.
        childFragmentManager.beginTransaction()
                .replace(R.id.container, CommentListVideoFragment.newInstance(arguments!!))
                .commit()
        return rootView
    }

    override fun onStart() {
        super.onStart()
        val window = dialog.window
        val params = window!!.attributes
        // A dim amount of 0 with FLAG_DIM_BEHIND set keeps the dim flag but leaves the content
        // behind at full brightness. This runs in onStart because the dialog's window exists by
        // then.
        params.dimAmount = 0f
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        window.attributes = params
    }

    private fun setupPullDownLayout(rootView: View) {
        val pullDownDismissLayout = rootView.findViewById<PullDownDismissFrameLayout>(R.id.pullDownDismissLayout)
        // Pull-up closing and the background colour are off. Of the drag callbacks, only
        // onDragRelease acts, and it dismisses.
        pullDownDismissLayout.setPullUpCloseEnable(false)
        pullDownDismissLayout.setShowBackgroundColor(false)
        pullDownDismissLayout.setDragListener(object : PullDownDismissFrameLayout.DragListener {
            override fun onDragStart() {

            }

            override fun onDragMove(distance: Int) {

            }

            override fun onDragRelease() {
                dismiss()
            }

            override fun onDismiss() {

            }
        })
    }

    override fun show(manager: FragmentManager, tag: String) {
        // Showing is skipped when the tag is already in the manager, so repeated calls open one
        // dialog. Any exception from super.show is logged and swallowed.
        if (manager.findFragmentByTag(tag) == null) {
            try {
                super.show(manager, tag)
            } catch (e: Exception) {
                LogUtils.error("CommentListDialogFragment", e.message)
            }

        }
    }

    companion object {

        fun newInstance(entityId: Long, entityType: Int, entityCount: Int): CommentListDialogFragment {
            val bundle = Bundle()
            bundle.putLong("key_entity_id", entityId)
            bundle.putInt("key_entity_type", entityType)
            bundle.putInt("key_entity_count", entityCount)
            val fragment = CommentListDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
