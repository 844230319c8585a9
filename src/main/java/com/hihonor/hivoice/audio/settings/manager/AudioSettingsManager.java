/*
 * Keeps one voice card's playback settings (speed, skip-mute mode and its mute sections) and shows
 * them in a bottom popup. bindSettingsView must come before showSettingsLayout. showSettingsLayout
 * fills the bound view's fields from a fresh layout and registers this manager as the view's
 * listener. Clicks in the popup then come back through the three callbacks, which write to
 * settingsInfo. getSkipMutePosition reads that same object during playback.
 */
package com.hihonor.hivoice.audio.settings.manager;

import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.hihonor.android.widget.HwPopupWindow;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.audio.entity.AudioSettingsInfo;
import com.hihonor.hivoice.audio.settings.view.AudioSettingsLayout;
import com.hihonor.hivoice.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频设置管理：播放速度与跳过静音的设置，以及展示设置面板。一个管理器服务一张语音卡片。
 */
public class AudioSettingsManager implements AudioSettingsLayout.OnItemClickListener {
    private static final String TAG = "AudioSettingsManager";

    /**
     * Lives as long as the manager, so a speed or mode chosen in one popup is shown again the next
     * time the popup opens.
     */
    private final AudioSettingsInfo settingsInfo = new AudioSettingsInfo();

    private AudioSettingsLayout settingsView;

    /**
     * 一个待裁剪的文件：源文件、目标文件与保留的时间段
     */
    public static class CutFileInfo {
        public String originalFile;

        public String destFile;

        /**
         * Starts empty, so callers can add sections without a null check.
         */
        public List<Pair<Long, Long>> sections = new ArrayList<>();
    }

    /**
     * With skip-mute on, a position inside a mute section gives the end of that section; any other
     * position is given back as it is.
     */
    public long getSkipMutePosition(String voiceId, long position) {
        List<Pair<Long, Long>> muteSections = settingsInfo.getMuteSections();
        if (!settingsInfo.isSkipMuteMode() || muteSections == null) {
            return position;
        }
        for (Pair<Long, Long> section : muteSections) {
            // Each section's start is inclusive and its end exclusive. With section (1000, 3000),
            // position 1500 gives 3000, while 3000 itself and 999 come back unchanged. The first
            // matching section in list order wins.
            if (position >= section.first && position < section.second) {
                return section.second;
            }
        }
        return position;
    }

    public void bindSettingsView(AudioSettingsLayout settingsView) {
        this.settingsView = settingsView;
    }

    /**
     * Shows the bound settings view at the bottom of its parent, set to the kept speed and
     * skip-mute mode.
     */
    public void showSettingsLayout() {
        AudioSettingsLayout view = settingsView;
        if (view == null) {
            LogUtils.logWarn(TAG, "showSettingsLayout: no view");
            return;
        }
        // Closes any popup still open before the popupWindow field is replaced below.
        view.dismissPopups();
        View content = LayoutInflater.from(view.context).inflate(R.layout.hvc_audio_settings_layout, null);
        view.titleText = content.findViewById(R.id.hvc_audio_settings_title);
        view.playSpeedLayout = content.findViewById(R.id.hvc_audio_settings_speed);
        view.skipMuteSwitch = content.findViewById(R.id.hvc_audio_settings_skip_mute);
        view.recordEditView = content.findViewById(R.id.hvc_audio_settings_record_edit);
        // The controls start from the stored settings, not from whatever the previous popup
        // showed.
        view.playSpeedLayout.setPlaySpeed(settingsInfo.getPlaySpeed());
        view.skipMuteSwitch.setChecked(settingsInfo.isSkipMuteMode());
        view.itemClickListener = this;
        view.bindListeners();
        view.popupWindow = new HwPopupWindow(content, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        view.popupWindow.setFocusable(true);
        // Focusable and outside-touchable, so a tap outside the panel dismisses it.
        view.popupWindow.setOutsideTouchable(true);
        view.popupWindow.showAtLocation(view.parentView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onPlaySpeedClick(float playSpeed) {
        settingsInfo.setPlaySpeed(playSpeed);
    }

    @Override
    public void onRecordEditClick() {
        if (settingsView != null) {
            settingsView.dismissPopups();
        }
    }

    @Override
    public void onSkipMuteClick(boolean muteMode) {
        settingsInfo.setIsSkipMuteMode(muteMode);
    }
}
