/*
 * Three display states for a cross-style item: Circle, SHOW_REFRESH and REFRESHING.
 */
package cn.callalin.android.voyager.home.tab.item;

public enum CrossUiState {

    Circle,
    SHOW_REFRESH,
    REFRESHING
}
