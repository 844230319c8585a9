/*
 * Holds one instance field typed as a private, empty subclass of TransientNotificationEx.
 */
package com.android.soundrecorder.util;

import com.hihonor.android.app.TransientNotificationEx;

public class KeyguardToast {
    private TransientNotification mTN;

    private static class TransientNotification extends TransientNotificationEx {

    }
}
