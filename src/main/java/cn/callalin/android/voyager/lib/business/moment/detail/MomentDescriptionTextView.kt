/*
 * Shows a moment's text with an optional leading topic tag that is tinted and clickable, and hides
 * itself when there is nothing to show. bindMoment builds the spanned text and, when a topic
 * exists, installs the shared TopicLinkMovementMethod. That method finds the ClickableSpan under a
 * touch, selects it on press and fires it on release, and TopicClickSpan then opens the topic's
 * detail screen. The view and the movement method share the linkClicked flag: onTouchEvent clears
 * it, the movement method sets it when a link is hit, and performClick then skips the view's
 * normal click handling.
 */
package cn.callalin.android.voyager.lib.business.moment.detail

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.AppCompatTextView
import android.text.Selection
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.method.Touch
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import cn.callalin.android.voyager.lib.business.moment.model.Moment
import cn.callalin.android.voyager.lib.business.topic.detail.TopicDetailFragment

class MomentDescriptionTextView : AppCompatTextView {
    /**
     * Set by TopicLinkMovementMethod when a touch lands on a link and read by performClick.
     */
    private var linkClicked = false
    private var linkColor = "#047EF8"
    var moment: Moment? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, i: Int) : super(context, attrs, i)

    fun bindMoment(moment: Moment?) {
        this.moment = moment
        if (moment != null) {
            // Hidden when there is neither a topic nor description text, so in the no-topic branch
            // below the description is non-empty.
            if (moment.topic == null && moment.description.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                val spannableStringBuilder = SpannableStringBuilder()
                val topic = moment.topic
                if (topic != null) {
                    val clickSpan = TopicClickSpan(moment, spannableStringBuilder, this)
                    val colorSpan = ForegroundColorSpan(Color.parseColor(linkColor))
                    val text = "#${topic.title}#${moment.description ?: ""}"
                    spannableStringBuilder.append(text)
                    // The range covers the title plus both '#' marks: for title "cat" the text
                    // starts "#cat#", so the span runs from 0 to 3 + 2 = 5 and leaves the
                    // description unstyled.
                    spannableStringBuilder.setSpan(clickSpan, 0, topic.title.length + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableStringBuilder.setSpan(colorSpan, 0, topic.title.length + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // Needed so touches reach the spans; the same instance is shared by every view
                    // that uses it.
                    setMovementMethod(TopicLinkMovementMethod.instance)
                } else {
                    spannableStringBuilder.append(moment.description.toString())
                }
                text = spannableStringBuilder
            }
        } else {
            visibility = View.GONE
        }
    }


    override fun performClick(): Boolean {
        return if (linkClicked) {
            true
        } else {
            super.performClick()
        }
    }

    /**
     * Clears the flag before each event is dispatched, so a link hit in an earlier gesture does
     * not suppress later clicks.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        linkClicked = false
        return super.onTouchEvent(event)
    }

    class TopicClickSpan(
        private val moment: Moment,
        private val builder: SpannableStringBuilder,
        private val view: MomentDescriptionTextView
    ) : ClickableSpan() {
        /**
         * Opens the topic's detail screen by id, and does nothing if the moment has no topic at
         * click time.
         */
        override fun onClick(widget: View?) {
            moment.topic?.run {
                TopicDetailFragment.start(topicId)
            }
        }

        /**
         * Uses the paint's own link color and turns off the underline, so the tag is drawn without
         * an underline.
         */
        override fun updateDrawState(ds: TextPaint?) {
            ds?.let {
                it.color = it.linkColor;
                it.isUnderlineText = false
            }
        }
    }

    class TopicLinkMovementMethod : LinkMovementMethod() {
        override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN -> {
                    // Converts the touch point into layout coordinates by removing padding and
                    // adding scroll, so the offset lookup matches the drawn text.
                    var x: Int = event.x.toInt()
                    var y: Int = event.y.toInt()

                    x -= widget.totalPaddingLeft
                    y -= widget.totalPaddingTop

                    x += widget.scrollX
                    y += widget.scrollY

                    val layout = widget.layout
                    val line = layout.getLineForVertical(y)
                    val off = layout.getOffsetForHorizontal(line, x.toFloat())

                    // A zero-width query returns every ClickableSpan covering that character
                    // offset; only the first one is used.
                    val link = buffer.getSpans(off, off, ClickableSpan::class.java)

                    if (link.isNotEmpty()) {
                        if (event.action == MotionEvent.ACTION_UP) {
                            link[0].onClick(widget)
                        } else if (event.action == MotionEvent.ACTION_DOWN) {
                            // On press the link text is selected as visual feedback, and on
                            // release the link fires.
                            Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]))
                        }
                        // Keeps the view's own click handling from firing after a link was touched
                        if (widget is MomentDescriptionTextView) {
                            widget.linkClicked = true
                        }
                        return true
                    } else {
                        Selection.removeSelection(buffer)
                        super.onTouchEvent(widget, buffer, event)
                        return false
                    }
                }
            }
            // Other actions, such as move or cancel, fall through to plain touch scrolling.
            return Touch.onTouchEvent(widget, buffer, event)
        }

        companion object {
            private var sInstance: TopicLinkMovementMethod? = null

            /**
             * Created on first access and reused after that.
             */
            val instance: TopicLinkMovementMethod
                get() {
                    if (sInstance == null) {
                        sInstance = TopicLinkMovementMethod()
                    }
                    return sInstance!!
                }
        }
    }

}
