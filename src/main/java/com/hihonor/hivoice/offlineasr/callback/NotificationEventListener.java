/*
 * Tracks running recognition tasks by group voice id and drives a notification from that state.
 * onEvent and onError route events into synchronized start and finish handlers that share one map.
 * The first task into an empty map triggers updateNotification, and the last one out triggers
 * endNotification. Both hooks are empty here, so a subclass supplies the notification work.
 */
package com.hihonor.hivoice.offlineasr.callback;

import android.text.TextUtils;

import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.callback.EventListener;
import com.hihonor.hivoice.offlineasr.task.RecognizeError;
import com.hihonor.hivoice.offlineasr.task.RecognizeEvent;
import com.hihonor.hivoice.utils.CollectionUtils;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Optional;
import java.util.Set;

public class NotificationEventListener implements EventListener<RecognizeEvent, RecognizeError> {
    private static final String TAG = "NotificationEventListener";

    /**
     * Maps a group voice id to the voice ids still running in it. Insertion order makes the first
     * key the oldest active group, and re-putting an existing key keeps its position.
     */
    private LinkedHashMap<String, Set<String>> recognizingTaskInfo = new LinkedHashMap<>();

    @Override
    public final void onEvent(RecognizeEvent result) {
        if (result == null) {
            LogUtils.logError(TAG, "global offline onEvent, result is null");
            return;
        }
        LogUtils.logInfo(TAG, "onEvent:" + result.getLogInfo());
        // A started event adds the voice id to its group, and an audio-process start resets the
        // group; complete and cancel both finish the task, and any other code is only logged.
        if (RecognizeEvent.TASK_STARTED_EVENT == result.getEventCode()) {
            onTaskStarted(result.getGroupVoiceId(), result.getVoiceId(), false);
        } else if (RecognizeEvent.TASK_START_AUDIO_PROCESS_EVENT == result.getEventCode()) {
            onTaskStarted(result.getGroupVoiceId(), result.getVoiceId(), true);
        } else if (RecognizeEvent.TASK_COMPLETE_EVENT == result.getEventCode()
            || RecognizeEvent.TASK_CANCEL_EVENT == result.getEventCode()) {
            onTaskFinish(result.getGroupVoiceId(), result.getVoiceId());
        }
    }

    @Override
    public final void onError(RecognizeError result) {
        if (result == null) {
            LogUtils.logError(TAG, "onError null info!");
            return;
        }
        // An error ends the task just as completion does.
        onTaskFinish(result.getGroupVoiceId(), result.getVoiceId());
    }

    public void endNotification(String groupVoiceId) {}

    private synchronized void onTaskStarted(String groupVoiceId, String id, boolean newRequest) {
        // Checked before inserting, so only the first task into an empty map raises the
        // notification.
        if (recognizingTaskInfo == null || recognizingTaskInfo.isEmpty()) {
            updateNotification(groupVoiceId);
        }
        if (newRequest) {
            // Replaces any set already held for this group with an empty one.
            recognizingTaskInfo.put(groupVoiceId, new HashSet<>());
        } else {
            if (recognizingTaskInfo.containsKey(groupVoiceId)) {
                Optional.ofNullable(recognizingTaskInfo.get(groupVoiceId))
                    .ifPresent(ids -> ids.add(id));
            } else {
                Set<String> ids = new HashSet<>();
                ids.add(id);
                recognizingTaskInfo.put(groupVoiceId, ids);
            }
        }
    }

    private synchronized void onTaskFinish(String groupVoiceId, String id) {
        if (TextUtils.isEmpty(groupVoiceId) || TextUtils.isEmpty(id)) {
            LogUtils.logError(TAG, "onTaskFinish id is null");
            return;
        }
        Set<String> ids = recognizingTaskInfo.get(groupVoiceId);
        if (ids != null) {
            ids.remove(id);
        }
        // Drops the group once its set is empty, or if the group was never tracked. Example: G
        // holds {a, b}; finishing a keeps G with {b}, and finishing b removes G.
        if (CollectionUtils.isNullOrEmpty(ids)) {
            recognizingTaskInfo.remove(groupVoiceId);
        }
        boolean isEmpty = recognizingTaskInfo == null || recognizingTaskInfo.isEmpty();
        if (isEmpty) {
            endNotification(groupVoiceId);
        } else {
            // Points the notification at the oldest remaining group, which is not necessarily the
            // one that just finished.
            String earliestVoiceId =
                recognizingTaskInfo == null ? null : recognizingTaskInfo.keySet().iterator().next();
            LogUtils.logInfo(TAG, "onTaskFinish earliestAddGroupVoiceUUid:" + earliestVoiceId);
            if (!TextUtils.isEmpty(earliestVoiceId)) {
                updateNotification(earliestVoiceId);
            }
        }
    }

    /**
     * Does the same removal as onTaskFinish but never updates or ends the notification.
     */
    private synchronized void onTaskCompressFinish(String groupVoiceId, String voiceId) {
        if (TextUtils.isEmpty(groupVoiceId) || TextUtils.isEmpty(voiceId)) {
            LogUtils.logError(TAG, "onTaskFinish id is null");
            return;
        }
        Set<String> ids = recognizingTaskInfo.get(groupVoiceId);
        if (ids == null) {
            return;
        }
        ids.remove(voiceId);
        if (CollectionUtils.isNullOrEmpty(ids)) {
            recognizingTaskInfo.remove(groupVoiceId);
        }
    }

    public void updateNotification(String groupVoiceId) {}
}
