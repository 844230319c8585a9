/*
 * Runs on the phone as the Wearable listener, receiving recording files that the watch publishes
 * as data items and a message asking to open the recording list. For each changed item under
 * /send_record_file/, rename makes the file name unique against the recording directory. Its
 * asset, size and path then go to a LoadRecordFileThread run on a background pool, which saves the
 * file and replies. The message path only starts RecordListActivity, and onStartCommand and
 * onDestroy show and stop a service notification.
 */
package com.android.soundrecorder.connection;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.android.soundrecorder.RecordListActivity;
import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.HwLog;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;
import com.hihonor.soundrecorder.util.ActivityUtils;
import com.hihonor.soundrecorder.util.NotificationHelper;

import java.io.File;
import java.util.concurrent.CompletableFuture;

/**
 * Extends {@link WearableListenerService}, listens for record files and requests
 * sent from the watch.
 */
public class RecorderWearableListenerService extends WearableListenerService {
    private static final String TAG = "RecorderWearableListenerService";

    /**
     * This is the same prefix LoadRecordFileThread writes into, so isExitFileName sees the files
     * it saves.
     */
    private static final String RECORD_PATH = Environment
            .getExternalStorageDirectory() + Config.RECORD_DIR_PATH;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HwLog.debug(TAG, "onStartCommand()");
        // A null intent returns START_NOT_STICKY without showing the notification or calling the
        // superclass.
        if (null == intent) {
            HwLog.error(TAG, "onStartCommand() intent=null");
            return START_NOT_STICKY;
        }
        NotificationHelper.getInstance().showRecorderWearableServiceNotification(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HwLog.debug(TAG, "onDestroy()");
        NotificationHelper.getInstance().stopRecorderWearableServiceNotification(this);
    }

    /*
     * logs that a peer is connected
     */
    @Override
    public void onPeerConnected(Node node) {
        super.onPeerConnected(node);
        HwLog.debug(TAG, "onPeerConnected()");
    }

    /*
     * logs that a peer is disconnected
     */
    @Override
    public void onPeerDisconnected(Node node) {
        super.onPeerDisconnected(node);
        HwLog.debug(TAG, "onPeerDisconnected()");
    }

    /**
     * handles the request to open the app on the phone.
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        HwLog.debug(TAG, "onMessageReceived()");
        if (messageEvent == null) {
            HwLog.error(TAG, "onMessageReceived() messageEvent is null!");
            return;
        }
        try {
            String path = messageEvent.getPath();
            if (path == null) {
                HwLog.error(TAG, "onMessageReceived() messageEvent path is null");
                return;
            }
            // Only an exact, case-insensitive match of /request_open_on_phone/ opens the app; any
            // other path is logged and ignored.
            if ("/request_open_on_phone/".equalsIgnoreCase(path)) {
                requestOpenOnPhone();
            } else {
                HwLog.error(TAG, "onMessageReceived(), path is invalid.");
            }
        } catch (IllegalArgumentException illegal) {
            HwLog.error(TAG, "onMessageReceived: illegal");
        } catch (Exception e) {
            HwLog.error(TAG, "onMessageReceived: error");
        }

    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);
        if (dataEvents == null) {
            return;
        }
        try {
            HwLog.debug(TAG, "onDataChanged() mDataListener started");
            for (DataEvent event : dataEvents) {
                // A null event or data item returns from the whole method, so the remaining events
                // in the buffer are not processed. Deleted items, by contrast, are skipped one by
                // one.
                if (event == null || event.getDataItem() == null) {
                    HwLog.error(TAG,
                        "onDataChanged() event is null!");
                    return;
                }
                Uri uri = event.getDataItem().getUri();
                if (uri == null || uri.getPath() == null) {
                    HwLog.error(TAG,
                        "onDataChanged() event_uri is null!");
                    return;
                }
                // if event type = delete, skip this event.
                if (event.getType() == DataEvent.TYPE_DELETED) {
                    HwLog.debug(TAG,
                        "onDataChanged() event type is TYPE_DELETED!");
                    continue;
                }
                HwLog.debug(TAG,
                    "onDataChanged() event type is TYPE_CHANGED!");
                String path = uri.getPath();
                HwLog.debug(TAG, "onDataChanged() path = " + path);

                //receive record info from the watch.
                if (path.startsWith("/send_record_file/")) {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                    String fileName = rename(
                        dataMapItem.getDataMap().getString("record_file_name"));
                    long fileSize =
                        dataMapItem.getDataMap().getLong("record_file_size");
                    String filePath =
                        dataMapItem.getDataMap().getString("record_file_path");
                    long sendTime =
                        dataMapItem.getDataMap().getLong("record_send_time");

                    // A missing key gives a null name or asset, or a zero size. A null asset or
                    // name is reported as a failure by the load thread.
                    Asset asset = dataMapItem.getDataMap().getAsset("record_file_data");
                    //start asynchronous thread to load record file
                    startLoadThread(asset, fileSize, filePath, fileName);
                }
            }
        } catch (IllegalArgumentException | IllegalStateException extraError) {
            HwLog.error(TAG, "onDataChanged: illegal data error");
        } catch (Exception e) {
            HwLog.error(TAG, "onDataChanged: error");
        }
    }

    /**
     * rename function can change the file name which has existed.
     * @param fileName received file name
     * @return a file name that does not exist yet, numbered from (2) on
     */
    private String rename(String fileName) {
        // A null name passes through, and LoadRecordFileThread then replies RESULT_FAILED.
        if (fileName == null) {
            return null;
        }
        // Each dot first becomes atch.; while that name exists, a counter marker is put before
        // every dot, starting at 2. So rec.m4a becomes recatch.m4a, then recatch(2).m4a, then
        // recatch(3).m4a; a name with no dot gets the marker appended.
        fileName = fileName.replace(".", "atch.");
        String nameSwap = "";
        int i = 1;
        // nameSwap is built only once, with / as the counter placeholder, so each pass derives the
        // next candidate from the first name and not from the previous candidate.
        while (isExitFileName(fileName)) {
            if (i == 1) {
                nameSwap = fileName.contains(".") ? fileName.replace(".", "(/).") : fileName + "(/)";
            }
            i += 1;
            fileName = nameSwap.replace("/", String.valueOf(i));
        }

        return fileName;
    }

    /**
     * check the file exits or not.
     * @param fileName original file name.
     * @return true if the fileName exits, otherwise return false.
     */
    private boolean isExitFileName(final String fileName) {
        // This is a point-in-time check, because the file itself is created later on another
        // thread by LoadRecordFileThread.
        return new File(RECORD_PATH + fileName).exists();
    }

    /**
     * save the record file asynchronously.
     * @param asset record file.
     * @param fileSize the lenght of file.
     * @param filePath the absolute path of file.
     * @param fileName file name.
     */
    private void startLoadThread(Asset asset, long fileSize,
                                 String filePath, String fileName) {
        // runAsync with no executor runs the task on the common ForkJoinPool, so onDataChanged
        // returns without waiting for the save.
        CompletableFuture.runAsync(new LoadRecordFileThread(
            asset, fileSize, filePath, fileName));
    }

    /**
     * start the record list activity.
     */
    private void requestOpenOnPhone() {
        Intent in = new Intent(this, RecordListActivity.class);
        // NEW_TASK is required because the activity is started from a service context rather than
        // from an activity.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtils.startActivity(this, in);
    }

}
