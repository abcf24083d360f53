/*
 * A list that lets its parent intercept touches only while the list is at its top, so a parent
 * that handles pull-down, such as a drag-to-dismiss layout, can take over from there. Anywhere
 * else it asks the parent not to intercept, so the list scrolls itself. Lifting the finger or
 * cancelling clears the request.
 */
package cn.callalin.android.voyager.lib.framework.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.callalin.android.ui.widget.xrecyclerview.XRecyclerView;

public class PullDownRecyclerView extends XRecyclerView {
    public PullDownRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //如果是RecyclerView位于top时，不阻止父控件拦截事件，让父控件进行关闭动画
        boolean isAtTop = isAtTop();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //不在top时，阻止父控件拦截此事件
                if (!isAtTop) {
                    requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //在top时允许父控件拦截，以便父控件拿到收起窗口的事件
                requestDisallowInterceptTouchEvent(!isAtTop);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing on release lets the next gesture start with the parent free to
                // intercept.
                requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 判断RecyclerView是否在顶部
     *
     * @return true在顶部，false不在顶部
     */
    private boolean isAtTop() {
        // Only a LinearLayoutManager or a subclass can report the top. With any other manager, or
        // none, this returns false and the parent is kept from intercepting.
        RecyclerView.LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            int firstVisibleItemPosition = llm.findFirstCompletelyVisibleItemPosition();
            // The item at position 0 must be fully visible. A partly shown first item, or an empty
            // list where NO_POSITION (-1) is returned, counts as not at the top.
            if (firstVisibleItemPosition == 0) {
                return true;
            }
        }
        return false;
    }

}
