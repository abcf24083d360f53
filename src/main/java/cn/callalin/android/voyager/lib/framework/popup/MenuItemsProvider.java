/*
 * Builds the content of a popup list menu from a list of MenuItem entries. PopupMenu calls
 * createContentView once, from its constructor. Each entry becomes an inflated row with an
 * optional icon, and thin divider images go between rows. A row click runs the entry's own
 * listener first and then dismisses the PopupMenu given through setPopupMenu. If that setter was
 * never called, the menu stays open after a click.
 */
package cn.callalin.android.voyager.lib.framework.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.util.DisplayUtils;

import java.util.List;

public class MenuItemsProvider implements PopupContentProvider {

    /**
     * Read on every createContentView call, so it must not be null; an empty list yields an empty
     * container with no dividers.
     */
    private List<MenuItem> items;
    private PopupMenu popupMenu;

    public MenuItemsProvider(List<MenuItem> items) {
        this.items = items;
    }

    /**
     * 创建内容View
     */
    @Override
    public View createContentView(ViewGroup container,
                                  SafePopupWindow popupWindow,
                                  PopupMenuConfig config) {
        ViewGroup itemsContainer = (ViewGroup) LayoutInflater.from(container.getContext())
                .inflate(R.layout.vyg__common_popup_menu_container, container, false);
        for (int i = 0; i < items.size(); i++) {
            itemsContainer.addView(createItemView(itemsContainer, items.get(i)));
            // Dividers go only between rows: three items give row, divider, row, divider, row.
            if (i < items.size() - 1) {
                addDivider(itemsContainer);
            }
        }
        return itemsContainer;
    }

    // 创建每一个选项视图
    private View createItemView(ViewGroup container, final MenuItem item) {
        View itemView = LayoutInflater.from(container.getContext())
                .inflate(R.layout.vyg__common_popup_menu_item, container, false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
        TextView textView = (TextView) itemView.findViewById(R.id.title);

        // Zero, the unset default, or any negative value sets the icon view to GONE so it takes no
        // space in the row.
        if (item.iconRes > 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(item.iconRes);
        } else {
            imageView.setVisibility(View.GONE);
        }
        textView.setText(item.title);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.listener != null) {
                    item.listener.onClick(v);
                }
                if (popupMenu != null) {
                    popupMenu.dismiss();
                }
            }
        });
        return itemView;
    }

    private void addDivider(ViewGroup container) {
        ImageView dividerView = new ImageView(container.getContext());
        dividerView.setImageResource(R.color.vyg__divider_line_color);
        // The divider is a color drawable with 12dp side padding and a height of 0.8dp converted
        // to pixels.
        dividerView.setPadding(DisplayUtils.dpToPx(12), 0, DisplayUtils.dpToPx(12), 0);
        container.addView(dividerView, new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(0.8f)));
    }

    public void setPopupMenu(PopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }
}
