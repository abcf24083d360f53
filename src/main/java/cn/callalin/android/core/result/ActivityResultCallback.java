package cn.callalin.android.core.result;

import android.content.Intent;

/** Receives the result of an Activity started through ActivityResultHelper. */
public interface ActivityResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
