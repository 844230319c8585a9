/*
 * Stand-in for the ROM's notification extras (replaces com.hihonor.android.app.NotificationEx): the
 * feature is kept in the notification's extras, which a stock system ignores.
 */
package com.hihonor.android.app;

import android.app.Notification;

public class NotificationEx {
    public static void setHnFeature(Notification notification, String feature, String value) {
        notification.extras.putString(feature, value);
    }
}
