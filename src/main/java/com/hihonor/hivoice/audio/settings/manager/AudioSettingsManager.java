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
import com.hihonor.hivoice.player.IAudioPlayer;
import com.hihonor.hivoice.waveform.data.DataSource;
import com.hihonor.hivoice.waveform.data.FileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 音频设置管理：每条录音的播放速度与跳过静音，以及展示设置面板
 */
public class AudioSettingsManager implements AudioSettingsLayout.OnItemClickListener {
    private static final String TAG = "AudioSettingsManager";

    /**
     * A volume frame whose peak stays below this value counts as mute.
     */
    private static final int MUTE_MAX_VOLUME = 500;

    private final Map<String, AudioSettingsInfo> settingsInfos = new ConcurrentHashMap<>();

    private String currentVoiceUuid;

    private IAudioPlayer audioPlayer;

    private AudioSettingsLayout settingsView;

    private VoiceEditListener voiceEditListener;

    /**
     * 录音编辑回调
     */
    public interface VoiceEditListener {
        void onEditCallback();

        void onEditPrepared();
    }

    /**
     * 一个待裁剪的文件：源文件、目标文件与保留的时间段
     */
    public static class CutFileInfo {
        public String originalFile;

        public String destFile;

        public List<Pair<Long, Long>> sections = new ArrayList<>();
    }

    public void setAudioPlayer(IAudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    public void setVoiceEditListener(VoiceEditListener voiceEditListener) {
        this.voiceEditListener = voiceEditListener;
    }

    /**
     * The player takes the speed kept for this recording.
     */
    public void bindCurrentVoiceUuid(String voiceUuid) {
        currentVoiceUuid = voiceUuid;
        if (audioPlayer != null && voiceUuid != null) {
            audioPlayer.setSpeed(getSettingsInfo(voiceUuid).getPlaySpeed());
        }
    }

    /**
     * Keeps the volumes of a recording and finds its mute sections, in milliseconds, from them.
     */
    public void setAudioParams(String voiceId, FileInfo fileInfo, DataSource volumes, float volumeFrameTime) {
        if (voiceId == null) {
            return;
        }
        AudioSettingsInfo info = getSettingsInfo(voiceId);
        info.setFileInfo(fileInfo);
        info.setVolumes(volumes);
        info.setVolumeFrameTime(volumeFrameTime);
        info.setMuteSections(null);
        if (volumes == null) {
            return;
        }
        volumes.peekMuteSections(MUTE_MAX_VOLUME, sections -> {
            List<Pair<Long, Long>> muteSections = new ArrayList<>(sections.size());
            for (Pair<Integer, Integer> section : sections) {
                muteSections.add(new Pair<>((long) (section.first * volumeFrameTime),
                        (long) (section.second * volumeFrameTime)));
            }
            info.setMuteSections(muteSections);
        });
    }

    /**
     * With skip-mute on, a position inside a mute section gives the end of that section; any other
     * position is given back as it is.
     */
    public long getSkipMutePosition(String voiceId, long position) {
        AudioSettingsInfo info = voiceId == null ? null : settingsInfos.get(voiceId);
        if (info == null || !info.isSkipMuteMode() || info.getMuteSections() == null) {
            return position;
        }
        for (Pair<Long, Long> section : info.getMuteSections()) {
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
     * Shows the bound settings view at the bottom of its parent, set to the current recording's
     * speed and skip-mute mode.
     */
    public void showSettingsLayout() {
        AudioSettingsLayout view = settingsView;
        if (view == null || currentVoiceUuid == null) {
            LogUtils.logWarn(TAG, "showSettingsLayout: no view or no voice");
            return;
        }
        view.dismissPopups();
        View content = LayoutInflater.from(view.context).inflate(R.layout.hvc_audio_settings_layout, null);
        view.titleText = content.findViewById(R.id.hvc_audio_settings_title);
        view.playSpeedLayout = content.findViewById(R.id.hvc_audio_settings_speed);
        view.skipMuteSwitch = content.findViewById(R.id.hvc_audio_settings_skip_mute);
        view.recordEditView = content.findViewById(R.id.hvc_audio_settings_record_edit);
        AudioSettingsInfo info = getSettingsInfo(currentVoiceUuid);
        view.playSpeedLayout.setPlaySpeed(info.getPlaySpeed());
        view.skipMuteSwitch.setChecked(info.isSkipMuteMode());
        view.itemClickListener = this;
        view.bindListeners();
        view.popupWindow = new HwPopupWindow(content, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        view.popupWindow.setFocusable(true);
        view.popupWindow.setOutsideTouchable(true);
        view.popupWindow.showAtLocation(view.parentView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onPlaySpeedClick(float playSpeed) {
        if (currentVoiceUuid == null) {
            return;
        }
        getSettingsInfo(currentVoiceUuid).setPlaySpeed(playSpeed);
        if (audioPlayer != null) {
            audioPlayer.setSpeed(playSpeed);
        }
    }

    @Override
    public void onRecordEditClick() {
        if (settingsView != null) {
            settingsView.dismissPopups();
        }
        if (voiceEditListener != null) {
            voiceEditListener.onEditCallback();
        }
    }

    @Override
    public void onSkipMuteClick(boolean muteMode) {
        if (currentVoiceUuid != null) {
            getSettingsInfo(currentVoiceUuid).setIsSkipMuteMode(muteMode);
        }
    }

    private AudioSettingsInfo getSettingsInfo(String voiceUuid) {
        return settingsInfos.computeIfAbsent(voiceUuid, uuid -> {
            AudioSettingsInfo info = new AudioSettingsInfo();
            info.setVoiceUuid(uuid);
            return info;
        });
    }
}
