package cn.callalin.android.ui.framework.util;

import android.support.design.widget.Snackbar;
import android.view.View;

/** Snackbars of the list screens. */
public class SnackbarHelper {

    public static Snackbar make(View view, int textId) {
        return Snackbar.make(view, textId, Snackbar.LENGTH_LONG);
    }
}
