/*
 * Runs the search box in one of two modes, chosen by the key_auto_search argument. In auto mode,
 * the default, every edit schedules a search 500 ms later. In manual mode a back button appears,
 * and the cancel label becomes "搜索" once there is text, so a search runs only from that button,
 * the keyboard search action or setKeywordText. Every edit, including programmatic setText calls,
 * flows through afterTextChanged to onInputChanged. The shared keyword field records the last
 * scheduled term, and delayed runnables compare against it to drop stale searches. The host
 * activity must implement SearchActionListener.
 */
package cn.callalin.android.voyager.lib.business.search.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment
import cn.callalin.android.voyager.lib.business.search.SearchActionListener
import cn.callalin.android.voyager.lib.util.InputMethodUtils
import kotlinx.android.synthetic.main.vyg__search_head_fragment.*

/**
 * 搜索框
 */
class SearchInputFragment : SafeFragment(), TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

    private var searchListener: SearchActionListener? = null
    // The last term scheduled for search. resetKeyword sets it to "" when the field is emptied,
    // and pending runnables compare their captured term against it.
    private var keyword: String? = null

    private var autoSearch = true


    // setText triggers onInputChanged, and in auto mode that already schedules the search. The
    // explicit call is therefore needed only in manual mode.
    fun setKeywordText(kw: String) {
        searchEt.setText(kw)
        searchEt.setSelection(kw.length)
        if (!autoSearch && StringUtils.isNotEmpty(kw)) {
            scheduleSearch(kw)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.vyg__search_head_fragment
    }

    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        // Arguments are optional, and absent keys leave these null.
        val keyword = if (arguments == null) null else arguments!!.getString("key_keyword")
        val hint = if (arguments == null) null else arguments!!.getString("key_search_hint")

        if (arguments != null && arguments!!.containsKey("key_auto_search")) {
            autoSearch = arguments!!.getBoolean("key_auto_search", true)
        }

        // Unchecked cast, so the host activity must implement SearchActionListener or this throws.
        searchListener = activity as SearchActionListener
        // Only in manual mode is the back icon made visible and its container given a click
        // handler.
        if (!autoSearch) {
            val backIv = requireView().findViewById<ImageView>(R.id.backIv)
            backIv.visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.backLayout).setOnClickListener(this)
        }

        requireView().findViewById<ImageView>(R.id.clearIv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.cancelTv).setOnClickListener(this)
        // The watcher is registered before the preset keyword is written below, so the initial
        // keyword goes through onInputChanged and, in auto mode, starts a search at once.
        requireView().findViewById<EditText>(R.id.searchEt).addTextChangedListener(this)
        requireView().findViewById<EditText>(R.id.searchEt).setOnEditorActionListener(this)

        if (!TextUtils.isEmpty(keyword)) {
            requireView().findViewById<EditText>(R.id.searchEt).setText(keyword)
            requireView().findViewById<EditText>(R.id.searchEt).setSelection(keyword!!.length)
        }
        if (StringUtils.isNotEmpty(hint)) {
            requireView().findViewById<EditText>(R.id.searchEt).hint = hint
        }
        updateCancelText()

    }

    // The label works as a search button only in manual mode with non-empty text. onClick tests
    // the same condition, so the label and the action agree.
    private fun updateCancelText() {
        val text = requireView().findViewById<EditText>(R.id.searchEt).text.toString()
        if (StringUtils.isNotEmpty(text) && !autoSearch) {
            requireView().findViewById<TextView>(R.id.cancelTv).text = "搜索"
        } else {
            requireView().findViewById<TextView>(R.id.cancelTv).text = "取消"
        }
    }

    // Empty text resets state and notifies onClear. Non-empty text shows the clear icon and then
    // either schedules a search or only refreshes the label.
    private fun onInputChanged() {
        val kw = requireView().findViewById<EditText>(R.id.searchEt).text.toString()
        if (StringUtils.isEmpty(kw)) {
            resetKeyword()
            searchListener?.onClear()
        } else {
            requireView().findViewById<ImageView>(R.id.clearIv).visibility = View.VISIBLE
            if (autoSearch) {
                scheduleSearch(kw)
            } else {
                updateCancelText()
            }
        }
    }

    // Auto mode skips a term equal to the last scheduled one. Manual mode always schedules, so
    // pressing search twice searches twice.
    private fun scheduleSearch(kw: String) {
        if (keyword != kw || !autoSearch) {
            keyword = kw
            val runnable = object : KeywordRunnable() {
                override fun run() {
                    // 仅当关键字未被后续输入改变时才触发搜索
                    if (!isDestroyedOrDetached && this.keyword == this@SearchInputFragment.keyword) {
                        searchListener?.onKeywordChanged(this@SearchInputFragment.keyword!!)
                    }
                }
            }
            runnable.keyword = keyword
            // Manual searches run with no delay. Auto mode waits so that fast typing collapses
            // into one search.
            var delay: Long = 0
            if (autoSearch) {
                delay = 500L // 如果是输入框输入，启动延迟
            }
            runIfAliveDelayed(runnable, delay)
        }
    }

    // Clearing goes through setText, so onInputChanged resets state and calls onClear. The check
    // avoids that when the field is already empty. The clear icon handler then calls onClear
    // again.
    fun clearInput() {
        val kw = requireView().findViewById<EditText>(R.id.searchEt).text.toString()
        if (!StringUtils.isEmpty(kw)) {
            requireView().findViewById<EditText>(R.id.searchEt).setText("")
        }
    }

    private fun resetKeyword() {
        keyword = ""
        updateCancelText()
        requireView().findViewById<ImageView>(R.id.clearIv).visibility = View.GONE
    }

    // Each click is matched by identity against views looked up again on every call.
    override fun onClick(view: View?) {

        if (view === requireView().findViewById<ImageView>(R.id.clearIv)) {
            clearInput()
            searchListener?.onClear()
        } else if (view === requireView().findViewById<TextView>(R.id.cancelTv)) {
            // search
            val text = requireView().findViewById<EditText>(R.id.searchEt).text.toString()
            if (StringUtils.isNotEmpty(text) && !autoSearch) {
                scheduleSearch(text)
            } else {
                //cancel
                InputMethodUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.searchEt))
                finishActivity()
            }
        } else if (view === requireView().findViewById<FrameLayout>(R.id.backLayout)) {
            //cancel
            InputMethodUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.searchEt))
            finishActivity()
        }
    }

    // Only the search action is consumed. It returns true even when the field is empty and nothing
    // is searched.
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // 点击搜索按钮
            val kw = requireView().findViewById<EditText>(R.id.searchEt).text.toString()
            if (StringUtils.isNotEmpty(kw)) {
                scheduleSearch(kw)
            }
            return true
        }
        return false
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        onInputChanged()
    }

    override fun getStatName(): String {
        return "搜索框"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Holds the term captured when the search was scheduled, so run can tell whether newer input
    // has replaced it.
    private abstract class KeywordRunnable : Runnable {
        var keyword: String? = null
    }

}
