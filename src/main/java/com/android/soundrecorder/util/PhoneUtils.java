/*
 * Phone helpers for the recorder: reporting whether a call is active, and offering a recording as
 * the ringtone. To set a ringtone, the file is first registered with the media database. A content
 * Uri is then resolved for it: by position when PreferenceUtil reports the China area, otherwise
 * by a MediaStore query on the canonical path. The result is a dialog, with one item per SIM on
 * multi-SIM devices or a single confirm button otherwise; its callbacks write the default ringtone
 * through RingtoneManager and report the choice to the caller's consumer.
 */
package com.android.soundrecorder.util;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.soundrecorder.file.FileInfo;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.telephony.TelephonyManagerEx;
import com.hihonor.soundrecorder.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Optional;
import java.util.function.Consumer;

public class PhoneUtils {
    private static final String TAG = "PhoneUtils";
    /**
     * Read by reflection once at class initialisation. When the class or field cannot be found,
     * the value falls back to 0.
     */
    private static final int TYPE_RINGTONE2 = PhoneUtils.<Integer>getFieldByName(
            "android.media.RingtoneManager","TYPE_RINGTONE2", 0);
    /**
     * QUERYURI and PROJECTION drive getMimeTypeFromDB. The column order _ID, MIME_TYPE, MEDIA_TYPE
     * matches the cursor indexes 0, 1 and 2 read there.
     */
    private static final Uri QUERYURI = MediaStore.Files.getContentUri("external");
    private static final String[] PROJECTION = {MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE};

    /**
     * 判断是否有电话正在通话
     *
     * @param context
     * @return 当正在通话时返回true
     */
    public static boolean isPhoneOffHook(Context context) {
        return isPhoneOffHook(getCallState(context));
    }

    // 获取电话状态
    private static int getCallState(Context context) {
        int state = TelephonyManager.CALL_STATE_IDLE;
        // On multi-SIM devices the two readings are combined by priority: ringing wins over
        // off-hook, and off-hook wins over idle.
        if (isMultiSim()) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service leaves the result at idle.
            if (tm == null) {
                HwLog.warn(TAG, "Acquired SystemService, TelephonyManager is null");
                return state;
            }
            int status1 = tm.getCallState();
            int status2 = tm.getCallState();
            if (isPhoneRinging(status1) || isPhoneRinging(status2)) {
                state = TelephonyManager.CALL_STATE_RINGING;
            } else if (isPhoneOffHook(status1) || isPhoneOffHook(status2)) {
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            } else if (isPhoneIdle(status1) || isPhoneIdle(status2)) {
                state = TelephonyManager.CALL_STATE_IDLE;
            } else {
                HwLog.debug(TAG, "getCallState: do nothing");
            }
        } else {
            // The single-SIM path uses the app-level service; if that service is unavailable, the
            // state stays idle.
            TelephonyManager tm = AppUtils.getSystemService(TelephonyManager.class);
            if (tm != null) {
                state = tm.getCallState();
            }
        }
        return state;
    }

    private static boolean isMultiSim() {
        TelephonyManager tm = AppUtils.getSystemService(TelephonyManager.class);
        // Reports false when the telephony service is unavailable.
        if (tm == null) {
            return false;
        }
        return TelephonyManagerEx.isMultiSimEnabled(tm);
    }

    /**
     * Returns the dialog for the caller to show, or null when the context or file is null, no Uri
     * can be resolved, or the media update changes no rows. addType 0 marks the entry as a
     * ringtone and 1 as a notification; other values put nothing into the update.
     */
    public static AlertDialog setAsRingtone(final Context context, final FileInfo fileInfo,
            int addType, final Consumer<Optional<Integer>> selectedValue) {
        if (fileInfo != null && context != null) {
            HwLog.info(TAG, "set recording as ringtone start !");
            // The file is added to the media database before the Uri lookups below.
            RecorderUtils.addToMediaDb(fileInfo);
            Uri mSampleUri = null;
            if (PreferenceUtil.isChinaArea()) {
                mSampleUri = RecorderUtils.getSampleUriByPosition(context, fileInfo.getFilePath());
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                if (addType == 0) {
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
                } else if (addType == 1) {
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, 1);
                } else {
                    HwLog.debug(TAG, "setAsRingtone: do nothing");
                }
                // The update runs only for content Uris. A row count of zero or less aborts with
                // null, while an IllegalArgumentException or UnsupportedOperationException is only
                // logged and the flow continues to the dialog.
                try {
                    if (ContentResolver.SCHEME_CONTENT.equals(mSampleUri.getScheme())
                            && resolver.update(mSampleUri, values, null, null) <= 0) {
                        HwLog.error(TAG, "setAsRingtone : update failed!");
                        return null;
                    }
                } catch (IllegalArgumentException | UnsupportedOperationException ex) {
                    HwLog.error(TAG, "Exception setAsRingtone : error");
                }
            } else {
                String filePaht = fileInfo.getFilePath();
                // The result is null when no media row matches the file.
                mSampleUri = getAudioUriFromDB(new File(filePaht), context);
            }
            if (mSampleUri == null) {
                HwLog.error(TAG, "setAsRingtone : uri is null!");
                return null;
            }
            boolean isMultiSim = isMultiSim();
            // The display name passes through forceLtrString before it is formatted into the toast
            // messages.
            final String showName = RecorderUtils.forceLtrString(fileInfo.getShowName());
            HwLog.info(TAG, "setAsRingtone: isMultiSim = " + isMultiSim);
            if (isMultiSim) {
                return resolveMultiCardRingtone(context, mSampleUri, selectedValue, showName);
            }else {
                return resolveSimplexCardRingtone(context, mSampleUri, selectedValue, showName);
            }
        }
        return null;
    }

    /**
     * Builds "<audio base Uri>/<id>" from the id found by getUriOfDB; id 0 means no row matched
     * and gives null. An internal base Uri is replaced with the external one, so id 42 gives the
     * external audio Uri followed by /42.
     */
    private static Uri getAudioUriFromDB(File file, Context context) {
        DBMimeType dbMimeType = getUriOfDB(file, context);
        Uri mAudioUri = null;
        if (dbMimeType.id != 0) {
            mAudioUri = MediaStore.Audio.Media.getContentUriForPath(file.getPath());
            if (mAudioUri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
                mAudioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            mAudioUri = Uri.parse(mAudioUri.toString() + File.separator + dbMimeType.id);
        }
        return mAudioUri;
    }

    /**
     * Never returns null: a missing result or id 0 becomes an empty DBMimeType with id 0. For rows
     * whose media type is audio, it also fills uri with the external audio Uri plus the id.
     */
    private static DBMimeType getUriOfDB(File file, Context context) {
        DBMimeType dbMimeType = getMimeTypeFromDB(file, context);
        if (dbMimeType == null || dbMimeType.id == 0) {
            dbMimeType = new DBMimeType();
        } else {
            Uri baseUri = null;
            if (dbMimeType.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) {
                baseUri = MediaStore.Audio.Media.getContentUri("external");
            }
            if (baseUri != null) {
                dbMimeType.uri = Uri.parse(baseUri.toString() + File.separator + dbMimeType.id);
            }
        }
        return dbMimeType;
    }

    private static DBMimeType getMimeTypeFromDB(File file, Context context) {
        // A null file, a missing file or a directory returns null without running a query.
        if (file == null || !file.exists() || file.isDirectory()) {
            return null;
        }
        String fileFullPath = FileUtils.getCanonicalPath(file);
        if (TextUtils.isEmpty(fileFullPath)) {
            return null;
        }
        Cursor cursor = null;
        // Matches the DATA column exactly against the canonical path, so a row stored under a
        // different form of the path is not found.
        final String WHERE = MediaStore.Audio.Media.DATA + " = ?";
        final String[] whereVal = {fileFullPath};
        DBMimeType dbMimeType = null;
        try {
            cursor = context.getContentResolver().query(QUERYURI, PROJECTION, WHERE, whereVal,
                    null);
            // Created before any row is read, so a query with no rows returns an object with id 0.
            // An exception thrown by the query itself leaves the result null.
            dbMimeType = new DBMimeType();
            if (cursor != null && cursor.moveToFirst()) {
                dbMimeType.id = cursor.getInt(0);
                String mimeType = cursor.getString(1);
                dbMimeType.mimeType = mimeType;
                dbMimeType.mediaType = cursor.getInt(2);
            }
        } catch (Exception ex) {
            HwLog.error(TAG, "getUriFromDB error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dbMimeType;
    }

    /**
     * Holds values copied from a MediaStore row; id 0 means no match. The enclosing class reads
     * and writes the private fields directly.
     */
    public static class DBMimeType {
        private int id;
        private String mimeType;
        private int mediaType;
        private Uri uri;
    }

    private static AlertDialog resolveMultiCardRingtone(final Context context, final Uri mSampleUri,
            final Consumer<Optional<Integer>> selectedValue, final String showName) {
        // Two fixed items, one per SIM, formatted from the same string resource with card numbers
        // 1 and 2.
        CharSequence[] items = new CharSequence[2];
        HwLog.debug(TAG, "resolveMultiCardRingtone: Config.IS_UMTS_GSM = "
                + SystemPropertiesEx.get("ro.config.dsds_mode").equals("umts_gsm")
                + "; current gsm = " + SystemPropertiesEx.get("ro.config.dsds_mode"));
        items[0] = context.getResources().getString(R.string.card_ringtone_set, 1);
        items[1] = context.getResources().getString(R.string.card_ringtone_set, 2);
        return new AlertDialog.Builder(context).setTitle(R.string.set_ringtone)
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        PhoneUtils.setRingtone(context, 0, mSampleUri);
                        ToastUtils.makeText(context, context.getString(R.string.set_as_card_one_ringtone, showName),
                                Toast.LENGTH_SHORT).show();
                    } else if (which == 1) {
                        PhoneUtils.setRingtone(context, 1, mSampleUri);
                        ToastUtils.makeText(context, context.getString(R.string.set_as_card_two_ringtone, showName),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        HwLog.error(TAG, "resolveMultiCardRingtone: unknown sim.");
                    }
                    if (selectedValue != null) {
                        selectedValue.accept(Optional.ofNullable(which));
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(android.R.string.cancel, null).create();
    }

    private static AlertDialog resolveSimplexCardRingtone(final Context context,
            final Uri mSampleUri, final Consumer<Optional<Integer>> selectedValue,
            final String showName) {
        // The positive button always sets the first ringtone type and reports Optional.empty().
        // This lets callers tell the single-SIM case apart from a SIM index.
        return new AlertDialog.Builder(context).setMessage(
                R.string.dialog_set_as_ringtone_content_single_sim_card)
                .setNegativeButton(android.R.string.cancel, null).setPositiveButton(
                        R.string.btn_set, (dialog, which) -> {
                            setRingtone(context, 0, mSampleUri);
                            ToastUtils.makeText(context,
                                    context.getString(R.string.set_as_card_ringtone, showName),
                                    Toast.LENGTH_SHORT).show();
                            if (selectedValue != null) {
                                selectedValue.accept(Optional.empty());
                            }
                        }).create();
    }

    /**
     * A null Uri is logged and ignored. select 0 writes TYPE_RINGTONE and 1 writes the reflected
     * TYPE_RINGTONE2; any other value writes nothing.
     */
    private static void setRingtone(Context context, int select, Uri uri) {
        if (uri == null) {
            HwLog.error(TAG, "Exception setRingtone : uri is null");
            return;
        }
        if (select == 0) {
            RingtoneManager.setActualDefaultRingtoneUri(context,
                    RingtoneManager.TYPE_RINGTONE, uri);
        }
        if (select == 1) {
            RingtoneManager.setActualDefaultRingtoneUri(context, TYPE_RINGTONE2, uri);
        }
    }

    /**
     * Reads a public static field by reflection. A missing class, a missing field, an access
     * failure or a null field value each yield defaultValue.
     */
    public static <T> T getFieldByName(String className, String fieldName, T defaultValue) {
        T value = null;
        try {
            Class<?> clazz = Class.forName(className);
            try {
                Field field = clazz.getField(fieldName);
                // field must be public static, so we can get value by reflect
                value = (T) field.get(null);
            } catch (NoSuchFieldException | IllegalAccessException illegalAccessException) {
                HwLog.error(TAG, "getFieldByName exception");
                value = defaultValue;
            }
        } catch (ClassNotFoundException e) {
            HwLog.error(TAG, "getFieldByName exception");
            value = defaultValue;
        }
        HwLog.info(TAG, "getFieldByName," + value);
        return value == null ? defaultValue : value;
    }

    /**
     * These helpers compare a state against the TelephonyManager call-state constants.
     */
    private static boolean isPhoneRinging(int state) {
        return (state == TelephonyManager.CALL_STATE_RINGING);
    }

    public static boolean isPhoneIdle(int state) {
        return (state == TelephonyManager.CALL_STATE_IDLE);
    }

    public static boolean isPhoneOffHook(int state) {
        return (state == TelephonyManager.CALL_STATE_OFFHOOK);
    }
}
