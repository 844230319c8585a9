/*
 * Stand-in for the ROM's user helpers (replaces com.hihonor.android.os.UserHandleEx): the stock
 * android.os.UserHandle values. A user's custom label (1 marks a parallel space) is read from the
 * system property persist.sys.user_custom_label.<userId>; a stock device has none (0).
 */
package com.hihonor.android.os;

import android.os.SystemProperties;
import android.os.UserHandle;

public class UserHandleEx {
    public static final UserHandle ALL = UserHandle.ALL;

    public static int getUserId(int uid) {
        return UserHandle.getUserId(uid);
    }

    public static int myUserId() {
        return UserHandle.myUserId();
    }

    public static int getCustomLabel(int userId) {
        return SystemProperties.getInt("persist.sys.user_custom_label." + userId, 0);
    }
}
