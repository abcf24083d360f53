/*
 * Shows a full-screen guide built from a PermissionGuideModel and reports the user's choice to a
 * GuideListener. show is the entry point: it stores the model and listener on a new instance
 * before showing it, and onCreate closes any instance created without a model. bindViews fills the
 * title, description, button text and item list, where PermissionItemAdapter pairs each
 * PermissionItemModel with a PermissionGuideItemView and a PermissionGuidePresenter. The bottom
 * button reports true, while the close button and cancelling report false; onDismiss then drops
 * the listener.
 */
package cn.callalin.android.core.permission.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.callalin.android.account.common.AuthUtils
import cn.callalin.android.core.permission.callback.GuideListener
import cn.callalin.android.core.permission.model.PermissionGuideModel
import cn.callalin.android.core.permission.mvp.PermissionGuideItemView
import cn.callalin.android.core.permission.mvp.PermissionGuidePresenter
import cn.callalin.android.core.permission.mvp.PermissionItemModel
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.framework.core.R
import cn.callalin.android.ui.framework.adapter.recycler.BaseItemAdapter
import cn.callalin.android.ui.framework.mvp.BasePresenter2
import cn.callalin.android.ui.framework.mvp.ViewProvider

/**
 * 权限引导弹窗
 */
class PermissionGuideDialog : SafeDialogFragment() {

    /**
     * Set only by show and never saved to a Bundle, so both are null after the system re-creates
     * the dialog.
     */
    private var listener: GuideListener? = null
    private var guideModel: PermissionGuideModel? = null

    /**
     * Every row uses the same view and presenter pair whatever the viewType.
     */
    class PermissionItemAdapter : BaseItemAdapter<PermissionItemModel>() {
        override fun createView(parent: ViewGroup?, viewType: Int): ViewProvider {
            return PermissionGuideItemView.newInstance(parent)
        }

        override fun createPresenter(viewProvider: ViewProvider?, viewType: Int): BasePresenter2<*, *> {
            return PermissionGuidePresenter(viewProvider as PermissionGuideItemView)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system (rotation, process restore) without the model and listener it
        // was shown with: it closes instead of showing an empty guide.
        if (guideModel == null) {
            // Turning off showsDialog before dismiss keeps the fragment from building a dialog
            // window for an instance that is being removed.
            showsDialog = false
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.core__permission_guide, container)
        bindViews(rootView)
        return rootView
    }

    private fun bindViews(rootView: View) {
        val tvTitle = rootView.findViewById<TextView>(R.id.permission_title)
        val tvDesc = rootView.findViewById<TextView>(R.id.permission_desc)
        val tvBottomDesc = rootView.findViewById<TextView>(R.id.permission_btn)
        val close = rootView.findViewById<View>(R.id.permission_close)
        val userAgreementTextView = rootView.findViewById<TextView>(R.id.tv_user_agreement)
        val privacyAgreementTextView = rootView.findViewById<TextView>(R.id.tv_privacy_agreement)
        val recycleView = rootView.findViewById<RecyclerView>(R.id.permission_recyclerview)
        recycleView.layoutManager = LinearLayoutManager(activity)

        guideModel?.let {
            tvTitle.text = guideModel?.title
            tvBottomDesc.text = guideModel?.bottomDesc
            // A null or empty description hides its view; otherwise the text is set and visibility
            // is left as the layout defines it.
            if (StringUtils.isEmpty(guideModel?.desc)) {
                tvDesc.visibility = View.GONE
            } else {
                tvDesc.text = guideModel?.desc
            }
            // The close control keeps the layout's visibility unless isShowClose is true.
            if (guideModel?.isShowClose == true) {
                close.visibility = View.VISIBLE
            }
            // With a null or empty list no adapter is attached and the list shows nothing.
            if (CollectionUtils.isNotEmpty(guideModel?.list)) {
                val adapter = PermissionItemAdapter()
                adapter.setData(guideModel?.list)
                recycleView.adapter = adapter
            }
        }

        userAgreementTextView.setOnClickListener { AuthUtils.openUserAgreement(context) }

        privacyAgreementTextView.setOnClickListener { AuthUtils.openPrivacyAgreement(context) }

        close.setOnClickListener {
            // dismiss does not pass through onCancel, so the close and bottom buttons each report
            // exactly once.
            listener?.onGuideResult(false)
            dismiss()
        }

        tvBottomDesc.setOnClickListener {
            listener?.onGuideResult(true)
            dismiss()
        }

    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Cleared after every dismissal so no later callback reaches the listener of a finished
        // guide.
        listener = null
    }

    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        // Cancelling the dialog, for example with the back key, is reported as a refusal, the same
        // as the close button.
        listener?.onGuideResult(false)
    }

    companion object {
        @JvmStatic
        fun show(manager: FragmentManager, guideModel: PermissionGuideModel, listener: GuideListener) {
            val dialog = PermissionGuideDialog()
            dialog.listener = listener
            dialog.guideModel = guideModel
            // The style has to be set before show, since the dialog is created from it when the
            // fragment builds its window.
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.core__full_screen_dialog)
            dialog.show(manager, null)
        }
    }
}
