/*
 * Forwards offline recognition events to OfflineTransHelper for one group, selected by the
 * groupVoiceId field, which must be set before anything passes. Errors and events from other
 * groups or without a voice id are ignored. A matching error reports result -1, and a completion
 * reports 0 with the event. A cancel clears the loading state only when no request type is
 * recorded for that voice.
 */
package com.hihonor.hivoice.offlineasr;

import android.text.TextUtils;

import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.callback.EventListener;
import com.hihonor.hivoice.offlineasr.task.RecognizeError;
import com.hihonor.hivoice.offlineasr.task.RecognizeEvent;

public class OfflineEventListener<R, K> implements EventListener{
    /**
     * Null until assigned; while it is empty, onError and onEvent drop every event.
     */
    public String groupVoiceId;

    @Override
    public void onError(Object event) {
        // The cast is unchecked, so any other event type throws ClassCastException; onEvent does
        // the same with RecognizeEvent.
        RecognizeError error = (RecognizeError) event;
        LogUtils.logInfo("OfflineEventListener", "offline onError:" + error.getErrorCode()
            + ",voiceId: " + error.getVoiceId() + ",mVoiceId: " + groupVoiceId + ",groupVoiceId: " + error.getGroupVoiceId());
        if (!android.text.TextUtils.isEmpty(groupVoiceId)
            && !android.text.TextUtils.isEmpty(error.getVoiceId())) {
            if(android.text.TextUtils.equals(error.getGroupVoiceId(), groupVoiceId)) {
                OfflineTransHelper.getInstance()
                    .syncOfflineAsrResult(-1, error.getRequestType(),null,groupVoiceId,error.getVoiceId());
            }
        }
    }

    @Override
    public void onEvent(Object event) {
        RecognizeEvent baseEvent = (RecognizeEvent) event;
        LogUtils.logInfo("OfflineEventListener", "offline onEvent:" + baseEvent.getVoiceId()
            + "," + baseEvent.getEventCode() + ",mVoiceId: " + groupVoiceId + ",groupVoiceId: " + baseEvent.getGroupVoiceId());
        if (TextUtils.isEmpty(groupVoiceId) || TextUtils.isEmpty(baseEvent.getVoiceId())) {
            LogUtils.logInfo("OfflineEventListener", "offline onEvent, mVoiceId is null");
            return;
        }
        if (!android.text.TextUtils.equals(baseEvent.getGroupVoiceId(), groupVoiceId)) {
            LogUtils.logInfo("OfflineEventListener", "offline onEvent, mVoiceId not this");
            return;
        }
        if (RecognizeEvent.TASK_COMPLETE_EVENT == baseEvent.getEventCode()) {
            LogUtils.logInfo("OfflineEventListener", "offline onEvent, complete event");
            OfflineTransHelper.getInstance()
                .syncOfflineAsrResult(0, baseEvent.getRequestType(), baseEvent, groupVoiceId, baseEvent.getVoiceId());
            return;
        }
        // When getAsrState returns empty for the cancelled voice id, loading is switched off for
        // the group with empty language and voice id strings; otherwise the cancel is only logged.
        if (RecognizeEvent.TASK_CANCEL_EVENT == baseEvent.getEventCode()) {
            String requestType = OfflineTransHelper
                .getInstance().getAsrState(baseEvent.getVoiceId());
            LogUtils.logInfo("OfflineEventListener", "offline onEvent, cancel event:requestType: " + requestType);
            if (TextUtils.isEmpty(requestType)) {
                OfflineTransHelper.getInstance().updateAsrLoading(false, "", "",
                        "", groupVoiceId);
            }
        }
    }
}
