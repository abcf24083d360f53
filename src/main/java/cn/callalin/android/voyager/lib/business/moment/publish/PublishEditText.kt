/*
 * An EditText that can hold one topic at its start, shown as a colored "#title#" prefix followed
 * by the user's body text. insertTopic writes the prefix and updateTopicRange finds it, storing
 * its bounds in topicStartPos and topicEndPos. Those bounds keep the cursor out of the prefix in
 * onSelectionChanged and the click listener, and they drive deletion in TopicTextWatcher and
 * stripping in contentText and clearTopicText. Deleting into the prefix removes the whole topic
 * and notifies publishEditTextListener.
 */
package cn.callalin.android.voyager.lib.business.moment.publish

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItem

class PublishEditText : AppCompatEditText {
    var topicItem: TopicItem? = null

    var publishEditTextListener: PublishCompleteListener? = null
    var topicColor: String = "#047EF8"
    /**
     * Inclusive bounds of the topic prefix, with -1 meaning no topic. For "#abc#hello" with title
     * "abc", start is 0 and end is 4, the closing '#', so the body begins at end + 1.
     */
    var topicStartPos: Int = -1
    var topicEndPos: Int = -1

    constructor(context: Context) : super(context) {
        setOnClickListener(clickListener)
        addTextChangedListener(topicWatcher)
        setFocusable(true)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setOnClickListener(clickListener)
        addTextChangedListener(topicWatcher)
        setFocusable(true)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        setOnClickListener(clickListener)
        addTextChangedListener(topicWatcher)
        setFocusable(true)
    }

    /**
     * The single-index form used by the click listener and clearTopicText. It does nothing on
     * empty text and moves an out-of-range index, such as topicEndPos + 1 past the end, to the
     * text length.
     */
    override fun setSelection(index: Int) {
        try {
            if (getText() == null || getText()!!.length == 0) {
                return
            }
            if (index < 0 || index > getText()!!.length) {
                super.setSelection(getText()!!.length)
            } else {
                super.setSelection(index)
            }
        } catch (e: Exception) {
        }
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        updateTopicRange()
        // keep the cursor out of the topic
        if (topicEndPos > 0 && selStart in topicStartPos..topicEndPos) {
            // Moving to topicEndPos + 1, capped at the length, puts the start outside the range,
            // so the nested onSelectionChanged that this call triggers leaves it alone. For
            // "#abc#" it lands at 5.
            val start = minOf(topicEndPos + 1, getText()?.length ?: 0)
            setSelection(start, maxOf(selEnd, start))
        }
    }

    // finds the position of the "#title#" topic inside the text
    private fun updateTopicRange() {
        // The range is set from the first '#' in the text, using the title length to place the
        // closing '#', and only while the text still contains the title. A start that is already
        // set is kept, because the loop only assigns it while topicStartPos is -1.
        val topicText: String = getText().toString()
        if (topicItem == null) {
            topicStartPos = -1
            topicEndPos = -1
        } else {
            if (topicText.contains(topicItem?.title.orEmpty())) {
                topicText.forEachIndexed { index, c ->
                    if (c == '#' && topicStartPos == -1) {
                        topicStartPos = index
                        topicItem?.let {
                            topicEndPos = topicStartPos + it.title.orEmpty().length + 1
                            return@forEachIndexed
                        }
                    }
                }
            } else {
                topicStartPos = -1
                topicEndPos = -1
            }
        }
    }

    fun clearTopicText(moveCursor: Boolean) {
        val content = getText().toString()
        if (content.isNotEmpty()) {
            updateTopicRange()
            if (topicStartPos >= 0 && topicEndPos > 0
                    && topicEndPos > topicStartPos && content.length >= topicEndPos) {
                // Keeps everything after the closing '#'; for "#abc#hello" this is "hello".
                val noTopicText = content.substring(minOf(topicEndPos + 1, content.length))
                // Detaching the watcher stops setText from reaching beforeTextChanged, which would
                // otherwise call back into this method.
                removeTextChangedListener(topicWatcher)
                setText(noTopicText)
                addTextChangedListener(topicWatcher)
                topicStartPos = -1
                topicEndPos = -1
            }
        }
        if (moveCursor) {
            setSelection(getText()?.length ?: 0)
        }
    }

    fun insertTopic(topic: TopicItem?) {
        // Removes any earlier prefix first, so the text read next holds only the body that the new
        // topic is placed in front of.
        clearTopicText(moveCursor = true)
        topicItem = topic
        val noTopicText = getText().toString()
        // The title is HTML-escaped, so characters such as '<' or '&' stay literal when parsed by
        // Html.fromHtml. The body is appended as plain text.
        val textHtml = "<font color='$topicColor'>#${TextUtils.htmlEncode(topic?.title.toString())}#</font>"
        setText(TextUtils.concat(Html.fromHtml(textHtml), noTopicText))
        setSelection(getText()?.length ?: 0)
        updateTopicRange()
    }

    /**
     * The body text without the topic prefix. It returns the whole text when no range is found and
     * an empty string when nothing follows the closing '#'.
     */
    val contentText: String get() {
        updateTopicRange()
        if (topicStartPos < 0 || topicEndPos <= 0 || topicEndPos <= topicStartPos) {
            return getText().toString()
        } else {
            val content = getText().toString()
            return if (content.length > topicEndPos) {
                content.substring(topicEndPos + 1)
            } else {
                ""
            }
        }
    }

    private var topicWatcher: TopicTextWatcher = TopicTextWatcher()

    inner class TopicTextWatcher : TextWatcher {

        override fun onTextChanged(sequence: CharSequence?, startTextIndex: Int, addTextCount: Int, beforeTextCount: Int) {
            LogUtils.debug("PublishEditText", "onTextChanged, $sequence,$startTextIndex,$beforeTextCount")
        }

        override fun beforeTextChanged(sequence: CharSequence?, startTextIndex: Int, deleteTextCount: Int, addTextCount: Int) {
            // Per TextWatcher, the third and fourth arguments are the number of characters being
            // replaced and the length of the new text, so zero added means a pure deletion.
            if (addTextCount == 0) {
                LogUtils.debug("PublishEditText", "你删除了" + deleteTextCount + "个字符")
                // A deletion starting at or before the closing '#' removes the whole topic. With
                // no topic, topicEndPos is -1 and no index passes this test. Backspacing the '#'
                // at index 4 of "#abc#hello" clears the topic.
                if (startTextIndex <= topicEndPos) {
                    removeTextChangedListener(this)
                    clearTopicText(moveCursor = true)
                    publishEditTextListener?.onTopicDeleted()
                    addTextChangedListener(this)
                }
            }
            LogUtils.debug("PublishEditText", "beforeTextChanged, $sequence,$startTextIndex,$deleteTextCount,$addTextCount")
        }

        override fun afterTextChanged(editable: Editable?) {
            LogUtils.debug("PublishEditText", "onTextChanged, $editable")
        }
    }

    private var clickListener: View.OnClickListener = TopicClickListener(this)

    private class TopicClickListener(private val editText: PublishEditText) : OnClickListener {
        override fun onClick(v: View?) {
            val selectPos = editText.selectionStart
            // Requires a range at least two characters wide before moving a caret that sits inside
            // it to just after the closing '#'.
            if (editText.topicStartPos >= 0 && editText.topicEndPos - 1 >= editText.topicStartPos) {
                if (editText.topicStartPos <= selectPos && editText.topicEndPos >= selectPos) {
                    editText.setSelection(editText.topicEndPos + 1)
                }
            }
        }
    }
}
