/*
 * Backs a RecyclerView of material segments in which one row is selected, tracked by
 * selectedIndex. setSegments replaces the list. Both findNextEmptySegment and row clicks change
 * the selection through setSelectedIndex, which redraws the old and new rows and reports the
 * choice through onSegmentClick. onBindViewHolder draws the selection marker, an empty overlay
 * when the segment has no media path, a rounded cover, a label counted from 1, the duration after
 * speed is applied, and a speed badge.
 */
package cn.callalin.android.voyager.lib.business.video.material

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.video.template.MaterialSegment
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.formatFixedDecimals
import cn.callalin.android.voyager.lib.util.formatTwoDecimals

class MaterialSegmentAdapter(private val onSegmentClick: (segment: MaterialSegment, position: Int) -> Unit) :
    RecyclerView.Adapter<MaterialSegmentViewHolder>() {
    /**
     * Index of the highlighted row. It starts at 0 and is not reset when setSegments replaces the
     * list.
     */
    private var selectedIndex = 0
    /**
     * The adapter owns this list; setSegments copies the caller's elements into it rather than
     * keeping the caller's list.
     */
    private val segments = arrayListOf<MaterialSegment>()

    /**
     * A null list is ignored and the current rows stay. Any non-null list, even an empty one,
     * replaces them and redraws every row.
     */
    fun setSegments(segments: List<MaterialSegment>?) {
        if (segments != null) {
            this.segments.clear()
            this.segments.addAll(segments)
            notifyDataSetChanged()
        }
    }

    /**
     * Selects the first segment without media after [current], wrapping around to the start,
     * and returns its index, or -1 if every segment already has media.
     */
    fun findNextEmptySegment(current: Int): Int {
        // Example with four segments where only index 0 lacks media and current = 2: next = 3, the
        // first scan checks only index 3 and finds media, so the wrap-around scan over 0..2
        // returns 0. The wrap scan also covers current itself.
        val next = current + 1
        val position = when {
            // Scan from next to the end first, then wrap to 0 until next - 1. When next is
            // past the last index, the whole list is scanned from 0 instead.
            next <= segments.lastIndex -> segments.foldIndexed(-1) { index: Int, acc: Int, trimSegment: MaterialSegment ->
                when {
                    // The fold keeps the first match: once acc holds an index, it is carried
                    // unchanged through the rest of the list.
                    acc == -1 && index in next until segments.size && trimSegment.mediaDataItem == null -> index
                    acc != -1 -> acc
                    else -> -1
                }
            }
                .let { result ->
                    if (result != -1) result
                    else {
                        segments.foldIndexed(-1) { index: Int, acc: Int, trimSegment: MaterialSegment ->
                            when {
                                acc == -1 && index in 0..(next - 1) && trimSegment.mediaDataItem == null -> index
                                acc != -1 -> acc
                                else -> -1
                            }
                        }
                    }
                }
            else -> segments.foldIndexed(-1) { index: Int, acc: Int, trimSegment: MaterialSegment ->
                when {
                    // Reached when current is the last index or beyond, e.g. current = 3 with four
                    // segments, so every index from 0 is a candidate.
                    acc == -1 && trimSegment.mediaDataItem == null -> index
                    acc != -1 -> acc
                    else -> -1
                }
            }
        }
        // With no empty segment the selection stays where it is, but row current is still redrawn.
        // The setSelectedIndex(-1) call below then returns without a change or a callback.
        if (position == -1) {
            notifyItemChanged(current)
        }
        setSelectedIndex(position)
        return position
    }

    private fun setSelectedIndex(index: Int) {
        // Out-of-range indexes, including -1 from findNextEmptySegment, are ignored, as is
        // re-selecting the current row, so onSegmentClick fires only on a real change.
        if (index < 0 || index > segments.lastIndex || index == selectedIndex) {
            return
        }
        val oldIndex = selectedIndex
        selectedIndex = index
        // Both rows are rebound, so the old marker hides and the new one shows.
        notifyItemChanged(oldIndex)
        notifyItemChanged(selectedIndex)
        onSegmentClick(segments[index], index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaterialSegmentViewHolder {
        return MaterialSegmentViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.vyg__segment_item, parent, false))
    }

    override fun getItemCount() = segments.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MaterialSegmentViewHolder, position: Int) {
        val curPosition = holder.adapterPosition
        val segment = segments[curPosition]
        holder.itemView.findViewById<View>(R.id.selectedView).visibility =
            if (selectedIndex == curPosition) View.VISIBLE else View.GONE
        // The overlay shows when the path is null or empty, so an item with no path still looks
        // empty here, while findNextEmptySegment only checks whether mediaDataItem is null.
        holder.itemView.findViewById<View>(R.id.emptyView).visibility =
            if (StringUtils.isNotEmpty(segment.mediaDataItem?.path)) View.GONE else View.VISIBLE
        val path = segment.mediaDataItem?.path
        // Bundled media is referenced with an "assets:" prefix that the image loader does not understand
        AsImage.ofBitmap(if (path?.startsWith("assets:") == true) path.replace("assets:", "file:///android_asset") else path)
            .setRadius(DisplayUtils.dpToPx(6f))
            .into(holder.itemView.findViewById<ImageView>(R.id.coverIv))

        // Counts from 1, so row 0 is labelled as segment 1.
        holder.itemView.findViewById<TextView>(R.id.indexTv).text = "第${curPosition + 1}段"
        // Duration is multiplied by rate and shown with one decimal, e.g. duration 3.0 at rate 0.5
        // gives 1.5s.
        holder.itemView.findViewById<TextView>(R.id.durationTv).text =
            "${segment.duration.times(segment.rate).formatFixedDecimals(1)}s"

        val speed = holder.itemView.findViewById<TextView>(R.id.speedTv)
        // The badge is hidden at rate 1.0 and for zero or negative rates; a rate of 2.0, for
        // example, shows it.
        if (!(segment.rate > 0 && segment.rate != 1.0)) {
            speed.visibility = View.GONE
        } else {
            speed.visibility = View.VISIBLE
            speed.text = "${segment.rate.formatTwoDecimals()}x"
        }

        // curPosition is captured at bind time. A click selects that row through setSelectedIndex,
        // which also calls onSegmentClick.
        holder.itemView.setOnClickListener {
            setSelectedIndex(curPosition)
        }
    }
}
