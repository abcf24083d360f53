/*
 * Edits a free-text remark and hands it back to the hosting activity. The starting text comes from
 * the "key.defaultDesc" argument, and a text watcher keeps a character counter in step with the
 * field. The toolbar's save button checks the trimmed text. Only when that text differs from the
 * starting one does it set RESULT_OK, with the new text under "key.returnRemark", before
 * finishing.
 */
package cn.callalin.android.voyager.lib.business.loc

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar
import cn.callalin.android.voyager.lib.util.ToastUtils

class RemarkFragment : SafeFragment() {

    /**
     * Read lazily, so the arguments are consulted on first use only; a missing argument gives an
     * empty string.
     */
    private val defaultDesc: String by lazy {
        arguments?.getString("key.defaultDesc") ?: ""
    }

    override fun getLayoutId(): Int {
        return R.layout.vyg__loc_edit_remark_fragment
    }

    override fun initViews(view: View?, bundle: Bundle?) {
        this.view!!.findViewById<CommonToolBar>(R.id.common_toolbar).setTitle("备注")
        this.view!!.findViewById<CommonToolBar>(R.id.common_toolbar).setLeftIconClickListener { finishActivity() }
        this.view!!.findViewById<CommonToolBar>(R.id.common_toolbar).setRightButton("保存") { submitRemark() }
        this.view!!.findViewById<EditText>(R.id.editRemarkTv).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable) {
                val text = editable.toString()
                if (TextUtils.isEmpty(text)) {
                    updateCount(0)
                } else {
                    updateCount(text.length)
                }
            }
        })
        // Prefilling happens after the watcher is attached, so setText also drives the counter.
        // The cursor is then moved to the end of the text.
        if (!TextUtils.isEmpty(defaultDesc)) {
            this.view!!.findViewById<EditText>(R.id.editRemarkTv).setText(defaultDesc)
            val length = this.view!!.findViewById<EditText>(R.id.editRemarkTv).text.length
            this.view!!.findViewById<EditText>(R.id.editRemarkTv).setSelection(length)
            updateCount(length)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateCount(i: Int) {
        // Only formats the label, e.g. 12 characters gives "12/500"; this method enforces no
        // limit.
        view!!.findViewById<TextView>(R.id.countTv).text = "$i/500"
    }

    private fun submitRemark() {
        val editText = view!!.findViewById<EditText>(R.id.editRemarkTv)
        val remark = editText.text.toString().trim()
        if (StringUtils.isEmpty(remark)) {
            ToastUtils.showToast("请填写备注")
        } else {
            // The trimmed text is compared with the untrimmed default, so a default of "abc " left
            // untouched counts as changed. An unchanged remark finishes the screen with no result
            // set.
            if (remark == defaultDesc) {
                finishActivity()
            } else {
                val intent = Intent()
                intent.putExtra("key.returnRemark", remark)
                activity?.setResult(Activity.RESULT_OK, intent)
                finishActivity()
            }
        }
    }
}
