/*
 * Shows a centered dialog with the four map layers in a two-column FixedGridLayout. When editable,
 * it adds four selectable text toggles that save map display preferences on every tap. onCreate
 * sizes the window and works out the cell width, fills the layer list, then builds the grid after
 * wiring the toggles. Each grid cell stores its view holder on its option, so selectLayer can
 * redraw every built cell in place after changing the selection, updating the cached layer type
 * and calling the listener. Preferences read when the object is built are compared on dismiss to
 * decide which EventBus events to post.
 */
package cn.callalin.android.voyager.lib.business.map.layer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.util.DisplayUtils;
import cn.callalin.android.voyager.lib.util.PrefsUtils;
import cn.callalin.android.voyager.lib.business.map.listener.MapLayerListener;
import cn.callalin.android.voyager.lib.business.map.listener.MapLayerType;
import cn.callalin.android.voyager.lib.business.trace.TraceEvent;
import cn.callalin.android.voyager.lib.framework.event.RefreshEvent;
import cn.callalin.android.voyager.lib.framework.event.ClearEvent;
import cn.callalin.android.voyager.lib.framework.widget.FixedGridLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换地图图层的Dialog。
 */
public class LayerSwitchDialog extends Dialog implements DialogInterface.OnDismissListener {

    /**
     * Used both as the grid's column count and to split the usable width into cell widths.
     */
    private final int COLUMN_COUNT = 2;


    private List<LayerOption> layerItems = new ArrayList<>();
    private MapLayerType currentLayer;
    private MapLayerListener listener;

    private FixedGridLayout gridLayout;
    /**
     * Set in applyWindowSize, which onCreate calls before the grid is built, so every cell
     * receives it.
     */
    private int itemWidth;

    private LinearLayout primarySwitchLayout;
    private LinearLayout secondarySwitchLayout;
    private TextView showMyPointView;
    private TextView showStarPointView;
    private TextView showTraceView;
    private TextView showTracePointView;

    private boolean editable;
    /**
     * Snapshots read at construction, before any toggle can change; onDismiss compares them with
     * the saved values using the same defaults.
     */
    private boolean initShowMyPoint = PrefsUtils.getBoolean("key_map_show_my_point", true) ;
    private boolean initShowStarPoint = PrefsUtils.getBoolean("key_map_show_star_point", true) ;
    private boolean initShowTrace = PrefsUtils.getBoolean("key_map_show_trace", true) ;
    private boolean initShowTracePoint = PrefsUtils.getBoolean("key_map_show_trace_point", false);

    public LayerSwitchDialog(Context context, MapLayerType currentLayer, boolean editable, MapLayerListener listener) {
        super(context, R.style.vyg_dialog_style);
        this.currentLayer = currentLayer;
        this.editable = editable;
        this.listener = listener;
    }

    private void applyWindowSize() {
        getWindow().setGravity(Gravity.CENTER);

        // Screen width minus the horizontal dialog margin on both sides.
        int width = getContext().getResources().getDisplayMetrics().widthPixels - DisplayUtils.dimenToPx(R.dimen.vyg__dialog_margin_horizontal) * 2;
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        setOnDismissListener(this);
        // Splits the dialog width, less 18dp on each side, across the columns; for a 1000-pixel
        // dialog where dpToPx(18) gives 54, each cell is (1000 - 108) / 2 = 446 pixels.
        itemWidth = (width - DisplayUtils.dpToPx(18.0f) * 2) / COLUMN_COUNT;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Re-reads each preference with its snapshot's default, so a toggle flipped back to where
        // it started posts nothing; my-point changes post a RefreshEvent and star-point changes
        // post a ClearEvent.
        if (editable) { // 如果用户有更改，则刷新相关数据
            if (initShowMyPoint != PrefsUtils.getBoolean("key_map_show_my_point", true)) {
                EventBus.getDefault().post(new RefreshEvent());
            }
            if (initShowStarPoint != PrefsUtils.getBoolean("key_map_show_star_point", true)) {
                EventBus.getDefault().post(new ClearEvent());
            }
            if (initShowTrace != PrefsUtils.getBoolean("key_map_show_trace", true)
                    || initShowTracePoint != PrefsUtils.getBoolean("key_map_show_trace_point", false)) {
                // Posted if either trace preference changed; its dirty flag is set to false only
                // when the trace-point preference differs.
                TraceEvent event = new TraceEvent(true, null);
                if (initShowTracePoint != PrefsUtils.getBoolean("key_map_show_trace_point", false)) {
                    event.setDirty(false);
                }
                EventBus.getDefault().post(event);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vyg__home_map_dialog_layer_switch);
        applyWindowSize();
        // The list must be filled before setupGrid, because the adapter reads its size and items.
        populateLayers();
        setupGrid();
    }

    private void populateLayers() {
        layerItems.add(new LayerOption(MapLayerType.GOOGLE_EARTH, R.drawable.vyg__map_bg_gaode_earth, "谷歌卫星",
                currentLayer == MapLayerType.GOOGLE_EARTH));
        layerItems.add(new LayerOption(MapLayerType.GOOGLE_2D, R.drawable.vyg__map_bg_google_2d, "谷歌平面",
                currentLayer == MapLayerType.GOOGLE_2D));
        layerItems.add(new LayerOption(MapLayerType.GAODE_EARTH, R.drawable.vyg__map_bg_gaode_earth, "高德卫星",
                currentLayer == MapLayerType.GAODE_EARTH));
        layerItems.add(new LayerOption(MapLayerType.GAODE_2D, R.drawable.vyg__map_bg_gaode_2d, "高德平面",
                currentLayer == MapLayerType.GAODE_2D));
    }

    private void setupGrid() {
        initViews();

        gridLayout = (FixedGridLayout) findViewById(R.id.grid_layout);
        gridLayout.setAdapter(new FixedGridLayout.GridAdapter() {
            @Override
            public int getRowCount() {
                // 计算统计行数
                int rows = layerItems.size() / getColumnCount();
                // Rounds up: 4 items give 4 / 2 = 2 rows with no remainder, while 5 items would
                // give 2, plus 1 for the partial row, making 3.
                if (layerItems.size() % getColumnCount() != 0) {
                    rows++;
                }
                return rows;
            }

            @Override
            public int getColumnCount() {
                return COLUMN_COUNT;
            }

            @Override
            public int getItemCount() {
                return layerItems.size();
            }

            @Override
            public View getView(ViewGroup parent, View convertView, final int position) {
                // Reuses convertView when the grid supplies one. Inflating with the parent but
                // without attaching still gives the view layout params, whose width is then forced
                // to itemWidth.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vyg__home_map_dialog_layer_switch_item, parent, false);
                }
                convertView.getLayoutParams().width = itemWidth;
                final LayerOption option = layerItems.get(position);
                // A new holder is stored on the option on every call, so refresh redraws the
                // latest view built for that position.
                option.view = new LayerViewHolder(convertView);
                option.view.bind(option);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!option.selected) {
                            // A tap on the already selected cell is ignored, so the listener is
                            // not called for an unchanged layer.
                            selectLayer(position);
                        }
                    }
                });

                return convertView;
            }
        });
    }

    private void initViews() {
        primarySwitchLayout = (LinearLayout)findViewById(R.id.switch_Ll1);
        secondarySwitchLayout = (LinearLayout)findViewById(R.id.switch_Ll2);
        showMyPointView = (TextView)findViewById(R.id.show_my_point_tv);
        showStarPointView = (TextView)findViewById(R.id.show_star_point_tv);
        showTraceView = (TextView)findViewById(R.id.show_trace_tv);
        showTracePointView = (TextView)findViewById(R.id.show_trace_point_tv);

        // Each toggle's state is held in its view's selected flag, restored from the snapshots
        // before the click listeners are attached.
        if (editable) {
            showMyPointView.setSelected(initShowMyPoint);
            showStarPointView.setSelected(initShowStarPoint);
            showTraceView.setSelected(initShowTrace);
            showTracePointView.setSelected(initShowTracePoint);
            // The trace-point toggle is hidden, keeping its space, while trace display is off.
            if (!initShowTrace) {
                showTracePointView.setVisibility(View.INVISIBLE);
            }
            showMyPointView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the selected state and saves the new value immediately.
                    showMyPointView.setSelected(!showMyPointView.isSelected());
                    PrefsUtils.putBoolean("key_map_show_my_point", showMyPointView.isSelected());
                }
            });
            showStarPointView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStarPointView.setSelected(!showStarPointView.isSelected());
                    PrefsUtils.putBoolean("key_map_show_star_point", showStarPointView.isSelected());
                }
            });
            showTraceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTraceView.setSelected(!showTraceView.isSelected());
                    PrefsUtils.putBoolean("key_map_show_trace", showTraceView.isSelected());
                    // The trace-point toggle appears only while traces are shown; its saved value
                    // is not touched.
                    if (!showTraceView.isSelected()) {
                        showTracePointView.setVisibility(View.INVISIBLE);
                    } else {
                        showTracePointView.setVisibility(View.VISIBLE);
                    }
                }
            });
            showTracePointView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTracePointView.setSelected(!showTracePointView.isSelected());
                    PrefsUtils.putBoolean("key_map_show_trace_point", showTracePointView.isSelected());
                }
            });
        } else {
            // When not editable, both toggle rows are removed from the layout, so this dialog
            // cannot change any preference.
            primarySwitchLayout.setVisibility(View.GONE);
            secondarySwitchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets only the option at index as selected and clears the others, stores its type in
     * currentLayer and through MapLayerType.setCache, then passes currentLayer to the listener if
     * one was given.
     */
    private void selectLayer(int index) {
        int position = 0;
        for (LayerOption option : layerItems) {
            if (position == index) {
                option.selected = true;
                currentLayer = option.layerType;
                MapLayerType.setCache(currentLayer);
            } else {
                option.selected = false;
            }
            // Rebinds through the option's stored holder, so each cell's icon and title update
            // without rebuilding the grid; options whose cell has not been built yet are skipped.
            option.refresh();
            position++;
        }
        if (listener != null) {
            listener.onLayerChanged(currentLayer);
        }
    }

    // 包含地图图层选择参数
    private static final class LayerOption {
        /**
         * Set by getView and null until that option's cell is built, which refresh checks before
         * binding.
         */
        public LayerViewHolder view;

        final MapLayerType layerType;
        public final int iconRes;
        public final String title;
        public boolean selected;//是否被选中

        LayerOption(MapLayerType layerType, int iconRes, String title, boolean selected) {
            this.layerType = layerType;
            this.iconRes = iconRes;
            this.title = title;
            this.selected = selected;
        }

        void refresh() {
            if (view != null) {
                view.bind(this);
            }
        }
    }

    /**
     * A plain holder rather than a RecyclerView one: it looks up the three item views once, and
     * bind copies an option's icon, title and selection onto them.
     */
    private static final class LayerViewHolder {
        ImageView iconView;// 地图缩略图
        public TextView titleView;// 地图图层名称
        ImageView statusView;// 状态（是否被选中）

        LayerViewHolder(View parent) {
            iconView = (ImageView) parent.findViewById(R.id.iv_map);
            statusView = (ImageView) parent.findViewById(R.id.iv_status);
            titleView = (TextView) parent.findViewById(R.id.tv_title);
        }

        public void bind(LayerOption item) {
            iconView.setImageResource(item.iconRes);
            titleView.setText(item.title);
            // The status icon is removed from the layout when the option is not selected, and the
            // title's selected state mirrors the same flag.
            statusView.setVisibility(item.selected ? View.VISIBLE : View.GONE);
            titleView.setSelected(item.selected);
        }
    }
}
