/*
 * Shows the map display settings: four checkboxes backed by boolean preferences and a grid for
 * picking the map layer type. Each checkbox writes its preference as soon as it is toggled, and
 * the grid writes the cached MapLayerType on each new selection. Preference values are snapshotted
 * when the fragment is created, and onDestroyView compares them with the stored values to post
 * RefreshEvent, ClearEvent or TraceEvent on the default EventBus only for settings that changed.
 */
package cn.callalin.android.voyager.setting

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.callalin.android.message.view.RoundedImageView
import cn.callalin.android.voyager.R
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment
import cn.callalin.android.voyager.lib.business.map.layer.MapLayerItem
import cn.callalin.android.voyager.lib.business.map.listener.MapLayerType
import cn.callalin.android.voyager.lib.business.trace.TraceEvent
import cn.callalin.android.voyager.lib.framework.event.ClearEvent
import cn.callalin.android.voyager.lib.framework.event.RefreshEvent
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar
import cn.callalin.android.voyager.lib.util.PrefsUtils
import de.greenrobot.event.EventBus

class MapSettingFragment : SafeFragment() {
    override fun getLayoutId(): Int {
        return R.layout.vyg__setting_map_fragment
    }

    /**
     * Snapshots taken when the fragment instance is created, using the same defaults as every
     * later read here; they are never updated, so onDestroyView can tell what the user changed.
     */
    private val showMyPoint = PrefsUtils.getBoolean("key_map_show_my_point", true)
    private val showStarPoint = PrefsUtils.getBoolean("key_map_show_star_point", true)
    private val showTrace = PrefsUtils.getBoolean("key_map_show_trace", true)
    private val showTracePoint = PrefsUtils.getBoolean("key_map_show_trace_point", false)
    private val layerItems = mutableListOf<MapLayerItem>()
    /**
     * May be null, in which case no grid item starts selected; updateSelection replaces it with
     * the tapped item's type.
     */
    private var mapLayerType: MapLayerType? = MapLayerType.getCache()

    override fun initViews(contentView: View?, savedInstanceState: Bundle?) {
        val toolBar = findView(R.id.common_toolbar) as CommonToolBar
        toolBar.getTitleView().text = "地图设置"
        toolBar.setLeftIconClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                goBack()
            }
        })
        // Initial states are applied before any listener is attached, so restoring them fires no
        // listener and rewrites no preference.
        requireView().findViewById<CheckBox>(R.id.myPointCb).isChecked = showMyPoint
        requireView().findViewById<CheckBox>(R.id.startPointCb).isChecked = showStarPoint
        requireView().findViewById<CheckBox>(R.id.showTraceCb).isChecked = showTrace
        requireView().findViewById<CheckBox>(R.id.tracePointCb).isChecked = showTracePoint

        requireView().findViewById<CheckBox>(R.id.myPointCb).setOnCheckedChangeListener(MyPointCheckListener)
        requireView().findViewById<CheckBox>(R.id.startPointCb).setOnCheckedChangeListener(StarPointCheckListener)
        // Besides saving the preference, this shows the trace point row only while traces are
        // shown.
        requireView().findViewById<CheckBox>(R.id.showTraceCb).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                PrefsUtils.putBoolean("key_map_show_trace", isChecked)
                if (isChecked) {
                    requireView().findViewById<RelativeLayout>(R.id.tracePointRl).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.tracePointRl).visibility = View.GONE
                }
            }
        })
        requireView().findViewById<CheckBox>(R.id.tracePointCb).setOnCheckedChangeListener(TracePointCheckListener)
        // The show-trace listener was attached after its initial state was set, so it never ran
        // for that state; the trace point row is hidden here when traces start off.
        if (!requireView().findViewById<CheckBox>(R.id.showTraceCb).isChecked) {
            requireView().findViewById<RelativeLayout>(R.id.tracePointRl).visibility = View.GONE
        }
        initMapTypes()
    }

    private fun initMapTypes() {
        layerItems.add(MapLayerItem(MapLayerType.GOOGLE_EARTH, R.drawable.vyg__map_bg_gaode_earth, "谷歌卫星", mapLayerType == MapLayerType.GOOGLE_EARTH))
        layerItems.add(MapLayerItem(MapLayerType.GOOGLE_2D, R.drawable.vyg__map_bg_google_2d, "谷歌平面", mapLayerType == MapLayerType.GOOGLE_2D))
        layerItems.add(MapLayerItem(MapLayerType.GAODE_EARTH, R.drawable.vyg__map_bg_gaode_earth, "高德卫星", mapLayerType == MapLayerType.GAODE_EARTH))
        layerItems.add(MapLayerItem(MapLayerType.GAODE_2D, R.drawable.vyg__map_bg_gaode_2d, "高德平面", mapLayerType == MapLayerType.GAODE_2D))
        // Three columns, so the four items lay out as a row of three and a row of one.
        requireView().findViewById<RecyclerView>(R.id.mapTypeRv).layoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.mapTypeRv).adapter = MapTypeAdapter()
    }

    override fun onDestroyView() {
        // Each check re-reads the preference with the same default as its snapshot; a box toggled
        // and then toggled back matches again, so no event is posted.
        if (showMyPoint != PrefsUtils.getBoolean("key_map_show_my_point", true)) {
            EventBus.getDefault().post(RefreshEvent())
        }
        if (showStarPoint != PrefsUtils.getBoolean("key_map_show_star_point", true)) {
            EventBus.getDefault().post(ClearEvent())
        }
        // One TraceEvent covers both trace settings. It starts with dirty true and gets dirty
        // false whenever the trace point setting changed: toggling only show-trace posts dirty
        // true, while changing trace point, alone or with show-trace, posts dirty false.
        if (showTrace != PrefsUtils.getBoolean("key_map_show_trace", true) ||
                showTracePoint != PrefsUtils.getBoolean("key_map_show_trace_point", false)) {
            val dirty = TraceEvent(true, null).apply {
                if (showTracePoint != PrefsUtils.getBoolean("key_map_show_trace_point", false)) {
                    this.dirty = false
                }
            }

            EventBus.getDefault().post(dirty)
        }
        super.onDestroyView()
    }

    inner class MapTypeAdapter : RecyclerView.Adapter<MapTypeViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MapTypeViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.vyg__setting_map_item, parent, false)
            return MapTypeViewHolder(view)
        }

        override fun getItemCount(): Int {
            return layerItems.size
        }

        override fun onBindViewHolder(holder: MapTypeViewHolder, position: Int) {
            val item = layerItems[position]
            holder.itemView.findViewById<RoundedImageView>(R.id.mapIv).setImageResource(item.iconRes)
            holder.itemView.findViewById<TextView>(R.id.titleTv).text = item.title
            holder.itemView.findViewById<TextView>(R.id.titleTv).isSelected = item.selected
            holder.itemView.findViewById<ImageView>(R.id.selectedTv).visibility = if (item.selected) View.VISIBLE else View.GONE
            // The listener captures item and position at bind time; notifyDataSetChanged rebinds
            // every row, so the captured values are refreshed after each change.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Tapping the already selected item does nothing, so the cache is not
                    // rewritten.
                    if (!item.selected) {
                        updateSelection(position)
                        notifyDataSetChanged()
                    }
                }
            })
        }
    }

    /**
     * Marks only the item at index as selected, clears the rest, and stores its layer type in the
     * MapLayerType cache at once; tapping position 1, for example, selects the second item and
     * caches its type.
     */
    private fun updateSelection(index: Int) {
        layerItems.forEachIndexed({ i, item ->
            if (i == index) {
                item.selected = true
                mapLayerType = item.layerType
                MapLayerType.setCache(mapLayerType)
            } else {
                item.selected = false
            }
        })
    }

    inner class MapTypeViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
