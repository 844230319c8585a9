/*
 * Converts tags between their stored form and the forms the rest of the recorder uses, and reads
 * and writes them through the tag DAO of the shared AppDataBase. Tags from ContentValues or
 * AsrTagBean lists become EntityTag rows on the way in, and rows read back by file path become
 * MultiTag objects. insertTagsFromList replaces the whole tag set of one file by deleting first
 * and then inserting. getMultiTagsByFile also matches rows stored under the alternate external
 * storage path form. Callers get the single instance through getInstance, which creates it on
 * first use.
 */
package com.hihonor.soundrecorder.datasource.db.repository;

import android.content.ContentValues;
import android.text.TextUtils;

import com.android.soundrecorder.util.CollectionUtils;
import com.android.soundrecorder.util.HwLog;
import com.hihonor.hivoice.waveform.utils.RemainingTimeCalculator;
import com.android.soundrecorder.visual.MultiTag;
import com.android.soundrecorder.visual.RecorderTag;
import com.hihonor.soundrecorder.datasource.bean.AsrTagBean;
import com.hihonor.soundrecorder.datasource.db.AppDataBase;
import com.hihonor.soundrecorder.datasource.db.entity.EntityTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class TagRepository {
    private static final String TAG = "SpeechRepository";

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static TagRepository sInstance;

    /**
     * get TagRepository instance
     *
     * @return instance
     */
    public static TagRepository getInstance() {
        if (sInstance == null) {
            sInstance = new TagRepository();
        }
        return sInstance;
    }

    /**
     * 处理从data层传递过来的ContentValues类型的tag
     *
     * @param values tag相关insert的格式
     * @return 插入的数据
     */
    public long insertTagByValues(ContentValues values) {
        // -1 is the failure result, returned both for null input and when conversion or the insert
        // throws.
        if (values == null) {
            HwLog.error(TAG, "insertTagByValues: values is null");
            return -1;
        }
        try {
            EntityTag entityTag = ValuesToEntityTag(values);
            // Returns whatever the DAO insert returns.
            return AppDataBase.getInstance().tagDao().insertOrReplaceTag(entityTag);
        } catch (Exception e) {
            HwLog.error(TAG, "insertTagByValues: error" + e.getMessage());
        }
        return -1;
    }


    /**
     * 删除原来的，用新的替换
     */
    public void insertTagsFromList(String filePath, List<AsrTagBean> tagBeanList) {
        HwLog.info(TAG, "insertTagsFromList start.");
        // The delete runs before the emptiness check, so a null or empty list clears every tag of
        // the file and inserts nothing.
        AppDataBase.getInstance().tagDao().deleteTags(filePath);
        if (CollectionUtils.isEmpty(tagBeanList)) {
            HwLog.info(TAG, "tagBeanList is empty.");
            return;
        }
        List<EntityTag> entityTagList = TagBeanListToTagList(tagBeanList);
        AppDataBase.getInstance().tagDao().insertAllTags(entityTagList);
    }

    /**
     * Fills only time, type, content, index and data; picture paths, backup fields and session id
     * keep their defaults. The type is stored as its decimal string so EntityTagToMultiTag can
     * parse it back with Integer.parseInt.
     */
    private EntityTag AsrTagBeanToEntityTag(AsrTagBean asrTagBean) {
        EntityTag entityTag = new EntityTag();
        entityTag.timeInSession = (long) asrTagBean.getAbsoluteTime();
        entityTag.type = String.valueOf(asrTagBean.getType());
        entityTag.content = asrTagBean.getDisplayName();
        entityTag.quickTagTextIndex = asrTagBean.getCount();
        entityTag.data = asrTagBean.getTagData();
        return entityTag;
    }

    /**
     * Numeric keys that are absent or unreadable as Long default to 0 through Optional, while
     * string keys are copied as is and may stay null.
     */
    private EntityTag ValuesToEntityTag(ContentValues values) {
        if (values == null) {
            return null;
        }
        EntityTag entityTag = new EntityTag();
        entityTag.timeInSession = Optional.ofNullable(values.getAsLong("time_in_session")).orElse(0L);
        entityTag.type = values.getAsString("type");
        entityTag.content = values.getAsString("content");
        entityTag.quickTagTextIndex = Optional.ofNullable(values.getAsLong("quick_tag_text_index")).orElse(0L);
        entityTag.data = values.getAsString("_data");
        entityTag.picPath = values.getAsString("picpath");
        entityTag.copyPicPath = values.getAsString("copypicpach");
        entityTag.backUpNum = Optional.ofNullable(values.getAsLong("back_up_num")).orElse(0L);
        entityTag.backUpText = values.getAsString("back_up_text");
        entityTag.sessionId = Optional.ofNullable(values.getAsLong("session_id")).orElse(0L);
        return entityTag;
    }

    /**
     * Null beans are skipped, so the result can be shorter than the input; a null or empty input
     * yields an empty list, never null.
     */
    private List<EntityTag> TagBeanListToTagList(List<AsrTagBean> tagBeanList) {
        HwLog.info(TAG, "TagBeanListToTagList start.");
        List<EntityTag> tagList = new ArrayList<>();
        if (CollectionUtils.isEmpty(tagBeanList)) {
            HwLog.info(TAG, "tagBeanList is empty.");
            return tagList;
        }
        for (AsrTagBean tageTag : tagBeanList) {
            if (tageTag == null) {
                continue;
            }
            EntityTag entityTag = AsrTagBeanToEntityTag(tageTag);
            tagList.add(entityTag);
        }
        HwLog.info(TAG, "TagBeanListToTagList end.");
        return tagList;

    }

    private List<MultiTag> tagListToMultiTagList(List<EntityTag> tagList) {
        List<MultiTag> multiTagList = new ArrayList<>();
        if (CollectionUtils.isEmpty(tagList)) {
            return multiTagList;
        }
        for (EntityTag tageTag : tagList) {
            if (tageTag == null) {
                continue;
            }
            MultiTag multiTag = EntityTagToMultiTag(tageTag);
            multiTagList.add(multiTag);
        }
        return multiTagList;
    }

    /**
     * The constructor arguments are placeholders that the setters below overwrite. Stored paths go
     * through externalStorageReplacePath before reaching the tag. A type that is not a decimal
     * integer makes parseInt throw, which getMultiTagsByFile catches, so that whole lookup returns
     * null. A quickTagTextIndex below 1 is only logged, and the tag is still returned.
     */
    private MultiTag EntityTagToMultiTag(EntityTag entityTag) {
        if (entityTag == null) {
            return null;
        }
        long quickTagTextIndex = entityTag.quickTagTextIndex;
        MultiTag tag = new MultiTag(null, "", Long.MIN_VALUE);
        tag.setStartInSession(entityTag.timeInSession);
        tag.setQuickTagTextIndex(entityTag.quickTagTextIndex);
        tag.getTextTag().setContent(entityTag.content);
        tag.getPicTag().setContent(RemainingTimeCalculator.externalStorageReplacePath(entityTag.picPath));
        tag.getPicTag().setCopyPicPath(RemainingTimeCalculator.externalStorageReplacePath(entityTag.copyPicPath));
        tag.setTagType(Integer.parseInt(entityTag.type));
        tag.setCurFile(RemainingTimeCalculator.externalStorageReplacePath(entityTag.data));
        if (quickTagTextIndex < 1) {
            String content = "";
            RecorderTag textTag = tag.getTextTag();
            if (textTag != null) {
                content = textTag.getContent();
            }
            HwLog.error(TAG, "getTag tag: " + content
                    + ", quickTagTextIndex: " + quickTagTextIndex
                    + ", time: " + tag.getStartInSession()
                    + ", type: " + tag.getTagType());
        }
        return tag;
    }

    /**
     * Returns null for an empty path or on any exception, and an empty list when no rows match.
     */
    public List<MultiTag> getMultiTagsByFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        try {
            List<EntityTag> tagList;
            // For paths in the P external storage form, the O form of the same path is queried
            // too, so rows saved under either form are found.
            if (RemainingTimeCalculator.isExternalStorageAtP(filePath)) {
                String oldPath = RemainingTimeCalculator.externalStorageReplacePathAtO(filePath);
                tagList = AppDataBase.getInstance().tagDao().getTagListByPath(oldPath, filePath);
            } else {
                tagList = AppDataBase.getInstance().tagDao().getTagListByPath(filePath);
            }
            return tagListToMultiTagList(tagList);
        } catch (Exception e) {
            HwLog.error(TAG, "getMultiTagsByFile: error" + e.getMessage());
        }
        return null;
    }

}
