/*
 * Two selection states, selected and unselected, for a cross-style tab item.
 */
package cn.callalin.android.voyager.home.tab.item;

public enum CrossTabSelectState {

    SELECTED,
    UNSELECTED;
}
