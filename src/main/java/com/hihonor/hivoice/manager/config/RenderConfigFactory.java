/*
 * Builds the RenderConfig objects handed to the transcription page, each through one
 * RenderConfigBuilder chain. Every factory method reads the current dark mode, a default ASR
 * status that depends on whether network connection is allowed, the font size level and the screen
 * density scale, so two calls can give different configs if those settings change between them.
 * The methods differ in the colour resource, the status string, the speaker flags, and which items
 * and button functions they add. No state is kept; each call returns a new config.
 */
package com.hihonor.hivoice.manager.config;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.utils.AsrNetWorkUtils;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.utils.UiUtils;

/**
 * 转写页面js配置类
 *
 */
public class RenderConfigFactory {
    /**
     * Recording-page config: colour from colorAccent, status recording, speaker view hidden,
     * offline ASR support enabled, a control item where only the ASR button is active, and a text
     * item that lists by speaker with renaming, filtering and a list margin of 12.
     */
    public static RenderConfig getRenderConfigRecord(Context context) {
        // The colour is resolved through the context, so the value for the current theme is used;
        // the result is a packed ARGB int.
        int color = ContextCompat.getColor(context, R.color.colorAccent);

        // The ASR status comes from the context together with the network-permission check, so it
        // reflects the state at the moment of the call.
        return new RenderConfig.RenderConfigBuilder()
                .setDarkMode(CommonUtils.isDarkMode(context))
                .setStatus("recording")
                .setAsrStatus(CommonUtils.getDefaultAsrStatus(context, AsrNetWorkUtils.isAllowConnectNetwork(context)))
                .setShowSpeaker(false)
                .setSupportOfflineAsr(true)
                .setType("recorder")
                .addItem(
                        new RenderConfig.ItemConfigBuilder("control")
                                .addFunction(RenderConfig.Functions.BTN_ASR.build())
                                .addFunction(RenderConfig.Functions.BTN_TRANSLATE.active(false).build())
                                .addFunction(RenderConfig.Functions.BTN_SPEAKER.active(false).build())
                                .build()
                )
                .addItem(
                        new RenderConfig.ItemConfigBuilder("text")
                                .setListType("speaker")
                                .setEnableRenameSpeaker(true)
                                .setShowFiltering(true)
                                .setListMargin(12)
                                .build()
                )
                .setFontSizeRate(UiUtils.getFontSizeLevel(context))
                .setScale(UiUtils.getScreenDensityScale())
                .setType("recorder")
                .setActiveColor(color)
                .build();
    }

    /**
     * Variant with speaker display on and the notepad highlight colour. It adds a progress item
     * with the time label on the right and record and play buttons, and a control item of six
     * functions in which speaker and translate start inactive.
     */
    public static RenderConfig getTestRenderConfigRecord(Context context) {
        int color = ContextCompat.getColor(context, R.color.notepad_high_bright_color);

        return new RenderConfig.RenderConfigBuilder()
                .setDarkMode(CommonUtils.isDarkMode(context))
                .setStatus("recording")
                .setAsrStatus(CommonUtils.getDefaultAsrStatus(context, AsrNetWorkUtils.isAllowConnectNetwork(context)))
                .setShowSpeaker(true)
                .addItem(
                        new RenderConfig.ItemConfigBuilder("progress")
                                .setTimePosition("right")
                                .addFunction(RenderConfig.Functions.BTN_RECORD)
                                .addFunction(RenderConfig.Functions.BTN_PLAY)
                                .build()
                )
                .addItem(
                        new RenderConfig.ItemConfigBuilder("control")
                                .addFunction(RenderConfig.Functions.BTN_ASR.build())
                                .addFunction(RenderConfig.Functions.BTN_SPEAKER.active(false).build())
                                .addFunction(RenderConfig.Functions.BTN_TRANSLATE.active(false).build())
                                .addFunction(RenderConfig.Functions.BTN_MARK.build())
                                .addFunction(RenderConfig.Functions.BTN_SUMMARY.build())
                                .addFunction(RenderConfig.Functions.BTN_MORE.build())
                                .build()
                )
                .addItem(
                        new RenderConfig.ItemConfigBuilder("text")
                                .setListType("speaker")
                                .setEnableRenameSpeaker(true)
                                .setShowFiltering(true)
                                .setListMargin(12)
                                .build()
                )
                .setType("recorder")
                .setActiveColor(color)
                .setFontSizeRate(UiUtils.getFontSizeLevel(context))
                .setScale(UiUtils.getScreenDensityScale())
                .build();
    }

    /**
     * Same control and text items as the variant above, but the status is default and there is no
     * progress item. Neither the speaker flag nor offline ASR support is set here, so the
     * builder's own values apply for them.
     */
    public static RenderConfig getTestRenderConfigRecordNoSpeaker(Context context) {
        // Uses the same colour resource as the other test config, so both test variants share the
        // highlight colour.
        int color = ContextCompat.getColor(context, R.color.notepad_high_bright_color);

        return new RenderConfig.RenderConfigBuilder()
                .setDarkMode(CommonUtils.isDarkMode(context))
                .setStatus("default")
                .setAsrStatus(CommonUtils.getDefaultAsrStatus(context, AsrNetWorkUtils.isAllowConnectNetwork(context)))
                .addItem(
                        new RenderConfig.ItemConfigBuilder("control")
                                .addFunction(RenderConfig.Functions.BTN_ASR.build())
                                .addFunction(RenderConfig.Functions.BTN_SPEAKER.active(false).build())
                                .addFunction(RenderConfig.Functions.BTN_TRANSLATE.active(false).build())
                                .addFunction(RenderConfig.Functions.BTN_MARK.build())
                                .addFunction(RenderConfig.Functions.BTN_SUMMARY.build())
                                .addFunction(RenderConfig.Functions.BTN_MORE.build())
                                .build()
                )
                .addItem(
                        new RenderConfig.ItemConfigBuilder("text")
                                .setListType("speaker")
                                .setEnableRenameSpeaker(true)
                                .setShowFiltering(true)
                                .setListMargin(12)
                                .build()
                )
                .setType("recorder")
                .setActiveColor(color)
                .setFontSizeRate(UiUtils.getFontSizeLevel(context))
                .setScale(UiUtils.getScreenDensityScale())
                .build();
    }
}
