/*
 * Shows a dimmed dialog anchored to the right edge. It lists four map layers in a horizontal
 * RecyclerView and, when editable, has four checkboxes that save map display preferences as soon
 * as they change. onCreate sets up the window, fills the layer list, then builds the recycler,
 * which first wires the checkboxes. Tapping an unselected layer goes through selectLayer, which
 * updates the selection flags, the cached layer type and the listener, and then the adapter
 * redraws. Preference values read when the dialog object is built are compared on dismiss, and an
 * EventBus event is posted for each group that differs.
 */
package cn.callalin.android.voyager.lib.business.map.layer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.ui.widget.xrecyclerview.SafeRecyclerView;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.util.DisplayUtils;
import cn.callalin.android.voyager.lib.util.PrefsUtils;
import cn.callalin.android.voyager.lib.business.map.listener.MapLayerListener;
import cn.callalin.android.voyager.lib.business.map.listener.MapLayerType;
import cn.callalin.android.voyager.lib.business.trace.TraceEvent;
import cn.callalin.android.voyager.lib.framework.event.RefreshEvent;
import cn.callalin.android.voyager.lib.framework.event.ClearEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换地图图层的Dialog。
 */
public class LayerMenuDialog extends Dialog implements DialogInterface.OnDismissListener {
    /**
     * Filled once by populateLayers, so a list index is both the adapter position and the index
     * passed to selectLayer; populateLayers marks at most one item selected, and selectLayer keeps
     * it that way by clearing all the others.
     */
    private List<MapLayerItem> layerItems = new ArrayList<>();
    /**
     * Starts as the layer passed in and is replaced by selectLayer; this is the value the listener
     * receives.
     */
    private MapLayerType currentLayer;
    private MapLayerListener listener;
    private SafeRecyclerView layerRecycler;

    private CheckBox myPointCheck;
    private CheckBox starPointCheck;
    private CheckBox traceCheck;
    private CheckBox tracePointCheck;
    private View traceDivider;
    private View tracePointLayout;

    /**
     * When false, the checkboxes get neither saved state nor listeners, and onDismiss posts
     * nothing.
     */
    private boolean editable;
    /**
     * These four snapshots are read when the object is constructed, before any checkbox can
     * change, so onDismiss can tell which preferences changed while the dialog was open; their
     * defaults match the ones onDismiss uses.
     */
    private boolean initShowMyPoint =
            PrefsUtils.getBoolean("key_map_show_my_point", true) ;
    private boolean initShowStarPoint =
            PrefsUtils.getBoolean("key_map_show_star_point", true) ;
    private boolean initShowTrace =
            PrefsUtils.getBoolean("key_map_show_trace", true) ;

    private boolean initShowTracePoint =
            PrefsUtils.getBoolean("key_map_show_trace_point", false);

    public LayerMenuDialog(Context context, MapLayerType currentLayer, boolean editable, MapLayerListener listener) {
        super(context, R.style.vyg_dialog_style);
        this.currentLayer = currentLayer;
        this.editable = editable;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because a window feature cannot be requested once
        // content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vyg__home_map_menu_layer_switch);
        configureWindow();
        // populateLayers must run before setupRecycler, which binds rows from layerItems and
        // scrolls to the selected index.
        populateLayers();
        setupRecycler();
    }

    private void configureWindow() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setDimAmount(0.5f);
        getWindow().setGravity(Gravity.RIGHT);
        // Leaves 120dp of the screen uncovered; for example, on a 1080-pixel-wide screen where
        // dpToPx(120) gives 360, the dialog is 720 pixels wide and, with right gravity, sits
        // against the right edge.
        int width =
                getContext().getResources().getDisplayMetrics().widthPixels
                        - DisplayUtils.dpToPx(120.0f);
        // Full screen height plus 500 pixels, for example 1920 + 500 = 2420 on a 1920-pixel-tall
        // screen.
        int height =
                getContext().getResources().getDisplayMetrics().heightPixels +
                        500;

        getWindow().setLayout(width, height);
        // Registers this dialog as its own dismiss listener, so onDismiss runs and compares the
        // preference snapshots.
        setOnDismissListener(this);
    }

    private void populateLayers() {
        // The order fixes each layer's position. The selected flag is true only for the entry
        // equal to currentLayer, so if currentLayer is none of these four, no row shows a status
        // icon.
        layerItems.add(new MapLayerItem(MapLayerType.GOOGLE_EARTH,
                R.drawable.vyg__map_bg_gaode_earth,
                "谷歌卫星",
                currentLayer == MapLayerType.GOOGLE_EARTH));
        layerItems.add(new MapLayerItem(MapLayerType.GOOGLE_2D,
                R.drawable.vyg__map_bg_google_2d,
                "谷歌平面",
                currentLayer == MapLayerType.GOOGLE_2D));
        layerItems.add(new MapLayerItem(MapLayerType.GAODE_EARTH,
                R.drawable.vyg__map_bg_gaode_earth,
                "高德卫星",
                currentLayer == MapLayerType.GAODE_EARTH));
        layerItems.add(new MapLayerItem(MapLayerType.GAODE_2D,
                R.drawable.vyg__map_bg_gaode_2d,
                "高德平面",
                currentLayer == MapLayerType.GAODE_2D));
    }

    private void setupRecycler() {
        // Checkboxes are found and wired before the adapter is attached.
        initCheckBoxes();
        layerRecycler = (SafeRecyclerView)findViewById(R.id.layerRecycler);
        layerRecycler.setLayoutManager(
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false)
        );
        layerRecycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.vyg__home_map_menu_layer_switch_item, parent, false);
                return new LayerMenuViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                final MapLayerItem item = layerItems.get(position);
                LayerMenuViewHolder menuHolder = (LayerMenuViewHolder)holder;
                menuHolder.thumbView.setImageResource(item.iconRes);
                menuHolder.titleView.setText(item.title);
                // Selection is shown by the status icon's visibility and the title's selected
                // state; both are set on every bind because holders are recycled between rows.
                menuHolder.statusView.setVisibility(item.selected ? View.VISIBLE : View.GONE);
                menuHolder.titleView.setSelected(item.selected);
                menuHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the row that is already selected does nothing, so the listener
                        // is never told about an unchanged layer.
                        if (!item.selected) {
                            selectLayer(position);
                            // Rebinds every row, so the old selection loses its icon and the new
                            // one gains it.
                            layerRecycler.getAdapter().notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return layerItems == null ? 0 : layerItems.size();
            }

            class LayerMenuViewHolder extends RecyclerView.ViewHolder {

                ImageView thumbView;// 地图缩略图
                TextView titleView;// 地图图层名称
                ImageView statusView;// 状态（是否被选中）

                public LayerMenuViewHolder(View parent) {
                    super(parent);
                    thumbView = (ImageView) parent.findViewById(R.id.iv_map);
                    statusView = (ImageView) parent.findViewById(R.id.iv_status);
                    titleView = (TextView) parent.findViewById(R.id.tv_title);
                }

            }
        });
        // Takes the index of the selected item and stays 0 if none is selected; for example, with
        // GAODE_EARTH current the list scrolls to position 2.
        int current = 0;
        for (int i = 0; i < layerItems.size(); i++) {
            if (layerItems.get(i).selected) {
                current = i;
            }
        }
        layerRecycler.smoothScrollToPosition(current);
    }

    private void initCheckBoxes() {
        myPointCheck = (CheckBox) findViewById(R.id.ckbMyPoint);
        starPointCheck = (CheckBox)findViewById(R.id.ckbMyCollectPoint);
        traceCheck = (CheckBox)findViewById(R.id.ckbShowTrace);
        tracePointCheck = (CheckBox)findViewById(R.id.ckbShowTracePoint);
        traceDivider = findViewById(R.id.dividerShowTrace);
        tracePointLayout = findViewById(R.id.layoutShowTracePoint);

        // Checkboxes are restored from the snapshots before any listener is attached, so these
        // setChecked calls write no preference.
        if (editable) {
            myPointCheck.setChecked(initShowMyPoint);
            starPointCheck.setChecked(initShowStarPoint);
            traceCheck.setChecked(initShowTrace);
            tracePointCheck.setChecked(initShowTracePoint);
            // The trace-point row and its divider are hidden, keeping their space, while trace
            // display is off.
            if (!initShowTrace) {
                tracePointLayout.setVisibility(View.INVISIBLE);
                traceDivider.setVisibility(View.INVISIBLE);
            }
            myPointCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each change is saved at once; onDismiss later compares the saved values with
                    // the snapshots.
                    PrefsUtils.putBoolean("key_map_show_my_point", myPointCheck.isChecked());
                }
            });
            starPointCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PrefsUtils.putBoolean("key_map_show_star_point", starPointCheck.isChecked());
                }
            });
            traceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PrefsUtils.putBoolean("key_map_show_trace", traceCheck.isChecked());
                    // The trace-point option appears only while traces are shown; hiding it leaves
                    // its saved value unchanged.
                    if (traceCheck.isChecked()) {
                        tracePointLayout.setVisibility(View.VISIBLE);
                        traceDivider.setVisibility(View.VISIBLE);
                    } else {
                        tracePointLayout.setVisibility(View.INVISIBLE);
                        traceDivider.setVisibility(View.INVISIBLE);
                    }
                }
            });
            tracePointCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PrefsUtils.putBoolean("key_map_show_trace_point",
                            tracePointCheck.isChecked());
                }
            });
        }
    }

    /**
     * Walks layerItems by position, marking only the item at index as selected and clearing the
     * rest. It records that item's type in currentLayer and through MapLayerType.setCache, then
     * passes currentLayer to the listener if one was given.
     */
    private void selectLayer(int index) {
        int position = 0;
        for (MapLayerItem option : layerItems) {
            if (position == index) {
                option.selected = true;
                currentLayer = option.layerType;
                MapLayerType.setCache(currentLayer);
            } else {
                option.selected = false;
            }
            position++;
        }
        if (listener != null) {
            listener.onLayerChanged(currentLayer);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Each check reads the preference again with the same default as its snapshot, so toggling
        // a box twice leaves the values equal and posts nothing.
        if (editable) { // 如果用户有更改，则刷新相关数据
            if (initShowMyPoint !=
                    PrefsUtils.getBoolean("key_map_show_my_point", true)) {
                // A change to the my-point preference posts a RefreshEvent; a change to the
                // star-point preference posts a ClearEvent.
                EventBus.getDefault().post(new RefreshEvent());
            }
            if (initShowStarPoint !=
                    PrefsUtils.getBoolean("key_map_show_star_point", true)) {
                EventBus.getDefault().post(new ClearEvent());
            }
            // One TraceEvent covers both trace preferences: it is posted if either one changed,
            // and its dirty flag is set to false only when the trace-point preference differs. For
            // example, turning traces off alone posts the event exactly as constructed.
            if (initShowTrace !=
                    PrefsUtils.getBoolean("key_map_show_trace", true)
                    || initShowTracePoint !=
                    PrefsUtils.getBoolean("key_map_show_trace_point", false)) {
                TraceEvent event = new TraceEvent(true, null);
                if (initShowTracePoint !=
                        PrefsUtils.getBoolean("key_map_show_trace_point", false)) {
                    event.setDirty(false);
                }
                EventBus.getDefault().post(event);
            }
        }
    }

}
