/*
 * Stand-in for the ROM's base of a toast's transient notification (replaces
 * com.hihonor.android.app.TransientNotificationEx). The app only subclasses it.
 */
package com.hihonor.android.app;

public class TransientNotificationEx {
}
