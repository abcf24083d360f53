/*
 * Callback from a tab item to BottomTabView, carrying the clicked item view, the model it shows
 * and its container position.
 */
package cn.callalin.android.voyager.home.tab;

import android.view.View;

import org.jetbrains.annotations.NotNull;

public interface TabClickListener {

    void onItemClick(@NotNull View view, @NotNull BottomTabModel data, int position);
}
