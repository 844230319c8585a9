/*
 * Keeps the tags of one recording in a single shared instance and serves the tag list its items,
 * positions, neighbours and time checks. syncTags loads the tags for a path on a background
 * thread. If nothing is found, it first restores the tag data from a backup file, then replaces
 * the list and calls back on the main thread. While a sync runs, mIsTagsSyncing makes addItem
 * refuse tags and further syncs return early; reload clears the flag. cutOut keeps only the tags
 * inside the saved time ranges and shifts their times to close the removed gaps.
 */
package com.hihonor.soundrecorder.widget.taglist.views;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.android.soundrecorder.backup.RecordBackupUtils;
import com.hihonor.hivoice.waveform.model.SpeechManager;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.visual.ImageMemoryCacheManager;
import com.android.soundrecorder.visual.MultiTag;
import com.android.soundrecorder.visual.RecorderTag;
import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;
import com.hihonor.soundrecorder.hivoice.HiVoiceHelper;
import com.hihonor.soundrecorder.util.AppExecutors;
import com.hihonor.soundrecorder.util.TagUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/*
 * Data manager of tag list information
 */
public class TagRepo {
    private static final String TAG = TagRepo.class.getSimpleName();

    public static final TagRepo INSTANCE = new TagRepo();

    /**
     * Copy-on-write, so the stream and iteration calls below never fail with a concurrent
     * modification while other calls change the list.
     */
    private final List<MultiTag> mTags = new CopyOnWriteArrayList<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * The path whose tags are held. It is set when a sync starts, before loading finishes, and
     * loadTags reads it on the worker thread.
     */
    private String mPath;

    /**
     * True from the start of syncTags until reload runs on the main thread.
     */
    private boolean mIsTagsSyncing = false;

    private long mStartHandleTime = 0L;

    private long mEndHandleTime = Long.MAX_VALUE;

    /**
     * Long.MIN_VALUE until setActiveTagTime is called.
     */
    private long mActiveTagTime = Long.MIN_VALUE;

    private MultiTag mLatestAddTag;

    private TagRepo() {
    }

    public void syncTags(final String path, final SyncDataCallBack syncDataCallBack) {
        // Returns early only when tags are already held for the same path; an empty list always
        // allows a new load, even for the same path.
        if (!isNeedSyncTags(path)) {
            HwLog.info(TAG, "Tags had synced.");
            return;
        }

        // A second sync for any path is dropped while one runs, and its callback is not called.
        if (mIsTagsSyncing) {
            HwLog.info(TAG, "Not to sync tags is syncing .");
            return;
        }

        // mPath is set before the load starts so that loadTags, running on a pool thread, reads
        // the new path.
        mPath = path;
        mIsTagsSyncing = true;
        HwLog.info(TAG, "syncTags mPath: " + mPath);
        CompletableFuture.supplyAsync(this::loadTags)
                .exceptionally(throwable -> {
                    // A failed load becomes an empty list, so reload still runs and the syncing
                    // flag is still cleared.
                    HwLog.error(TAG, "loadTags failed: " + throwable.getMessage());
                    return Collections.emptyList();
                })
                .thenApplyAsync(allTagList -> {
                    // This stage runs on the main looper because mMainHandler::post is passed as
                    // the executor.
                    reload(allTagList);
                    syncDataCallBack.onSyncDataCallBack();
                    return allTagList;
                }, mMainHandler::post);
    }

    private List<MultiTag> loadTags() {
        HwLog.info(TAG, "loadTags mPath: " + mPath);
        if (TextUtils.isEmpty(mPath)) {
            return Collections.emptyList();
        }
        List<MultiTag> allTagList = getTagsFromJson(mPath);
        // An empty result, including a request that returned nothing, leads to a lookup of a
        // backup entry keyed by a hash of the path with a _tag suffix.
        if (allTagList.isEmpty()) {
            HwLog.info(TAG, "loadTags Need to check backup file");
            // obtaining tag data from backup files
            String backupFileName = RecordBackupUtils.isFileInBackupDirectory(
                    ImageMemoryCacheManager.hashKeyForDisk(mPath) + "_tag");
            if (backupFileName != null) {
                HwLog.debug(TAG, "load tag have backup file");
                AsyncServiceImpl asyncService = new AsyncServiceImpl();
                SyncServiceImpl syncService = new SyncServiceImpl(asyncService);
                boolean syncResult = false;
                try {
                    // Blocks this worker thread until the backup rewrite reports a result; only on
                    // success are the tags read again.
                    syncResult = syncService.syncMethod(backupFileName, mPath);
                } catch (InterruptedException e) {
                    HwLog.error(TAG, e.getMessage());
                }
                if (syncResult) {
                    allTagList = getTagsFromJson(mPath);
                }
            }
        }

        // The list is reversed before the limit, so the log shows up to 20 start times taken from
        // the end of the list.
        if (!allTagList.isEmpty()) {
            List<Long> startTimes = new ArrayList<>();
            List<MultiTag> tags = new ArrayList<>(allTagList);
            Collections.reverse(tags);
            tags.stream().filter(Objects::nonNull).limit(20).forEach(tag -> startTimes.add(tag.getStartInSession()));
            HwLog.info(TAG, "loadTags path：" + mPath + "，tags: " + allTagList.size() + ", time: " + startTimes);
        }

        return allTagList;
    }

    @NonNull
    private List<MultiTag> getTagsFromJson(String filePath) {
        Optional<List<VoiceMarkEntity>> markTagOptional =
                HiVoiceHelper.syncRequestAllMarkInfo(FileUtils.getFileShowNameFromPath(filePath));
        List<MultiTag> allTagList = new ArrayList<>();
        if (markTagOptional.isPresent()) {
            // The sort puts the latest mark first, so marks at 5000, 1200 and 3000 come out as
            // 5000, 3000, 1200.
            List<VoiceMarkEntity> markTagList = markTagOptional.get();
            // Sort by absolute time, latest first
            markTagList.sort(Comparator.comparing(VoiceMarkEntity::getAbsoluteTime).reversed());
            for (VoiceMarkEntity markTag : markTagList) {
                MultiTag tag = new MultiTag(AppUtils.getApp().getApplicationContext(),
                        filePath, (long) markTag.getAbsoluteTime());
                // Set tagType start
                tag.setTagType(markTag.getType());
                tag.setQuickTagTextIndex(markTag.getCount());
                tag.getTextTag().setContent(markTag.getDisplayName());
                tag.getPicTag().setContent(markTag.getPicPath());
                tag.getPicTag().setCopyPicPath(markTag.getCopyPicPath());
                // Set tagType end
                allTagList.add(tag);
                // Recording anomaly data
                long quickTagTextIndex = tag.getQuickTagTextIndex();
                // An index below 1 is only logged; the tag is still kept in the result.
                if (quickTagTextIndex < 1) {
                    RecorderTag recorderTag = tag.getTextTag();
                    HwLog.error(TAG,
                            "getTag tag: " + (recorderTag != null ? recorderTag.getContent() : "")
                                    + ", quickTagTextIndex: " + quickTagTextIndex
                                    + ", time: " + tag.getStartInSession()
                                    + ", type: " + tag.getTagType());
                }
            }
        }
        return allTagList;
    }

    public int getCount() {
        return mTags.size();
    }

    public boolean isInOneSecondInsertTag(long time) {
        if (isEmpty()) {
            HwLog.info(TAG, "There is no tag.");
            return false;
        }
        return mTags.stream()
                .anyMatch(item -> TagUtils.isTimeInOneSecond(item.getStartInSession(), time));
    }

    /**
     * Add tag item
     *
     * @param tag - Tag item
     * @return Tag addition success flag
     */
    public boolean addItem(MultiTag tag) {
        // A tag added now would be lost when reload clears the list, so the add is refused with
        // false.
        if (mIsTagsSyncing) {
            HwLog.info(TAG, "addItem mIsTagsSyncing is true");
            return false;
        }
        // A null tag is ignored, but the call still returns true.
        if (tag != null) {
            mTags.add(tag);
            // Sort out tags
            Collections.sort(mTags);
            mLatestAddTag = tag;
        }
        return true;
    }

    /**
     * Position of the tag added last, after sorting; 0 when it is gone or none was added.
     */
    public int getLatestAddPosition() {
        // indexOf gives -1 when the tag has been removed or none was added, and max turns that
        // into 0.
        return Math.max(mTags.indexOf(mLatestAddTag), 0);
    }

    public MultiTag getItem(int position) {
        // Out-of-range positions, such as -1 or size from getAdjacentTags, give null instead of
        // throwing.
        return position >= 0 && position < mTags.size() ? mTags.get(position) : null;
    }

    /**
     * The list is latest first, so the left tag (at or before time) is the first one not after
     * time, and the right tag is the one just above it.
     */
    public AdjacentTags getAdjacentTags(long time) {
        int size = mTags.size();
        int leftPosition = 0;
        // With tag times 9000, 6000, 2000 and time 7000, the loop stops at index 1, so left is
        // 6000 at 1 and right is 9000 at 0. A time above every tag gives right -1 and a null right
        // tag. A time below every tag gives left equal to size and a null left tag.
        while (leftPosition < size && mTags.get(leftPosition).getStartInSession() > time) {
            leftPosition++;
        }
        int rightPosition = leftPosition - 1;
        return new AdjacentTags(getItem(leftPosition), leftPosition, getItem(rightPosition), rightPosition);
    }

    public boolean isTimeLessThanOneSecond(long time) {
        // Compares only with the first tag in list order; an empty list gives false.
        return mTags.stream().findFirst()
                .map(multiTag -> TagUtils.isTimeLessThanOneSecond(multiTag.getStartInSession(), time))
                .orElse(false);
    }

    /**
     * Deleting TagItem
     *
     * @param timeInSession refer to timeInSession
     * @return MultiTag
     */
    public MultiTag removeItem(long timeInSession) {
        // Removes only the first tag whose start time matches exactly, and returns null when none
        // matches.
        Optional<MultiTag> tag = mTags.stream().filter(item -> item.getStartInSession() == timeInSession)
                .findFirst();
        tag.ifPresent(mTags::remove);
        return tag.orElse(null);
    }

    private void reload(List<MultiTag> tags) {
        HwLog.info(TAG, "reload tags: " + (tags != null ? tags.size() : ""));
        // Clearing and then adding replaces the whole contents. Both callers pass a non-null list:
        // either the loaded tags or the empty list from a failed load.
        clear();
        mTags.addAll(tags);
        // Cleared on the main thread, after the new tags are in place.
        mIsTagsSyncing = false;
        HwLog.info(TAG, "reload mIsTagsSyncing is false " + mPath);
        mTags.stream().filter(Objects::nonNull)
                .filter(tag -> tag.getQuickTagTextIndex() < 1)
                .forEach(tag -> {
                    RecorderTag recorderTag = tag.getTextTag();
                    HwLog.error(TAG,
                            "reload tag: " + (recorderTag != null ? recorderTag.getContent() : "")
                                    + ", quickTagTextIndex: " + tag.getQuickTagTextIndex()
                                    + ", time: " + tag.getStartInSession()
                                    + ", type: " + tag.getTagType());
                });
    }

    public boolean isTagsSyncing() {
        return mIsTagsSyncing;
    }

    public void cutOut(String curFile, List<Pair<Long, Long>> waitSaveSession) {
        // A null or empty range list leaves the tags unchanged.
        if (null == waitSaveSession || waitSaveSession.isEmpty()) {
            return;
        }

        List<MultiTag> waitSaveTags = new ArrayList<>(mTags.size());
        // Ranges are in microseconds and tag times in milliseconds. The shift starts at the first
        // range's start and grows by each gap between ranges. For ranges of 2,000,000–5,000,000
        // and 8,000,000–10,000,000 microseconds, the shifts are 2000 ms and then 5000 ms, so a tag
        // at 3000 ms moves to 1000 ms and one at 9000 ms moves to 4000 ms.
        long timeShift = TimeUnit.MICROSECONDS.toMillis(waitSaveSession.get(0).first);

        int size = waitSaveSession.size();
        for (int i = 0; i < size; i++) {
            Pair<Long, Long> multiTagPair = waitSaveSession.get(i);
            int lastMultiTagPairIndex = i - 1;
            if (lastMultiTagPairIndex >= 0) {
                Pair<Long, Long> lastMultiTagPair = waitSaveSession.get(lastMultiTagPairIndex);
                timeShift += TimeUnit.MICROSECONDS
                        .toMillis(multiTagPair.first - lastMultiTagPair.second);
            }
            long finalTimeShift = timeShift;

            // Both bounds are inclusive, and tags outside every range are dropped. The peek
            // changes the tag objects in place, giving them the new file and shifted time.
            waitSaveTags.addAll(mTags.stream()
                    .filter(item -> item.getStartInSession() >= TimeUnit.MICROSECONDS
                            .toMillis(multiTagPair.first)
                            && item.getStartInSession() <= TimeUnit.MICROSECONDS
                            .toMillis(multiTagPair.second))
                    .peek(tag -> {
                        tag.setCurFile(curFile);
                        long time = tag.getStartInSession();
                        tag.setStartInSession(time - finalTimeShift);
                    })
                    .collect(Collectors.toList()));
        }
        // The kept tags are sorted by MultiTag's own ordering before they replace the list
        // contents.
        Collections.sort(waitSaveTags);
        mTags.clear();
        mTags.addAll(waitSaveTags);
    }

    public void clear() {
        HwLog.info(TAG, "clear");
        mTags.clear();
    }

    public void clear(String path) {
        HwLog.info(TAG, "clear specific");
        // Removes every tag whose current file equals path; a null path matches tags that have no
        // file.
        mTags.removeIf(tag -> Objects.equals(tag.getCurFile(), path));
    }

    public List<MultiTag> getTags() {
        // A read-only view backed by the live list, so it shows later changes.
        return Collections.unmodifiableList(mTags);
    }

    public boolean isEmpty() {
        return mTags.isEmpty();
    }

    public boolean isNeedSyncTags(String path) {
        // True when no tags are held or when the path differs from the one last synced.
        return mTags.isEmpty() || !Objects.equals(mPath, path);
    }

    public void notifyChange() {
        SpeechManager.getInstance().notifyObserver("refresh_invalidate");
    }

    public long getActiveTagTime() {
        return mActiveTagTime;
    }

    public void setActiveTagTime(long activeTagTime) {
        mActiveTagTime = activeTagTime;
    }

    public String getPath() {
        return mPath;
    }

    @FunctionalInterface
    public interface SyncDataCallBack {
        void onSyncDataCallBack();
    }

    /**
     * Runs the backup rewrite on the io executor and reports its boolean result through
     * AsyncCallback.
     */
    private static class AsyncServiceImpl {
        public void asyncMethod(String backupFilePath, String filePath, AsyncCallback callback) {
            // Asynchronous operation logic
            AppExecutors.io().execute(
                    () -> RecordBackupUtils.rewriteToJsonFromBackupFile(backupFilePath, filePath, success -> {
                        if (success) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    })
            );

        }
    }

    private interface AsyncCallback {
        // Success callback
        void onSuccess();

        // Failed callback
        void onFailure();
    }

    static class SyncServiceImpl {
        private final AsyncServiceImpl asyncService;

        public SyncServiceImpl(AsyncServiceImpl asyncService) {
            this.asyncService = asyncService;
        }

        public boolean syncMethod(String backupFilePath, String filePath) throws InterruptedException {
            // Turns the callback into a blocking call. Each callback records its result before
            // counting down, so get(0) reads that result once await returns. The await has no
            // timeout, so the caller waits until one of the callbacks fires.
            CountDownLatch latch = new CountDownLatch(1);
            List<Boolean> syncResult = new ArrayList<>();
            // Invoking asynchronous methods
            asyncService.asyncMethod(backupFilePath, filePath, new AsyncCallback() {
                @Override
                public void onSuccess() {
                    // Processing the Success Logic
                    syncResult.add(true);
                    latch.countDown();
                }

                @Override
                public void onFailure() {
                    // Processing fail logic
                    syncResult.add(false);
                    latch.countDown();
                }
            });
            // Waiting for an asynchronous operation to complete
            latch.await();
            return syncResult.get(0);
        }
    }
}
