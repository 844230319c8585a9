/*
 * Keeps the recorder's consent state for the main agreement and its optional voice-to-text,
 * meeting-minutes and voice-improvement services in PreferenceUtil keys, and builds the consent
 * dialogs and styled text that go with them. One lazily created instance exposes a LiveData that
 * is true while consent is still needed. The constructor seeds it from the agreed flag and from
 * the stored versus latest statement and agreement versions. setAgreed(false),
 * setVoice2TextAgreed(false) and the negative buttons set it true, and each positive button sets
 * it false. Each create…Dialog method pairs a DialogBuilder subclass with listeners that write the
 * preferences and then pass the outcome to the caller's Consumer. Helpers also pick localized HTML
 * asset folders and attach bold or clickable spans to the first match of a given substring.
 */
package com.hihonor.soundrecorder.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.CloudParaUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.MathCompute;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.SoundRecorderReporter;
import com.android.soundrecorder.visual.RecorderPrivacyActivity;
import com.android.soundrecorder.visual.RecorderStatementActivity;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.hivoice.manager.NoteHiVoiceAgent;
import com.hihonor.hivoice.offlineasr.entity.OfflineAsrConfig;
import com.hihonor.soundrecorder.R;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

public final class CopyRightHelper {

    private static final String TAG = "CopyRightHelper";

    /**
     * True while the consent dialog should be shown. Click listeners and setters write it with
     * setValue, which LiveData allows only on the main thread, so those writers must run there.
     */
    private final MutableLiveData<Boolean> mCopyRightLiveData = new MutableLiveData<>();

    /**
     * Created lazily by getInstance and never cleared, so the LiveData lives for the whole
     * process.
     */
    private static CopyRightHelper sCopyrightHelper;

    public LiveData<Boolean> isShowCopyrightLiveData() {
        return mCopyRightLiveData;
    }

    /**
     * Seeds the LiveData with the same test as isShowCopyright. setValue throws off the main
     * thread, so a background first caller of getInstance uses postValue instead. Observers then
     * see that value only after the main looper runs it.
     */
    private CopyRightHelper() {
        if (AppUtils.isMainThread()) {
            mCopyRightLiveData.setValue(!this.isAgreed() || isAgreementVersionUpdate() || isStatementVersionUpdate());
        } else {
            mCopyRightLiveData.postValue(!this.isAgreed() || isAgreementVersionUpdate() || isStatementVersionUpdate());
        }
    }

    /**
     * synchronized makes the null check and the creation one atomic step, so concurrent first
     * callers share a single instance.
     */
    public static synchronized CopyRightHelper getInstance() {
        if (sCopyrightHelper == null) {
            sCopyrightHelper = new CopyRightHelper();
        }
        return sCopyrightHelper;
    }

    /**
     * Returns null only for a null activity. The dialog is built and returned even when the
     * activity is finishing or destroyed, but it is shown only while the activity is alive.
     * Agreeing records the main agreement, voice-to-text consent and both versions, and either
     * button reports the user's choice to callback.
     */
    public AlertDialog createVoice2TextDialog(Activity activity, Consumer<Boolean> callback) {
        if (activity == null) {
            HwLog.warn(TAG, "createVoice2TextDialog: activity is null");
            return null;
        }
        AlertDialog dialog = new Voice2TextDialogBuilder()
                    .setPositiveListener(this.createPositiveClickListener(callback))
                    .setNegativeListener(this.createNegativeClickListener(callback))
                    .build(activity);
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Same flow as createVoice2TextDialog, but agreeing switches on AI meeting minutes instead of
     * voice-to-text.
     */
    public AlertDialog createAiMeetingMinuteDialog(Activity activity, Consumer<Boolean> callback) {
        if (activity == null) {
            HwLog.warn(TAG, "createAiMeetingMinuteDialog: activity is null");
            return null;
        }
        AlertDialog dialog = new AiMeetingMinuteDialogBuilder()
                .setPositiveListener(this.createAiMeetingMinuteClickListener(callback))
                .setNegativeListener(this.createNegativeClickListener(callback))
                .build(activity);
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Shows the enhanced-service agreement, which links to the statement and privacy pages.
     * Agreeing has the same effect as in the AI meeting-minute dialog. Returns null only when
     * activity is null.
     */
    @Nullable
    public AlertDialog createAgreementCopyright(Activity activity, Consumer<Boolean> callback) {
        if (activity == null) {
            HwLog.warn(TAG, "createAgreementCopyright: activity is null");
            return null;
        }
        AlertDialog dialog = new AgreementCopyRightDialogBuilder()
                .setPositiveListener(this.createAgreementCopyRightClickListener(callback))
                .setNegativeListener(this.createNegativeClickListener(callback))
                .build(activity);
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Agreeing writes the agreed flag, voice-to-text consent and the pending-push bit, then stores
     * both latest versions so that isStatementVersionUpdate and isAgreementVersionUpdate turn
     * false. setValue notifies active observers synchronously before the callback runs, so
     * observers already see the agreed state.
     */
    @NonNull
    private DialogInterface.OnClickListener createPositiveClickListener(@Nullable Consumer<Boolean> callback) {
        return (dialog, which) -> {
            setAgreed(true);
            setVoice2TextAgreed(true);
            setPendingPush(true);
            saveUserAgreementVersion();
            savePrivacyStatementVersion();
            mCopyRightLiveData.setValue(Boolean.FALSE);
            if (callback != null) {
                callback.accept(Boolean.TRUE);
            }
        };
    }

    /**
     * Same steps as createPositiveClickListener, but it enables AI meeting minutes in place of
     * voice-to-text.
     */
    @NonNull
    private DialogInterface.OnClickListener createAiMeetingMinuteClickListener(@Nullable Consumer<Boolean> callback) {
        return (dialog, which) -> {
            setAgreed(true);
            setAllowedAiMeetingMinutes(true);
            setPendingPush(true);
            saveUserAgreementVersion();
            savePrivacyStatementVersion();
            mCopyRightLiveData.setValue(Boolean.FALSE);
            if (callback != null) {
                callback.accept(Boolean.TRUE);
            }
        };
    }

    /**
     * Builds a listener with the same steps as createAiMeetingMinuteClickListener, for use by the
     * agreement dialog.
     */
    @NonNull
    private DialogInterface.OnClickListener createAgreementCopyRightClickListener(@Nullable Consumer<Boolean> callback) {
        return (dialog, which) -> {
            setAgreed(true);
            setAllowedAiMeetingMinutes(true);
            setPendingPush(true);
            saveUserAgreementVersion();
            savePrivacyStatementVersion();
            mCopyRightLiveData.setValue(Boolean.FALSE);
            if (callback != null) {
                callback.accept(Boolean.TRUE);
            }
        };
    }

    /**
     * Declining writes no preference. It only marks consent as still needed and reports false, so
     * the same dialog can be offered again.
     */
    @NonNull
    private DialogInterface.OnClickListener createNegativeClickListener(@Nullable Consumer<Boolean> callback) {
        return (dialog, which) -> {
            mCopyRightLiveData.setValue(Boolean.TRUE);
            if (callback != null) {
                callback.accept(Boolean.FALSE);
            }
        };
    }

    /**
     * Welcome-screen path: records the agreement, pending push and both versions like the dialog
     * listeners, and also sets the welcome flag that needPrivacyWelcome reads. It touches neither
     * the LiveData nor the service consents.
     */
    public void onWelcomeAgreeBtnClick() {
        setAgreed(true);
        setPendingPush(true);
        saveUserAgreementVersion();
        savePrivacyStatementVersion();
        setIsPrivacyWelcomed(true);
    }

    /**
     * Lets LinkMovementMethod handle span taps while keeping the view out of focus. The empty
     * listener makes the view clickable with no action of its own, and long clicks are turned off.
     * Null views are ignored.
     */
    private void setupLinkableTextView(@Nullable HwTextView textView) {
        if (textView == null) {
            return;
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setFocusable(false);
        textView.setOnClickListener(view -> {
        });
        textView.setLongClickable(false);
    }

    /**
     * Styles only the first occurrence of appName. Example: text "Open Recorder now" with appName
     * "Recorder" gives start 5 and end 13, and each style in the array covers 5 to 13. When
     * appName is absent, indexOf returns -1 and end becomes appName.length() - 1. The styles are
     * then applied only if MathCompute.isRangeIn accepts that range.
     */
    private void setSpan(SpannableString spannableString, String appName, CharacterStyle[] characterStyles) {
        if (spannableString == null || appName == null || characterStyles == null) {
            return;
        }
        int start = spannableString.toString().indexOf(appName);
        int end = appName.length() + start;
        if (MathCompute.isRangeIn(start, end, spannableString.length())) {
            // Each style object must be distinct per call, because calling setSpan with a span
            // already attached to this text moves it rather than adding a second copy.
            for (CharacterStyle characterStyle : characterStyles) {
                spannableString.setSpan(characterStyle, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Same test as the constructor's seed, but read fresh from preferences on each call rather
     * than from the LiveData.
     */
    public boolean isShowCopyright() {
        return !this.isAgreed() || isStatementVersionUpdate() || isAgreementVersionUpdate();
    }



    /**
     * Stored as int 1 or 0 under first_show_copyright. Passing false also marks the dialog as
     * needed through setValue, so a false call must run on the main thread. Passing true leaves
     * the LiveData untouched.
     */
    @Deprecated
    public void setAgreed(boolean yesOrNo) {
        if (!yesOrNo) {
            mCopyRightLiveData.setValue(Boolean.TRUE);
        }
        PreferenceUtil.getInstance().putInt("first_show_copyright", yesOrNo ? 1 : 0);
    }

    /**
     * Turns off all three optional services. The voice-to-text step also sets the LiveData true,
     * so this method must run on the main thread.
     */
    public void disagreeAdditionalService() {
        setVoice2TextAgreed(false);
        setAllowedVoiceImprovement(false);
        setAllowedAiMeetingMinutes(false);
    }

    /**
     * The first argument 0 to reportVoiceToTextSwitch tags this switch, while
     * setAllowedAiMeetingMinutes passes 1. The choice is stored as an int under
     * agreement_voice_to_text.
     */
    public void setVoice2TextAgreed(boolean yesOrNo) {
        if (!yesOrNo) {
            mCopyRightLiveData.setValue(Boolean.TRUE);
        }
        HwLog.info(TAG, "setVoice2TextAgreed: isAgree = " + yesOrNo);
        SoundRecorderReporter.reportVoiceToTextSwitch(0, yesOrNo);
        PreferenceUtil.getInstance().putInt("agreement_voice_to_text", yesOrNo ? 1 : 0);
    }

    /**
     * Any stored non-zero value counts as agreed. A missing key reads as 0, which means not
     * agreed.
     */
    public boolean isAgreed() {
        return PreferenceUtil.getInstance().getInt("first_show_copyright", 0) != 0;
    }

    /**
     * With no stored choice, consent defaults to on for the China version and to off elsewhere.
     */
    public boolean isVoice2TextAgreed() {
        boolean agreeDefaultValue = PreferenceUtil.isChinaVersion();
        return PreferenceUtil.getInstance().getInt("agreement_voice_to_text", agreeDefaultValue ? 1 : 0) != 0;
    }

    /**
     * Stored as a boolean, unlike the int used for voice-to-text, with the same China-version
     * default.
     */
    public boolean isAiMeetingMinuteAgreed() {
        boolean agreeDefaultValue = PreferenceUtil.isChinaVersion();
        return PreferenceUtil.getInstance().getBoolean("ai_meeting_minutes", agreeDefaultValue);
    }

    /**
     * Writes the choice, reads it back and hands it to NoteHiVoiceAgent through a new
     * OfflineAsrConfig, so the engine's save-data setting follows the stored preference.
     */
    public void setAllowedVoiceImprovement(boolean isAllowed) {
        PreferenceUtil.getInstance().putBoolean("voice_improvement_program", isAllowed);
        OfflineAsrConfig offlineAsrConfig = new OfflineAsrConfig();
        offlineAsrConfig.setAllowSaveData(PreferenceUtil.getInstance().getBoolean("voice_improvement_program", false));
        NoteHiVoiceAgent.getInstance().setOfflineAsrConfig(offlineAsrConfig);
    }

    public void setAllowedAiMeetingMinutes(boolean allowedAiMeetingMinutes) {
        HwLog.info(TAG, "setAllowedAiMeetingMinutes: isAllowed = " + allowedAiMeetingMinutes);
        SoundRecorderReporter.reportVoiceToTextSwitch(1, allowedAiMeetingMinutes);
        PreferenceUtil.getInstance().putBoolean("ai_meeting_minutes", allowedAiMeetingMinutes);
    }

    /**
     * On first use the voice improvement program is switched off.
     * @return permitted or not
     */
    public boolean isAllowedVoiceImprovement() {
        // The first call marks the recorder as used and forces the program off, which also updates
        // NoteHiVoiceAgent. Later calls only read.
        boolean isFirstUse = PreferenceUtil.getInstance().getBoolean("first_use_recorder", true);
        if (isFirstUse) {
            PreferenceUtil.getInstance().putBoolean("first_use_recorder", false);
            setAllowedVoiceImprovement(false);
        }
        // The true default is reached only when first_use_recorder is already false and no
        // improvement choice was ever stored.
        return PreferenceUtil.getInstance().getBoolean("voice_improvement_program", true);
    }

    /**
     * Stores whether the privacy welcome has been accepted.
     * @param isPrivacyWelcomed isPrivacyWelcomed
     */
    public void setIsPrivacyWelcomed(boolean isPrivacyWelcomed) {
        PreferenceUtil.getInstance().putBoolean("agreement_copyright", isPrivacyWelcomed);
    }

    /**
     * Reads the flag written by setIsPrivacyWelcomed, which is false until the welcome is
     * accepted.
     */
    public boolean isCopyRightAgreement() {
        return PreferenceUtil.getInstance().getBoolean("agreement_copyright", false);
    }

    /**
     * Order matters: a version change clears the welcome flag before the region and demo checks,
     * so the flag is reset even when those checks return false. Returns true only when
     * speech-to-text is available, the build is the China version, it is not a demo build, and the
     * welcome flag is unset.
     */
    public boolean needPrivacyWelcome() {
        if (!PreferenceUtil.isSpeech2TextAvailable()) {
            return false;
        }
        if (isStatementVersionUpdate() || isAgreementVersionUpdate()) {
            HwLog.info(TAG, "Statement or Agreement Version Update.");
            setIsPrivacyWelcomed(false);
        }

        if (!PreferenceUtil.isChinaVersion()) {
            HwLog.info(TAG, "version is oversea, do not need show privacy.");
            return false;
        }

        if (isDemoVersion()) {
            HwLog.info(TAG, "The version is demo.");
            return false;
        }
        return !PreferenceUtil.getInstance().getBoolean("agreement_copyright", false);
    }

    @NonNull
    public String getRelatedUserId() {
        // Returns an empty string, never null, when no id is stored.
        return PreferenceUtil.getInstance().getString("related_user_id", "");
    }

    /**
     * Stores the latest statement version under statement_version, the key that
     * isStatementVersionUpdate compares against.
     */
    private void saveUserAgreementVersion() {
        PreferenceUtil.getInstance().putInt("statement_version", getLatestStatementVersion());
    }

    /**
     * Stores the latest agreement version under user_agreement_version, the key that
     * isAgreementVersionUpdate compares against.
     */
    private void savePrivacyStatementVersion() {
        PreferenceUtil.getInstance().putInt("user_agreement_version", getLatestAgreementVersion());
    }

    /**
     * True when the stored statement version is below the latest one. With nothing stored the
     * saved value reads as 0, and since the built-in floor is positive this returns true.
     */
    private boolean isStatementVersionUpdate() {
        return PreferenceUtil.getInstance().getInt("statement_version", 0) < getLatestStatementVersion();
    }

    private boolean isAgreementVersionUpdate() {
        int savedVersion = PreferenceUtil.getInstance().getInt("user_agreement_version", 0);

        // A stored value of 11 counts as current, whatever the latest version is.
        if (savedVersion == 11) {
            return false;
        }

        return savedVersion < getLatestAgreementVersion();
    }

    /**
     * The latest version is the larger of the value under latest_privacy_statement_version and the
     * built-in floor. A missing (0) or lower stored value therefore yields the floor and never
     * lowers the requirement.
     */
    public int getLatestStatementVersion() {
        int defaultVersion = 20231109;
        int latestStatementVersion = PreferenceUtil.getInstance().getInt("latest_privacy_statement_version", 0);
        return Math.max(latestStatementVersion, defaultVersion);
    }

    /**
     * Same rule as getLatestStatementVersion, using the value under latest_user_agreement_version.
     */
    public int getLatestAgreementVersion() {
        int defaultAgreementVersion = 20231109;
        int latestAgreementVersion = PreferenceUtil.getInstance().getInt("latest_user_agreement_version", 0);
        return Math.max(latestAgreementVersion, defaultAgreementVersion);
    }

    /**
     * The flag key holds a bit set, and bit 1 is the pending-push bit used by setPendingPush.
     */
    private int getFlag() {
        return PreferenceUtil.getInstance().getInt("flag", 0);
    }

    private void setFlag(int flag) {
        PreferenceUtil.getInstance().putInt("flag", flag);
    }

    /**
     * ORs the given bits in. Example: with flag 2, addFlag(1) stores 3.
     */
    private void addFlag(int pendingPush) {
        setFlag(getFlag() | pendingPush);
    }

    /**
     * Clears only the given bits. Example: with flag 3, removeFlag(1) stores ~1 & 3 = 2.
     */
    private void removeFlag(int pendingPush) {
        setFlag(~pendingPush & getFlag());
    }

    /**
     * Sets or clears bit 1 of the flag preference and leaves the other bits as they are.
     */
    @Deprecated
    public void setPendingPush(boolean isPendingPush) {
        if (isPendingPush) {
            addFlag(1);
        } else {
            removeFlag(1);
        }
    }

    /**
     * Builds the html asset URL from the html prefix, the chosen folder and the file name. For
     * example, locale fr-CA with the file present in html/fr_ca yields the prefix followed by
     * fr_ca and the file name. A null context or an empty file name yields an empty string.
     */
    public String getAssetPath(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return "";
        }
        // Lower-cased under a fixed English locale, so folder names don't change under locales
        // with special case rules such as Turkish.
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        String country = Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
        String assetFolderName = getAssetFolderName(context.getAssets(), language, country, fileName);
        final String separator = File.separator;
        String sAssetPathTemp = "file:///android_asset/html" + separator;
        return sAssetPathTemp + assetFolderName + separator + fileName;
    }

    /**
     * Chinese locales map to zh_cn, zh_hk or zh_tw. Other locales try language_country, then
     * language. For example, fr-CA tries html/fr_ca, then html/fr. A folder without the file falls
     * back to en.
     */
    private String getAssetFolderName(AssetManager am, String language, String country, String fileName) {
        String folderName = language;

        if (isSpecialLanguage(language)) {
            // A language tag containing Hans selects simplified Chinese whatever the country is.
            // Other zh locales go by country.
            if (Locale.getDefault().toLanguageTag().contains("Hans")) {
                folderName = "zh_cn";
            } else {
                // Hong Kong and Macau share zh_hk, and any other zh locale gets zh_tw.
                if ("hk".equalsIgnoreCase(country) || "mo".equalsIgnoreCase(country)) {
                    folderName = "zh_hk";
                } else {
                    folderName = "zh_tw";
                }
            }
            // A missing Chinese file falls back to en, not to another Chinese folder.
            if (!isFileExist(am, fileName, folderName)) {
                folderName = "";
            }
        } else {
            // With an empty country the candidate equals the plain language, so both checks below
            // test the same folder.
            String tmpFolderName = folderName + (!TextUtils.isEmpty(country) ? "_" + country.toLowerCase(Locale.ENGLISH) : "");
            if (isFileExist(am, fileName, tmpFolderName)) {
                folderName = tmpFolderName;
            } else if (!isFileExist(am, fileName, folderName)) {
                folderName = "";
                HwLog.warn(TAG, "getAssetFolderName: using default folderName");
            }
        }
        // folderName is an empty string. take en
        return TextUtils.isEmpty(folderName) ? "en" : folderName;
    }

    /**
     * Looks only at the direct listing of html/filePathName and matches the file name exactly. Any
     * listing failure counts as absent.
     */
    private boolean isFileExist(AssetManager am, String fileName, String filePathName) {
        if (am == null || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(filePathName)) {
            return false;
        }
        String filePath = "html/" + filePathName;
        try {
            List<String> contents = Arrays.asList(am.list(filePath));
            return contents.contains(fileName);
        } catch (IOException e) {
            HwLog.error(TAG, "isFileExist has an IOException!");
            return false;
        }
    }

    /**
     * This is a substring match, so any language code containing zh goes to the Chinese folders.
     */
    private boolean isSpecialLanguage(String language) {
        return !TextUtils.isEmpty(language) && language.contains("zh");
    }

    /**
     * New style objects are created for each string, because one span instance can't cover two
     * ranges in the same text. Strings that are not found are skipped by setSpan. Color and font
     * family come from ViewKt for the given context.
     */
    public void setBoldSpan(final Context context, String[] needBoldSpanList, SpannableString spannableString) {
        if (needBoldSpanList == null || spannableString == null) {
            return ;
        }

        for (String boldText : needBoldSpanList) {
            setSpan(spannableString, boldText, new CharacterStyle[]
                    {new ForegroundColorSpan(ViewKt.getTextColorPrimary(context)),
                            new TypefaceSpan(ViewKt.getTextFontFamilyMedium(context)), new StyleSpan(Typeface.NORMAL)});
        }
    }

    /**
     * Pairs clickableSpanText[i] with classes[i], so classes must be at least as long as
     * clickableSpanText or the loop throws ArrayIndexOutOfBoundsException. One TypefaceSpan is
     * built and then wrapped for each entry, since CharacterStyle.wrap gives a distinct span
     * object, while setting the same object twice would move it.
     */
    public void setClickableSpan(final Activity activity, SpannableString spannableString, String[] clickableSpanText,
                                 Class<?>[] classes) {
        if (activity == null || clickableSpanText == null
                || classes == null || spannableString == null) {
            return;
        }

        int clickableSize = clickableSpanText.length;
        TypefaceSpan typefaceSpan = new TypefaceSpan(ViewKt.getTextFontFamilyMedium(activity));
        for (int i = 0; i < clickableSize; i++) {
            ClickableSpan clickableSpan = new CopyrightClickableSpan(activity, classes[i]);
            setSpan(spannableString, clickableSpanText[i], new CharacterStyle[]
                    {clickableSpan, CharacterStyle.wrap(typefaceSpan)});
        }
    }

    /**
     * A null text or SpannableString is passed on to setSpan, which returns without styling.
     */
    public void setClickableSpan(final Activity activity, SpannableString spannableString, String clickableSpanText,
                                 ClickableSpan clickableSpan) {
        if (activity == null || clickableSpan == null) {
            return;
        }
        setSpan(spannableString, clickableSpanText, new CharacterStyle[]
                {clickableSpan, CharacterStyle.wrap(new TypefaceSpan(ViewKt.getTextFontFamilyMedium(activity)))});
    }

    /**
     * Holds a strong reference to the starting activity for as long as the text carrying this span
     * is kept.
     */
    private static class CopyrightClickableSpan extends ClickableSpan {
        private Activity mStartActivity;
        private Class<?> mTargetActivityClass;

        CopyrightClickableSpan(Activity startActivity, Class<?> targetActivityClass) {
            this.mStartActivity = startActivity;
            this.mTargetActivityClass = targetActivityClass;
        }

        /**
         * Opens the target by explicit class. A missing activity is logged instead of crashing the
         * click.
         */
        @Override
        public void onClick(@NonNull View widget) {
            if (mStartActivity == null || mTargetActivityClass == null) {
                return;
            }
            Intent intent = new Intent(mStartActivity, mTargetActivityClass);
            try {
                mStartActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                HwLog.error(TAG, "ActivityNotFoundException . ");
            }
        }

        /**
         * Applies the link color with no underline or shadow. super is not called, so no default
         * link style applies, and without an activity the paint is left unchanged.
         */
        @Override
        public void updateDrawState(@NonNull TextPaint textPaint) {
            if (mStartActivity != null) {
                textPaint.setColor(mStartActivity.getColor(R.color.text_color_link));
                textPaint.setUnderlineText(false);
                textPaint.clearShadowLayer();
            }
        }
    }

    /**
     * The vendor matches demo in any letter case, while the country matches only in lower case.
     * The empty defaults never match.
     */
    private static boolean isDemoVersion() {
        String vendor = SystemPropertiesEx.get("msc.sys.vendor", "");
        String country = SystemPropertiesEx.get("msc.sys.country", "");
        boolean isVendorDemo = "demo".equalsIgnoreCase(vendor);
        return "demo".equals(country) || isVendorDemo;
    }

    /**
     * Holds the two button listeners set before build. A listener left unset stays null, which
     * AlertDialog accepts as a button that only dismisses.
     */
    private abstract static class DialogBuilder {
        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener negativeListener;

        /**
         * Returns the base type, so build must come last in a chain.
         */
        DialogBuilder setPositiveListener(DialogInterface.OnClickListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        DialogBuilder setNegativeListener(DialogInterface.OnClickListener negativeListener) {
            this.negativeListener = negativeListener;
            return this;
        }

        @NonNull
        public abstract AlertDialog build(@NonNull Activity activity);
    }

    /**
     * Reaches the span helpers through getInstance. Like the other builders, it makes the dialog
     * non-cancelable, so back presses and outside touches don't dismiss it.
     */
    private class AgreementCopyRightDialogBuilder extends DialogBuilder {
        @Override
        @NonNull
        public AlertDialog build(@NonNull Activity activity) {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.privacy_notification_enhanced_service_title)
                    .setPositiveButton(R.string.privacy_policy_agree, this.positiveListener)
                    .setNegativeButton(R.string.cancel, this.negativeListener)
                    .setCancelable(false)
                    .create();
            // Each text view is optional: a layout lacking one of these ids simply leaves that
            // part out.
            View view = dialog.getLayoutInflater().inflate(R.layout.layout_agreement_copyright_dialog, null);
            HwTextView firstContent = view.findViewById(R.id.dialog_text_one);
            HwTextView contractViewThree = view.findViewById(R.id.dialog_text_agree);
            HwTextView contractViewFour = view.findViewById(R.id.dialog_text_agree_two);
            Resources resources = AppUtils.getResources();
            if (firstContent != null) {
                String subTitleContent;
                // The subtitle variant depends on the AI configuration reported by CloudParaUtils.
                if (CloudParaUtils.getInstance().isSupportAiConfig()) {
                    subTitleContent = resources.getString(R.string.privacy_notification_enhanced_service_subtitle_oversea_two);
                } else {
                    subTitleContent = resources.getString(R.string.privacy_notification_enhanced_service_subtitle_oversea_one);
                }
                firstContent.setText(subTitleContent);
            }
            if (contractViewThree != null) {
                String appPurposes = resources.getString(R.string.app_purposes);
                String userInternetPermission = resources.getString(R.string.user_internet_permision);
                String enhancedServicePermissions = resources.getString(R.string.enhanced_service_permissions);
                String deviceInformationContent = resources.getString(R.string.asia_africa_and_latin_device_information);
                String uploadAudioInformationContent = resources.getString(R.string.asia_africa_and_latin_upload_audio_information);
                // The five parts are formatted into one template, and each is then bolded at its
                // first occurrence in the result.
                String tmpStr = resources.getString(R.string.asia_africa_and_latin_permissions_and_user_agreement_one,
                        appPurposes, userInternetPermission, enhancedServicePermissions, deviceInformationContent, uploadAudioInformationContent);
                SpannableString spannableString = new SpannableString(tmpStr);
                CopyRightHelper.getInstance().setBoldSpan(activity, new String[]{appPurposes, userInternetPermission,
                        enhancedServicePermissions, deviceInformationContent, uploadAudioInformationContent}, spannableString);
                contractViewThree.setText(spannableString);
            }
            if (contractViewFour != null) {
                String userContractTitle = resources.getString(R.string.enhanced_service_user_contract_title);
                String privacyTitle = resources.getString(R.string.enhanced_service_privacy_statement_title);
                String tmpString;
                // Europe builds use a different template. Both templates receive the contract and
                // privacy titles that become links.
                if (PreferenceUtil.IS_EUROPE_RELEASE_VERSION) {
                    tmpString = resources.getString(R.string.europe_permissions_and_user_agreement, userContractTitle, privacyTitle);
                } else {
                    tmpString = resources.getString(R.string.asia_permissions_and_user_agreement, userContractTitle, privacyTitle);
                }
                SpannableString spannableString = new SpannableString(tmpString);
                // The titles link, in order, to RecorderStatementActivity and
                // RecorderPrivacyActivity. LinkMovementMethod is what lets taps reach the
                // ClickableSpans.
                CopyRightHelper.getInstance().setClickableSpan(activity, spannableString, new String[]{userContractTitle, privacyTitle},
                        new Class[]{RecorderStatementActivity.class, RecorderPrivacyActivity.class});
                contractViewFour.setMovementMethod(LinkMovementMethod.getInstance());
                contractViewFour.setText(spannableString);
            }
            dialog.setView(view);
            return dialog;
        }
    }

    /**
     * Calls the outer instance's setSpan directly and styles only the network-connection phrase,
     * in bold.
     */
    private class AiMeetingMinuteDialogBuilder extends DialogBuilder {
        @Override
        @NonNull
        public AlertDialog build(@NonNull Activity activity) {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.privacy_notification_ai_title)
                    .setPositiveButton(R.string.privacy_policy_agree, this.positiveListener)
                    .setNegativeButton(R.string.cancel, this.negativeListener)
                    .setCancelable(false)
                    .create();
            View view = dialog.getLayoutInflater().inflate(R.layout.layout_ai_meeting_dialog, null);
            HwTextView contractViewTwo = view.findViewById(R.id.dialog_text_agree);
            if (contractViewTwo != null) {
                String networkConnectString = AppUtils.getResources().getString(R.string.connect_network);
                String contractBStr = AppUtils.getResources().getString(R.string.speech_text_dialog_msg_2, networkConnectString);
                SpannableString spannableString = new SpannableString(contractBStr);
                setSpan(spannableString, networkConnectString, new CharacterStyle[]
                        {new ForegroundColorSpan(ViewKt.getTextColorPrimary(activity)),
                                new TypefaceSpan(ViewKt.getTextFontFamilyMedium(activity)),
                                new StyleSpan(Typeface.BOLD)});
                contractViewTwo.setText(spannableString);
                // Called after the text is set, so taps run through LinkMovementMethod and the
                // view stays unfocusable.
                setupLinkableTextView(contractViewTwo);
            }
            dialog.setView(view);
            return dialog;
        }
    }

    /**
     * Same pattern as AiMeetingMinuteDialogBuilder, but with the voice-to-text layout, title,
     * subtitle and message.
     */
    private class Voice2TextDialogBuilder extends DialogBuilder {
        @Override
        @NonNull
        public AlertDialog build(@NonNull Activity activity) {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.privacy_notification_title_oversea)
                    .setPositiveButton(R.string.privacy_policy_agree, this.positiveListener)
                    .setNegativeButton(R.string.cancel, this.negativeListener)
                    .setCancelable(false)
                    .create();
            View view = dialog.getLayoutInflater().inflate(R.layout.layout_speech_firstin_dialog, null);
            HwTextView contractViewOne = view.findViewById(R.id.dialog_text_one);
            HwTextView contractViewTwo = view.findViewById(R.id.dialog_text_agree);
            if (contractViewOne != null) {
                contractViewOne.setText(R.string.privacy_notification_subtitle_oversea);
            }
            if (contractViewTwo != null) {
                String networkConnectString = AppUtils.getResources().getString(R.string.connect_network);
                String contractBStr = AppUtils.getResources().getString(R.string.speech_text_dialog_msg_oversea, networkConnectString);
                SpannableString spannableString = new SpannableString(contractBStr);
                setSpan(spannableString, networkConnectString, new CharacterStyle[]
                        {new ForegroundColorSpan(ViewKt.getTextColorPrimary(activity)),
                                new TypefaceSpan(ViewKt.getTextFontFamilyMedium(activity)),
                                new StyleSpan(Typeface.BOLD)});
                contractViewTwo.setText(spannableString);
                setupLinkableTextView(contractViewTwo);
            }
            dialog.setView(view);
            return dialog;
        }
    }
}
