/*
 * Static helpers around the shared TagRepo singleton, which holds the tags and file path currently
 * in use, so most getters and setters here read or change that one shared state. MultiTag objects
 * are turned into VoiceMarkEntity records for HiVoiceHelper, and getDisplayName supplies the shown
 * name for each. insertOneTag stamps the tag with its file, converts it, hands it to HiVoiceHelper
 * and reports through a callback. Backup support goes both ways: startBackupCurTags writes the
 * current tags to a file off the calling thread, and restoreTagFromBackupFile parses one
 * semicolon-separated line back into an entity.
 */
package com.hihonor.soundrecorder.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.backup.RecordBackupUtils;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.visual.ImageMemoryCacheManager;
import com.android.soundrecorder.visual.MultiTag;
import com.android.soundrecorder.visual.PictureTag;
import com.android.soundrecorder.visual.RecorderTag;
import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.hivoice.HiVoiceHelper;
import com.hihonor.soundrecorder.widget.taglist.views.TagRepo;
import com.hihonor.uikit.hnbubble.widget.HnBubbleStyle;
import com.hihonor.uikit.phone.hnbubble.widget.HnBubblePop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

public class TagUtils {
    public static boolean isTagEmpty() {
        return TagRepo.INSTANCE.isEmpty();
    }

    public static void clearTags(String filePath) {
        TagRepo.INSTANCE.clear(filePath);
    }

    public static void clearAllTags() {
        TagRepo.INSTANCE.clear();
    }

    public static List<MultiTag> getAllTags() {
        return TagRepo.INSTANCE.getTags();
    }

    public static String getPath() {
        return TagRepo.INSTANCE.getPath();
    }

    public static boolean addOneTag(MultiTag tag) {
        return TagRepo.INSTANCE.addItem(tag);
    }

    public static int getTagsCount() {
        return TagRepo.INSTANCE.getCount();
    }

    /**
     * Symmetric and strict: 1000 and 1999 are 999 apart, so this is true, while 1000 and 2000 are
     * exactly 1000 apart, so it is false.
     */
    public static boolean isTimeInOneSecond(long time1, long time2) {
        return Math.abs(time1 - time2) < 1000;
    }

    public static boolean isTimeInHalfSecond(long time1, long time2) {
        return Math.abs(time1 - time2) < 500;
    }

    public static boolean isInOneSecondInsertTag(long time) {
        return TagRepo.INSTANCE.isInOneSecondInsertTag(time);
    }

    public static boolean isTimeLessThanOneSecond(long time) {
        return TagRepo.INSTANCE.isTimeLessThanOneSecond(time);
    }

    /**
     * <p>getVoiceMarkEntities.</p>
     *
     * @param tags     a {@link java.util.List} object.
     * @param duration a long.
     * @return a {@link java.util.List} object.
     */
    public static List<VoiceMarkEntity> getVoiceMarkEntities(List<MultiTag> tags, long duration) {
        if (tags == null || tags.isEmpty()) {
            HwLog.info("TagUtils", "getVoiceMarkEntities tags is null or empty");
            return Collections.emptyList();
        }
        // Reverses a copy so the caller's list keeps its order. Null elements are skipped, so the
        // result can be shorter than the input.
        List<MultiTag> reversedTags = new ArrayList<>(tags);
        Collections.reverse(reversedTags);
        List<VoiceMarkEntity> entities = new java.util.ArrayList<>();
        for (MultiTag mt : reversedTags) {
            if (mt != null) {
                VoiceMarkEntity entity = new VoiceMarkEntity();
                int quickTagTextIndex = (int) mt.getQuickTagTextIndex();
                entity.setCount(quickTagTextIndex);
                String displayName = getDisplayName(null, mt, "");
                entity.setDisplayName(displayName);
                // Clamps the tag time to the recording length: a tag at 12000 with a duration of
                // 10000 is stored as 10000.
                entity.setAbsoluteTime(Math.min(mt.getStartInSession(), duration));
                entity.setType(mt.getTagType());
                PictureTag picTag = mt.getPicTag();
                if (picTag != null) {
                    entity.setPicPath(picTag.getContent());
                    entity.setCopyPicPath(picTag.getCopyPicPath());
                }
                entity.setTagData(mt.getCurFile());
                entities.add(entity);
                // A quick-tag index below 1 is still added; it is only logged for diagnosis.
                if (quickTagTextIndex < 1) {
                    HwLog.error("TagUtils", "getVoiceMarkEntities name: " + displayName + ", quickTagTextIndex: " + quickTagTextIndex + ", time: " + mt.getStartInSession() + ", type: " + mt.getTagType() + ", duration: " + duration);
                }
            }
        }
        return entities;
    }

    /**
     * For type 0, any non-null defaultTitle is returned as is, even an empty one. The callers in
     * this class pass "", so they get an empty name for such tags. The localized quick-mark string
     * is used only when defaultTitle is null and a context, or the application context, can be
     * found. Every other type, or type 0 without a context, falls back to the text tag's content,
     * or "" if there is none.
     */
    public static String getDisplayName(Context context, MultiTag mt, String defaultTitle) {
        if (mt == null) {
            return "";
        }
        if (mt.getTagType() == 0) {
            if (defaultTitle != null) {
                return defaultTitle;
            }
            if (context == null) {
                Context app = AppUtils.getApp();
                if (app != null) {
                    context = app.getApplicationContext();
                }
            }
            if (context != null) {
                return context.getString(R.string.quick_mark_btn_new);
            }
        }
        RecorderTag textTag = mt.getTextTag();
        if (textTag != null) {
            return textTag.getContent();
        }
        return "";
    }

    /**
     * <p>getVoiceMarkEntities.</p>
     *
     * @param tag a {@link com.android.soundrecorder.visual.MultiTag} object.
     * @return a {@link java.util.List} object.
     */
    public static List<VoiceMarkEntity> getVoiceMarkEntities(MultiTag tag) {
        // Same mapping as the list version, but the time is not clamped because no duration is
        // given. The result is a one-element list, as HiVoiceHelper.addVoiceMarkInfoList expects.
        if (tag == null) {
            HwLog.info("TagUtils", "getVoiceMarkEntities tag is null");
            return Collections.emptyList();
        }
        VoiceMarkEntity entity = new VoiceMarkEntity();
        int quickTagTextIndex = (int) tag.getQuickTagTextIndex();
        entity.setCount(quickTagTextIndex);
        String displayName = getDisplayName(null, tag, "");
        entity.setDisplayName(displayName);
        entity.setAbsoluteTime(tag.getStartInSession());

        List<VoiceMarkEntity> entities = new ArrayList<>();
        entities.add(entity);
        entity.setType(tag.getTagType());
        PictureTag picTag = tag.getPicTag();
        if (picTag != null) {
            entity.setPicPath(picTag.getContent());
            entity.setCopyPicPath(picTag.getCopyPicPath());
        }
        entity.setTagData(tag.getCurFile());
        if (quickTagTextIndex < 1) {
            HwLog.error("TagUtils", "getVoiceMarkEntities name: " + displayName + ", quickTagTextIndex: " + quickTagTextIndex + ", time: " + tag.getStartInSession()
                    + ", type: " + tag.getTagType());
        }
        return entities;
    }

    /**
     * mt is dereferenced at once, so it must not be null. Like the single-tag list variant, the
     * time is taken unclamped.
     */
    public static VoiceMarkEntity mapMultiTagToVoiceMarkEntity(MultiTag mt) {
        VoiceMarkEntity entity = new VoiceMarkEntity();
        int quickTagTextIndex = (int) mt.getQuickTagTextIndex();
        entity.setCount(quickTagTextIndex);
        String displayName = getDisplayName(null, mt, "");
        entity.setDisplayName(displayName);
        entity.setAbsoluteTime(mt.getStartInSession());
        entity.setType(mt.getTagType());
        PictureTag picTag = mt.getPicTag();
        if (picTag != null) {
            entity.setPicPath(picTag.getContent());
            entity.setCopyPicPath(picTag.getCopyPicPath());
        }

        entity.setTagData(mt.getCurFile());
        if (quickTagTextIndex < 1) {
            HwLog.error("TagUtils", "mapMultiTagToVoiceMarkEntity name: " + displayName + ", quickTagTextIndex: " + quickTagTextIndex + ", time: " + mt.getStartInSession()
                    + ", type: " + mt.getTagType());
        }
        return entity;
    }

    public static Optional<HnBubblePop> getHnBubblePop(Context context, View view) {
        if (context == null || view == null) {
            HwLog.info("TagUtils", "getHnBubblePop context or view is null");
            return Optional.empty();
        }

        // The bubble style attribute depends only on whether the app is in night mode.
        int defStyleAttr = AppUtils.isNightMode(context) ? 275 : 258;

        HnBubblePop hnBubblePop = new HnBubblePop(context, defStyleAttr);
        hnBubblePop.setAnchorView(view)
                .setMessage(context.getString(R.string.long_press_editable))
                .setIsShowAnim(true)
                .setShowShadow(true)
                .setSupportRTL(true)
                .setArrowDirection(HnBubbleStyle.ArrowDirection.BOTTOM)
                .setArrowOffsetRatio(-1.0f);

        return Optional.of(hnBubblePop);
    }

    public static void replaceTagPromptFiles(String oldFileName, String newFileName) {
        if (oldFileName == null || TextUtils.isEmpty(oldFileName)) {
            HwLog.info("TagUtils", "replaceTagPromptFiles oldFileName is null or empty");
            return;
        }
        // The preference stores names as entries of the form " name ,". For example, " a.m4a ,
        // b.m4a ," with a.m4a renamed to c.m4a becomes " c.m4a , b.m4a ,". A null or empty new
        // name removes the entry. Matching the spaces and comma keeps a name from matching inside
        // a longer one.
        String tagPromptFiles = PreferenceUtil.getInstance().getString("tag_prompt_files", "");
        if (tagPromptFiles.contains(" " + oldFileName + " ,")) {
            if (newFileName != null && !TextUtils.isEmpty(newFileName)) {
                tagPromptFiles = tagPromptFiles.replace(" " + oldFileName + " ,", " " + newFileName + " ,");
            } else {
                tagPromptFiles = tagPromptFiles.replace(" " + oldFileName + " ,", "");
            }
        }
        // Written back even when nothing matched, which just stores the same value again.
        PreferenceUtil.getInstance().putString("tag_prompt_files", tagPromptFiles);
    }

    public static Optional<VoiceMarkEntity> restoreTagFromBackupFile(String readLine) {
        if (TextUtils.isEmpty(readLine)) {
            HwLog.error("TagUtils", "restoreTagFromBackupFile readLine is null or empty");
            return Optional.empty();
        }
        // A limit of -1 keeps trailing empty fields, so a line whose last fields are empty still
        // splits into all 8 and passes the count check.
        String[] spilted = readLine.split(";", -1);
        if (spilted.length != 8) {
            HwLog.error("TagUtils", "restoreTagFromBackupFile " + readLine);
            return Optional.empty();
        }

        VoiceMarkEntity voiceMarkEntity = new VoiceMarkEntity();
        // Field order is tagData;type;time;displayName;picPath;copyPicPath;count, with an eighth
        // field that is not read. Bad numbers default to 0. The literal text "null", as written
        // when a value was null, becomes "" or 0.
        voiceMarkEntity.setTagData(spilted[0]);
        voiceMarkEntity.setType(ParseUtils.parseInt(spilted[1], 0));
        voiceMarkEntity.setAbsoluteTime(ParseUtils.parseFloat(spilted[2], 0.0f));
        if ("null".equals(spilted[3])) {
            voiceMarkEntity.setDisplayName("");
        } else {
            voiceMarkEntity.setDisplayName(spilted[3]);
        }
        if ("null".equals(spilted[4])) {
            voiceMarkEntity.setPicPath("");
        } else {
            voiceMarkEntity.setPicPath(spilted[4]);
        }
        if ("null".equals(spilted[5])) {
            voiceMarkEntity.setCopyPicPath("");
        } else {
            voiceMarkEntity.setCopyPicPath(spilted[5]);
        }
        if ("null".equals(spilted[6])) {
            voiceMarkEntity.setCount(0);
        } else {
            voiceMarkEntity.setCount(ParseUtils.parseInt(spilted[6], 0));
        }
        HwLog.info("TagUtils", "restoreTagFromBackupFile quickTagTextIndex: " + spilted[6] + ", content: " + spilted[3]);

        return Optional.of(voiceMarkEntity);
    }

    public static void insertOneTag(String filePath, MultiTag multiTag, final Consumer<Boolean> callback) {
        if (TextUtils.isEmpty(filePath) || multiTag == null) {
            if (callback != null) {
                callback.accept(Boolean.FALSE);
            }
            return;
        }

        HwLog.info("TagUtils", "insertOneTag" + " filePath: " + filePath + ", quickTagTextIndex: " + multiTag.getQuickTagTextIndex() + ", time: " + multiTag.getStartInSession());
        // Must run before getVoiceMarkEntities, because the entity's tagData is read from the
        // tag's current file.
        multiTag.setCurFile(filePath);
        HiVoiceHelper.addVoiceMarkInfoList(
                FileUtils.getFileShowNameFromPath(filePath),
                TagUtils.getVoiceMarkEntities(multiTag),
                list -> {
                    logOnAddingVoiceMarkInfoListCallback("TagUtils", list);
                    // TRUE is reported whenever HiVoiceHelper invokes the completion, whatever
                    // list it returns. FALSE is reported only for the invalid input checked above.
                    if (callback != null) {
                        callback.accept(Boolean.TRUE);
                    }
                }
        );
    }

    public static void logOnAddingVoiceMarkInfoListCallback(String tag, List<VoiceMarkEntity> list) {
        String msg = "addVoiceMarkInfoList ";
        if (list != null && !list.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            // Logs only the list size and the first entry, for example "addVoiceMarkInfoList 3:
            // {[0] <tagData>, <count>, <time> }". A null or empty list logs "addVoiceMarkInfoList
            // 0".
            stringBuilder.append(list.size()).append(": ")
                    .append("{")
                    .append("[0] ")
                    .append(list.get(0).getTagData()).append(", ")
                    .append(list.get(0).getCount()).append(", ")
                    .append(list.get(0).getAbsoluteTime())
                    .append(" }");
            msg += stringBuilder.toString();
        } else {
            msg += "0";
        }

        HwLog.info(tag, msg);
    }

    public static long getActiveTagTime() {
        return TagRepo.INSTANCE.getActiveTagTime();
    }

    public static void setActiveTagTime(long timestamp) {
        TagRepo.INSTANCE.setActiveTagTime(timestamp);
    }

    public static boolean isTagsSyncing() {
        return TagRepo.INSTANCE.isTagsSyncing();
    }

    public static long queryQuickTagTextIndex(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return -1;
        }
        // Reads the shared repository's tags, not tags looked up by filePath; the path is checked
        // only for emptiness. The result is the highest quick-tag index among the non-null tags.
        // It is -1 if there are none.
        List<MultiTag> tagList = getAllTags();
        if (tagList == null || tagList.isEmpty()) {
            return -1;
        }

        OptionalLong opLong;
        opLong = tagList.stream()
                .filter(Objects::nonNull)
                .mapToLong(MultiTag::getQuickTagTextIndex).max();

        return opLong.isPresent() ? opLong.getAsLong() :  -1;
    }

    public static void startBackupCurTags(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            HwLog.error("TagUtils", "startBackupCurTags filePath is null or empty");
            return;
        }

        Runnable runnable = () -> {
            HwLog.info("TagUtils", "run " + Thread.currentThread().getName());
            List<String> curTags = PlayController.getInstance().getCurTags(filePath);
            // The backup file name is derived from the hashed file path plus "_tag", so each
            // recording always maps to the same backup file and a new backup overwrites the old
            // one.
            String name = ImageMemoryCacheManager.hashKeyForDisk(filePath) + "_tag";
            String tagsText = RecordBackupUtils.transferListToString(curTags);
            RecordBackupUtils.writeToBackupFile(name, tagsText);
        };

        // Runs on the common fork-join pool. The future is discarded, so this returns before the
        // write finishes and callers get no completion or error signal.
        CompletableFuture.runAsync(runnable);
    }

    /**
     * Signed and inclusive, unlike isTimeInHalfSecond: (2000, 2500) is true, (2000, 2501) is
     * false. Any time2 earlier than time1 is also true, because the difference is negative.
     */
    public static boolean isTimeLessThanHalfSecond(long time1, long time2) {
        return time2 - time1 <= 500;
    }

    public static boolean isTimeLessThanOneSecond(long time1, long time2) {
        return time2 - time1 <= 1000;
    }

}
