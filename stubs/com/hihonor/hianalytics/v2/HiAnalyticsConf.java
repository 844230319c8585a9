/*
 * Stand-in for the analytics SDK's set-up (replaces com.hihonor.hianalytics.v2.HiAnalyticsConf): the
 * settings are taken; nothing is collected or sent.
 */
package com.hihonor.hianalytics.v2;

import android.content.Context;

public class HiAnalyticsConf {
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setCollectURL(int eventType, String url) {
            return this;
        }

        public Builder setEnableUUID(boolean isEnabled) {
            return this;
        }

        public void create() {
        }
    }
}
