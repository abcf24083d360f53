/*
 * Adapts the comment list for the dialog. There is no list header or pull-to-refresh. Instead, a
 * fixed commentCountTv shows the count and is rewritten whenever updateCommentCount runs. The
 * first load starts 200 ms after loadData and only if the fragment is still alive. newInstance
 * takes the bundle that the dialog passes in unchanged.
 */
package cn.callalin.android.voyager.lib.business.comment.list

import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.callalin.android.voyager.lib.R

internal class CommentListVideoFragment : CommentListFragment() {

    override fun initView(contentView: View) {
        super.initView(contentView)
        val commentCountTv = requireView().findViewById<TextView>(R.id.commentCountTv)
        commentCountTv.text = getString(R.string.vyg__comment_count_hint, commentCount)
    }

    override fun isPullRefreshEnabled(): Boolean {
        return false
    }

    override fun loadData() {
        // The delayed runnable checks again before loading, because the fragment can be destroyed
        // or detached within those 200 ms.
        runIfAliveDelayed(Runnable {
            if (!isDestroyedOrDetached) {
                startInitialLoad()
            }
        }, 200)
    }

    protected override fun getContentLayoutId(): Int {
        return R.layout.vyg__comment_list_video_fragment
    }

    /**
     * Returning null removes the parent's header, so headerView stays null and the parent's header
     * logic never runs.
     */
    override fun createHeaderView(): View? {
        return null
    }

    /**
     * The parent's header is replaced by commentCountTv, which is rewritten with the new count,
     * for example 4 after a delete from 5.
     */
    override fun updateCommentCount(count: Int) {
        if (!isDestroyedOrDetached) {
            commentCount = count
            val commentCountTv = requireView().findViewById<TextView>(R.id.commentCountTv)
            commentCountTv.text = getString(R.string.vyg__comment_count_hint, commentCount)
        }
    }

    companion object {

        fun newInstance(arguments: Bundle): CommentListVideoFragment {
            val fragment = CommentListVideoFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

}
