/*
 * Builds the cloud recognition request, with the translate switch, privacy flag, recognizer start
 * and CTS all switched on and the come type set to cloud.
 */
package com.hihonor.hivoice.asr.utils;

import com.hihonor.hivoice.asr.RequestComeType;
import com.hihonor.hivoice.asr.entity.HnAsrRequest;

public class HnAsrRequestFactory {
    public static HnAsrRequest getCloudHnAsrRequest() {
        HnAsrRequest request = new HnAsrRequest();
        request.setAsrTranslateSwitchOpen(true);
        request.setRequestComeType(RequestComeType.COME_TYPE_CLOUD);
        request.setHasPrivacy(true);
        request.setNeedStartRecognizer(true);
        request.setOpenCts(true);
        return request;
    }
}
