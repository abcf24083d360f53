/*
 * Lists routes being merged into one track, labelling each with a letter pair for its start and
 * end. An add row follows while fewer than ten routes are shown. The route list is held by
 * reference, so the caller changes it and then calls insertRoutes. Reversing a route swaps its
 * pair in place, while removing one rebuilds every pair by position and redraws the whole list.
 */
package cn.callalin.android.voyager.lib.business.route.detail.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.widget.DigitFontTextView

/**
 * 合并轨迹的线路列表，每条线路用一对字母标注起点和终点，末尾为添加按钮
 */
class RouteTrackAdapter(
    routeList: ArrayList<VygRoute>,
    val reverseRoute: (route: VygRoute) -> Unit,
    val removeRoute: (route: VygRoute) -> Unit,
    val addRoute: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val routes = routeList
    private val addViewType = 1
    /**
     * Maps each route to its (start, end) labels; lookups use the route's equals and hashCode.
     */
    private val pairs = HashMap<VygRoute, Pair<String, String>>()

    init {
        buildPairs()
    }

    /**
     * Labels follow list position two letters at a time: index 0 gives A and B, index 1 gives C
     * and D. A reversed route gets its pair swapped, so index 1 reversed shows D then C.
     */
    private fun buildPairs() {
        routes.withIndex().forEach { (index, route) ->
            val startAscii = 64 + 1 + 2 * index
            val endAscii = startAscii + 1
            val start = startAscii.toChar().toString()
            val end = endAscii.toChar().toString()
            pairs[route] = if (route.reversed) Pair(end, start) else Pair(start, end)
        }
    }


    /**
     * 添加线路 已达到最大值 则不添加 做替换处理
     */
    fun insertRoutes(count: Int) {
        // At ten routes getItemCount stops counting the add row, so its removal is announced
        // before the insertions.
        if (routes.size == 10) {
            notifyItemRemoved(itemCount - 1)
        }
        // Assumes the last count entries of routes are the new ones. They always get
        // start-then-end order, whatever their reversed flag.
        for (index in routes.size - count until routes.size) {
            val startAscii = 64 + 2 * index + 1
            //ABCDEFGHIJKL
            val endAscii = startAscii + 1
            //每条线路由两个字母组成
            val start = startAscii.toChar().toString()
            val end = endAscii.toChar().toString()
            pairs[routes[index]] = Pair(start, end)
        }
        notifyItemRangeInserted(itemCount - count, count)
    }


    private var itemViewType = 0
    override fun getItemCount(): Int {
        // Caps the list at ten rows; below that, one extra row is the add button, so three routes
        // give four rows.
        return if (routes.size >= 10) 10 else routes.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        val size = routes.size
        return if (position >= 0 && size > position) itemViewType else addViewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        //show text like (A - B) == Point A -> B
        if (viewType == itemViewType) {
            holder = ItemViewHolder2(LayoutInflater.from(parent.context).inflate(R.layout.vyg__route_merge_track_item, parent, false))
        } else {
            holder = ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.vyg__route_merge_track_add, parent, false))
        }
        return holder
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder2) {
            val route = routes[holder.adapterPosition]
            val startTV = holder.itemView.findViewById<DigitFontTextView>(R.id.startTv)
            val endTv = holder.itemView.findViewById<DigitFontTextView>(R.id.endTv)

            startTV.text = pairs[route]?.first
            endTv.text = pairs[route]?.second
            val changeTV = holder.itemView.findViewById<TextView>(R.id.changeTv)
            changeTV.setOnClickListener {
                // The caller is told first, then the local pair is swapped and only this row is
                // redrawn, at the holder's position at tap time.
                reverseRoute(route)
                pairs[route]?.let { pair ->
                    pairs[route] = Pair(pair.second, pair.first)
                }
                notifyItemChanged(holder.adapterPosition)
            }
            holder.itemView.findViewById<ImageView>(R.id.closeIv).setOnClickListener {
                removeRoute(route)
                //为了防止点击关闭后标签缺失 统一顺序刷新
                buildPairs()
                notifyDataSetChanged()
            }
        } else {
            holder.itemView.findViewById<TextView>(R.id.addTv).setOnClickListener {
                addRoute()
            }

        }
    }
}
