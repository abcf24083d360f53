/*
 * Builds the list of bottom-tab models from three parallel resource arrays: drawable ids from a
 * typed array, tab names from a string array and exclusive flags from an int array. loadTabs reads
 * all three through the application context held by CallalinConfig. createTabs then pairs them
 * entry by entry.
 */
package cn.callalin.android.voyager.home.tab;

import android.content.res.TypedArray;

import cn.callalin.android.core.config.CallalinConfig;

import java.util.ArrayList;
import java.util.List;

public class BottomTabLoader {

    /**
     * Returns null when either the icon array or the name array is null, or when their lengths
     * differ. The flag array must be at least as long as iconIds. A flag above 0 marks the tab
     * exclusive; 0 or a negative value does not. Every model starts with no red dot and a null id.
     */
    public static List<BottomTabModel> createTabs(int[] iconIds, String[] tabTexts, int[] isMonopolismArray) {
        List<BottomTabModel> tabList = null;
        if (iconIds != null && tabTexts != null && iconIds.length == tabTexts.length) {
            tabList = new ArrayList<>();
            for (int i = 0; i < iconIds.length; i++) {
                BottomTabModel bottomTabModel = new BottomTabModel();
                bottomTabModel.showRedDot = false;
                bottomTabModel.isMonopolism = isMonopolismArray[i] > 0;
                bottomTabModel.iconRes = iconIds[i];
                bottomTabModel.tabName = tabTexts[i];
                tabList.add(bottomTabModel);
            }
        }
        return tabList;
    }

    public static List<BottomTabModel> loadTabs(int iconArrayId, int enumsId, int isMonopolismId) {
        return createTabs(loadIconResIds(iconArrayId), CallalinConfig.getContext().getResources().getStringArray(enumsId), CallalinConfig.getContext().getResources().getIntArray(isMonopolismId));
    }

    /**
     * An entry that is not a resource reference yields 0. The typed array is recycled only after
     * every id has been copied out.
     */
    private static int[] loadIconResIds(int resId) {
        TypedArray iconTypedArray = CallalinConfig.getContext().getResources().obtainTypedArray(resId);
        int length = iconTypedArray.length();
        int[] resIds = new int[length];
        for (int i = 0; i < length; i++) {
            resIds[i] = iconTypedArray.getResourceId(i, 0);
        }
        iconTypedArray.recycle();
        return resIds;
    }
}
