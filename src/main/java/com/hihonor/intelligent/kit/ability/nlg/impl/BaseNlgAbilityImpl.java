/*
 * Cancels an in-flight NLG request by its ID. The handle is first removed from the shared
 * RequestManager and then cancelled if it is an OkHttp Call or an SSE RealEventSource. An integer
 * status code reports the outcome.
 */
package com.hihonor.intelligent.kit.ability.nlg.impl;

import android.text.TextUtils;

import com.hihonor.intelligent.kit.utils.RequestManager;
import com.hihonor.intelligent.util.LogUtil;

import java.util.Objects;

import okhttp3.Call;
import okhttp3.internal.sse.RealEventSource;

/**
 * Nlg 抽象基类
 */
public class BaseNlgAbilityImpl {
    private static final String TAG = "BaseNlgAbilityImpl";

    /**
     * 取消请求
     *
     * @param currentRequestId 当前請求id
     * @return 取消结果: 0-成功，1-参数错误或取消失败，2-请求已结束
     */
    public int cancelRequestById(String currentRequestId) {
        // 1. 是否存在请求队列中
        // 2. 如果存在就取消请求
        // 3. 如果不存在就返回提示
        LogUtil.info(TAG, "cancel current request:" + currentRequestId);
        // A null or empty ID is rejected with 1 before the manager is touched.
        if (TextUtils.isEmpty(currentRequestId)) {
            LogUtil.warning(TAG, "need canceled request id is empty");
            return 1;
        } else {
            // Removal happens before the type check, so an unrecognised handle also leaves the
            // registry even though the method returns 1.
            Object object = RequestManager.getInstance().remove(currentRequestId);
            // A missing entry counts as a finished request; calling again with an ID that was
            // already cancelled also returns 2, since the first call removed it.
            if (Objects.isNull(object)) {
                LogUtil.info(TAG, "cancel current request[" + currentRequestId + "]finished");
                return 2;
            } else {
                if (object instanceof Call) {
                    ((Call) object).cancel();
                    LogUtil.info(TAG, "[Cloud]cancel current Call request[" + currentRequestId + "]success");
                } else if (object instanceof RealEventSource) {
                    ((RealEventSource) object).cancel();
                    LogUtil.info(TAG, "[Cloud]cancel current RealEventSource request[" + currentRequestId + "]success");
                } else {
                    LogUtil.info(TAG, "cancel current request[" + currentRequestId + "]failed");
                    return 1;
                }
                // Only the two recognised handle types reach this success code 0.
                return 0;
            }
        }

    }
}
