/*
 * Shows a dialog listing ListItem rows, with an optional title and cancel button, placed at the
 * bottom or centred. The constructor only stores the options and items. onCreate inflates the
 * layout, applies DialogOptions and hands the items to a PageListAdapter, whose getView passes
 * each row to createItemView. Tapping a row calls that item's ItemClickListener with the row
 * position and then dismisses the dialog; the cancel button only dismisses it.
 */
package cn.callalin.android.voyager.lib.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.ui.framework.adapter.PageListAdapter;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.util.DisplayUtils;

import java.util.List;

public class ListDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private View titleDivider;
    private ListView listView;
    private Button cancelButton;
    private View cancelDivider;

    private DialogOptions options;

    /**
     * options must not be null, since onCreate and createItemView read its fields. items reach the
     * adapter only when onCreate runs.
     */
    public ListDialog(Context context, DialogOptions options, List<ListItem> items) {
        super(context, R.style.vyg_dialog_style);
        this.options = options;
        this.items = items;
    }

    private PageListAdapter<ListItem> adapter = new PageListAdapter<ListItem>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItem listItem = getItem(position);
            convertView = createItemView(position, listItem, parent);
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vyg__dialog_list);
        titleView = (TextView) findViewById(R.id.dialog_title_tv);
        titleDivider = findViewById(R.id.dialog_title_divider);
        listView = (ListView) findViewById(R.id.dialog_btn_box);
        // A transparent cache hint and drawing-cache background keep the ListView from painting a
        // solid colour behind rows while scrolling.
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        cancelButton = (Button) findViewById(R.id.dialog_cancel_btn);
        cancelDivider = findViewById(R.id.dialog_cancel_divider);
        if (StringUtils.isEmpty(options.title)) {
            titleView.setVisibility(View.GONE);
            titleDivider.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleDivider.setVisibility(View.VISIBLE);
            titleView.setText(options.title);
            // Only a non-zero titleColor is applied. The default 0 keeps the colour from the
            // layout.
            if (options.titleColor != 0) {
                titleView.setTextColor(options.titleColor);
            }
        }

        // The click listener is attached only when the cancel button is shown.
        if (options.showCancel) {
            cancelDivider.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(this);
        } else {
            cancelDivider.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }

        listView.setAdapter(adapter);
        adapter.setData(items);
        // Centred: the width is the screen width minus dpToPx(widthDp) on each side; with a 1080
        // px screen and dpToPx(40) returning 120, the dialog is 1080 - 240 = 840 px wide. Bottom:
        // full width at the bottom edge.
        if (options.gravity == ListGravity.CENTER) {
            getWindow().setGravity(Gravity.CENTER);
            int w = getContext().getResources().getDisplayMetrics().widthPixels - DisplayUtils.dpToPx(options.widthDp) * 2;
            getWindow().setLayout(w, ListView.LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private List<ListItem> items;

    private TextView createItemView(final int position, final ListItem item, ViewGroup parent) {
        // Inflating with the parent but without attaching gives the row layout params from the
        // ListView, which the itemHeight override below relies on.
        TextView itemView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.vyg__dialog_list_item, parent, false);
        itemView.setText(item.text);
        // Any non-zero textColor selects the fixed grey #999999; the field's own value is not used
        // as the colour.
        if (item.getTextColor() != 0) {
            itemView.setTextColor(Color.parseColor("#999999"));
        }
        int icoRes = item.getIconRes();
        // An icon switches the row to left-aligned text with the drawable on the left, 16 dp of
        // left padding and 8 dp between icon and text.
        if (icoRes != 0) {
            itemView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), icoRes), null, null, null);
            itemView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            itemView.setPadding(DisplayUtils.dpToPx(16), 0, 0,0);
            itemView.setCompoundDrawablePadding(DisplayUtils.dpToPx(8));
        }
        // A positive itemHeight, in dp, replaces the layout's row height; 0 keeps it.
        if (options.itemHeight > 0) {
            itemView.getLayoutParams().height = DisplayUtils.dpToPx(options.itemHeight);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item 点击事件
                if (item.listener != null) {
                    item.listener.onItemClick(position);
                }
                // Dismisses even when the item has no listener, and only after the listener
                // returns.
                dismiss();
            }
        });
        // Stores the latest row view in the item; each later getView for this position replaces
        // it.
        item.bindView(itemView);
        return itemView;
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is routed here; rows have their own listeners.
        if (v == cancelButton) {    // 取消按钮
            dismiss();
        }
    }

    /**
     * Fields are read in onCreate, except itemHeight, which each row reads as it is built. widthDp
     * is the side margin used only for CENTER. The setters return this so calls can be chained.
     */
    public static class DialogOptions {
        public String title;
        public int titleColor;
        public boolean showCancel = true;
        public int itemHeight = 0;
        public ListGravity gravity = ListGravity.BOTTOM;
        public int widthDp = 40;

        public DialogOptions setShowCancel(boolean showCancel) {
            this.showCancel = showCancel;
            return this;
        }

        public DialogOptions setGravity(ListGravity gravity) {
            this.gravity = gravity;
            return this;
        }
    }

    public enum ListGravity {
        CENTER,
        BOTTOM
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public static class ListItem {
        private String text;
        private ItemClickListener listener;
        private int textColor;
        private int iconRes;

        public ListItem(String text, ItemClickListener listener) {
            this.text = text;
            this.listener = listener;
        }

        /**
         * An iconRes of 0 means no icon, as createItemView checks.
         */
        public ListItem(String text, int iconRes, ItemClickListener listener) {
            this(text, listener);
            this.iconRes = iconRes;
        }

        private TextView view;

        public void bindView(TextView view) {
            this.view = view;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getTextColor() {
            return this.textColor;
        }
    }
}
