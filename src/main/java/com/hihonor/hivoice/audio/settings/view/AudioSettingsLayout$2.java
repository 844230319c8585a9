package com.hihonor.hivoice.audio.settings.view;

import android.content.res.Configuration;
import android.view.View;

import com.hihonor.hivoice.log.LogUtils;

/**
 * AudioSettingsLayout$2
 *
 */
public class AudioSettingsLayout$2 implements View.OnLayoutChangeListener {
    /** AudioSettingsLayout */
    public final AudioSettingsLayout layout;

    /**
     * 构造方法
     *
     * @param layout AudioSettingsLayout
     */
    public AudioSettingsLayout$2(AudioSettingsLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onLayoutChange(
            View view,
            int left,
            int top,
            int right,
            int bottom,
            int oldLeft,
            int oldTop,
            int oldRight,
            int oldBottom) {
        LogUtils.logInfo("AudioSettingsLayout", "onLayoutChange");
        // This runs on every layout pass. The configuration is replaced only when it differs from
        // the stored one, so the log below is written once per change.
        Configuration newConfig = layout.context.getResources().getConfiguration();
        // While layout.configuration is still null, the first configuration seen is stored.
        if (newConfig != null && !newConfig.equals(layout.configuration)) {
            LogUtils.logInfo("AudioSettingsLayout", "onLayoutChange configration changed");
            layout.configuration = newConfig;
        }
    }
}
