/*
 * Constants and callback for play, pause and close notification events.
 */
package com.hihonor.hivoice.notification;

public interface IPlayNotificationCallback {
    String EVENT_CLOSE = "close";

    String EVENT_PLAY = "play";

    String EVENT_PAUSE = "pause";
    void onEvent(String action);
}
