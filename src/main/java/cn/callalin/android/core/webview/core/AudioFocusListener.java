package cn.callalin.android.core.webview.core;

import android.media.AudioManager;

import cn.callalin.android.core.utils.LogUtils;

/** The audio focus a web page holds while it plays; changes are only noted. */
class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    @Override
    public void onAudioFocusChange(int focusChange) {
        LogUtils.debug("WebViewController", "audio focus: " + focusChange);
    }
}
