/*
 * Shared store of recording marks. buildTags turns voice mark entities into MultiTag objects,
 * latest time first. reloadTags replaces the loaded list with a new one and clears the syncing
 * flag. Both paths log an error for each tag whose quick-tag index is below 1. All state lives in
 * one singleton, and the lists are copy-on-write.
 */
package com.hihonor.hivoice.audio.edit.tag;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tag Repository(仓库)
 *
 */
public class TagRepo {
    public static final TagRepo INSTANCE = new TagRepo();

    private TagRepo() {
        new Handler(Looper.getMainLooper());
        mIsTagsSyncing = false;
        mLastSyncTime = Long.MIN_VALUE;
    }

    private static final String TAG = "TagRepo";

    // 当前是否正有进程在刷新标记列表
    public boolean mIsTagsSyncing;

    // 录音ID
    public String mRecordId;

    // 需要显示的录音标记列表
    public final List<MultiTag> mAllTags = new CopyOnWriteArrayList<>();

    /**
     * Holds the list last passed to reloadTags.
     */
    public final List<MultiTag> mLoadedTags = new CopyOnWriteArrayList<>();

    public long mLastSyncTime;

    public interface SyncDataCallBack {
    }

    public static class SyncServiceImpl {
        public static class AsyncCallbackImpl implements TagRepo.AsyncCallback {
        }
    }

    public static class AsyncServiceImpl {
        private AsyncServiceImpl() {
        }
    }

    public interface AsyncCallback {
    }

    /**
     * True for the default -1 and for 0, that is, for any index below 1.
     */
    public static boolean isQuickTagUnset(MultiTag multiTag) {
        return multiTag.quickTagTextIndex < 1;
    }

    /**
     * Sorts the caller's entityList in place, so that list must be mutable, with the latest
     * absolute time first. Each float time is truncated to whole milliseconds, so 1234.9 becomes
     * 1234. A null list gives an empty result.
     */
    public final List<MultiTag> buildTags(String recordId, List<VoiceMarkEntity> entityList) {
        ArrayList<MultiTag> tags = new ArrayList<>();
        if (entityList != null) {
            entityList.sort((o1, o2) -> Float.compare(o2.getAbsoluteTime(), o1.getAbsoluteTime()));
            for (VoiceMarkEntity entity : entityList) {
                MultiTag tag = new MultiTag(recordId, (long)entity.getAbsoluteTime());
                tag.type = entity.getType();
                tag.quickTagTextIndex = entity.getCount();
                tag.textTag.content = entity.getDisplayName();
                tag.pictureTag.content = entity.getPicPath();
                entity.getCopyPicPath();
                tags.add(tag);
                if (isQuickTagUnset(tag)) {
                    Log.e(TAG, "getTag tag: " + (tag.textTag != null ? tag.textTag.content : "")
                            + ", quickTagTextIndex: " + tag.quickTagTextIndex
                            + ", time: " + tag.timeInSession
                            + ", type: " + tag.type);
                }
            }
        }

        return tags;
    }

    /**
     * Called by reloadTags for each non-null tag whose index is unset.
     */
    public static void logReloadTag(MultiTag multiTag) {
        Log.e(TAG, "reload tag: " + (multiTag.textTag != null ? multiTag.textTag.content : "")
                + ", quickTagTextIndex: " + multiTag.quickTagTextIndex
                + ", time: " + multiTag.timeInSession
                + ", type: " + multiTag.type);
    }

    /**
     * Copies every element, nulls included, then resets mIsTagsSyncing. Nulls are skipped only by
     * the logging filter. A null argument throws at size().
     */
    public final void reloadTags(List<MultiTag> multiTags) {
        Log.i(TAG, "reload tags: " + multiTags.size());
        Log.i(TAG, "clear");
        mLoadedTags.clear();
        mLoadedTags.addAll(multiTags);
        mIsTagsSyncing = false;
        Log.i(TAG, "reload mIsTagsSyncing is false " + mRecordId);

        mLoadedTags.stream()
                .filter(Objects::nonNull)
                .filter(TagRepo::isQuickTagUnset)
                .forEach(TagRepo::logReloadTag);
    }

}
