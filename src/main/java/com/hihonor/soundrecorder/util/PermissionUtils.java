/*
 * Checks and requests the recorder's runtime permissions and all-files access, and falls back to
 * an in-app guide dialog that sends the user to system settings. requestAllPermission gathers the
 * denied entries of REQUIRED_PERMISSIONS through getDeniedPermissions and hasPermission.
 * requestPermissionFromSystemManager then either asks the system or, when shouldRequestPermissions
 * says the system prompt would not appear, builds a title and message and shows the guide dialog.
 * Both dialogs share the static myDialog slot, which releaseDialog clears off screen. Settings
 * screens are started with request code 3, so their return reaches the activity's result callback.
 */
package com.hihonor.soundrecorder.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.hihonor.soundrecorder.R;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Utility to deal with permissions.
 */
@TargetApi(Build.VERSION_CODES.M)
public class PermissionUtils {
    private static final String TAG = "PermissionUtils";
    /**
     * Permissions checked by requestAllPermission and getAllDeniedPermissions; only the denied
     * subset reaches the later branching.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Holds only the most recent dialog shown by requestStoragePermission or showGuideDialog.
     * Showing another dismisses the previous one first and then replaces the reference.
     */
    private static AlertDialog myDialog;

    /**
     * whether has storage permission.
     * @param context the context
     * @return true if permission has granted, false otherwise
     */
    public static boolean hasStoragePermission(@Nullable Context context) {
        // Reports all-files access as the platform sees it, which is separate from the runtime
        // permissions in REQUIRED_PERMISSIONS.
        return Environment.isExternalStorageManager();
    }

    /**
     * guide users to grant all file permission.
     * @param activity the activity
     * @return true if all file permission has granted, false otherwise
     */
    public static boolean requestStoragePermission(Activity activity) {
        // Returns at once when access is already held, so no dialog is built; every other path
        // returns false, whether or not a dialog appears.
        if (Environment.isExternalStorageManager()) return true;
        if (activity == null) return false;
        Resources resources = AppUtils.getResources();
        String title = resources.getString(R.string.storage_permission_title,
                resources.getString(R.string.app_name_recorder));
        String message = resources.getString(R.string.storage_permission_description);
        // Inflated with no parent because setView makes the dialog its container.
        View view = LayoutInflater.from(activity).inflate(R.layout.permission_guide_dialog, null);
        HwTextView tvTitle = view.findViewById(R.id.tv_dialog_title);
        HwTextView tvMessage = view.findViewById(R.id.tv_dialog_message);
        tvTitle.setText(title);
        tvMessage.setText(message);
        // Not cancelable, so the dialog closes only through a button or releaseDialog; the
        // negative button has no listener and simply dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setView(view)
                .setNegativeButton(R.string.record_cancel_btn, null)
                .setCancelable(false)
                .setPositiveButton(R.string.hw_grantpermission_dlg_set, (dialog, which) -> {
                    // Opens the per-app all-files-access settings page, addressed with a package:
                    // URI for this activity's package.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    ActivityUtils.startActivityForResult(activity, intent, 3);
                });
        // The dialog is shown only while the activity is alive, because a window cannot be
        // attached to an activity that is finishing or destroyed.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            releaseDialog();
            myDialog = builder.show();
        }
        return false;
    }

    /**
     * Checks the permissions and opening the permission requesting UI if necessary.
     * <p/>
     * if permissions are missing, they will be requested
     * if permissions are granted, returns true.
     */
    public static boolean requestAllPermission(Activity activity) {
        // Returns true only when RECORD_AUDIO is already granted; otherwise it starts a request or
        // a guide dialog and returns false, and the outcome arrives later through the permission
        // or activity result.
        return requestPermissions(activity, REQUIRED_PERMISSIONS);
    }

    /**
     * Gets a list of ungranted required permissions.
     */
    public static String[] getAllDeniedPermissions(@NonNull Context context) {
        // Returns an empty array, not null, when nothing is denied.
        return getDeniedPermissions(context, REQUIRED_PERMISSIONS);
    }

    /**
     * Keeps the input order and any duplicate names from permissions.
     */
    private static String[] getDeniedPermissions(@NonNull Context context,
            @NonNull String[] permissions) {
        // Find all required permissions that are not granted.
        List<String> deniedPermissions = new ArrayList<>(permissions.length);
        for (String checkPermission : permissions) {
            // Each check uses the application context, so the answer does not depend on which
            // activity or service is passed in.
            if (!hasPermission(context.getApplicationContext(), checkPermission)) {
                deniedPermissions.add(checkPermission);
            }
        }

        // With no denials the zero-length array is returned; otherwise the list is copied into an
        // exactly sized array, e.g. a denied RECORD_AUDIO alone gives length 1.
        String[] result = new String[0];
        if (deniedPermissions.size() > 0) {
            result = new String[deniedPermissions.size()];
            deniedPermissions.toArray(result);
        }
        return result;
    }

    /**
     * Checks the permissions and opening the permission requesting UI if necessary.
     *
     * <p/>
     * if permissions are missing, they will be requested
     * if permissions are granted, returns true
     */
    private static boolean requestPermissions(Activity activity, @NonNull String[] permissions) {
        HwLog.info(TAG, "requestPermissions ");
        // A null activity can host neither the system prompt nor a dialog, so the result is not
        // granted.
        if (activity == null) {
            HwLog.debug(TAG, "requestPermissions activity is null");
            return false;
        }
        String[] deniedPermissions = getDeniedPermissions(activity, permissions);
        if (deniedPermissions.length > 0) {
            // Returns false although the request has only started, because the grant arrives
            // asynchronously.
            requestPermissionFromSystemManager(activity, deniedPermissions);
            return false;
        }
        HwLog.info(TAG, "requestPermissions: all permissions are granted");
        return true;
    }

    private static void requestPermissionFromSystemManager(@NonNull Activity activity, @NonNull String[] permissions) {
        HwLog.info(TAG, "PermissionUtils.localRequestPermissions ");
        if (shouldRequestPermissions(activity, permissions)) {
            // Request code 2 identifies this prompt in the activity's permission result callback.
            activity.requestPermissions(permissions, 2);
        } else {
            // When the system prompt would not show, the user is guided to the app's settings page
            // instead.
            showInternalPermissionDialog(activity, permissions);
        }
    }

    /**
     * Decides whether the system permission prompt can still appear. A permission counts as
     * blocked when its first-request preference is false and the platform no longer asks for a
     * rationale. With both permissions listed, one blocked entry is enough to return false. For
     * example, RECORD_AUDIO alone with first_request_audio_permission false and no rationale gives
     * !(true) = false, so the guide dialog is used; with the preference still true the result is
     * true. A list holding neither permission returns false.
     */
    private static boolean shouldRequestPermissions(@NonNull Activity activity, @NonNull String[] permissions) {
        // 第1次， 先弹窗(原有流程)
        // 第2次， 再次申请存储和录音权限:
        // 要显示自定义引导dialog--
        // 不然就没在点击申请出现系统dialog
        List<String> listPermission = Arrays.asList(permissions);
        boolean checkStoragePermission = listPermission.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean checkAudioPermission = listPermission.contains(Manifest.permission.RECORD_AUDIO);
        // Both lookups default to true, so an absent preference counts as a first request.
        boolean isFirstRequestStoragePermission = PreferenceUtil.getInstance().getBoolean("first_request_storage_permission", true);
        boolean isFirstRequestAudioPermission = PreferenceUtil.getInstance().getBoolean("first_request_audio_permission", true);
        boolean shouldStoragePermission = activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean shouldAudioPermission = activity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
        if (checkStoragePermission && checkAudioPermission) {
            return !((!isFirstRequestStoragePermission && !shouldStoragePermission)
                    || (!isFirstRequestAudioPermission && !shouldAudioPermission));
        } else if (checkAudioPermission) {
            return !((!isFirstRequestAudioPermission && !shouldAudioPermission));
        } else if (checkStoragePermission) {
            return !((!isFirstRequestStoragePermission && !shouldStoragePermission));
        } else {
            return false;
        }
    }

    /**
     * show interior dialog.
     *
     * @param activity the activity
     * @param permissions denied permission names
     */
    private static void showInternalPermissionDialog(@Nullable Activity activity, @NonNull String[] permissions) {
        if (activity == null) {
            HwLog.warn(TAG, "showInternalPermissionDialog activity is null");
            return;
        }
        // The flags record which of the two known permissions are present; any other name is only
        // logged and plays no part in choosing the text.
        boolean isAudioPermission = false;
        boolean isStoragePermission = false;
        for (String permission : permissions) {
            if (Objects.equals(permission, Manifest.permission.RECORD_AUDIO)) {
                isAudioPermission = true;
            } else if (Objects.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                isStoragePermission = true;
            } else {
                HwLog.warn(TAG, "showInternalPermissionDialog: unknown permission");
            }
        }

        String title;
        String message;
        Resources resources = AppUtils.getResources();
        // When both are denied, a combined title is used and the microphone and storage
        // explanations are placed on separate lines.
        if (isAudioPermission && isStoragePermission) {
            title = resources.getString(R.string.permissions_title,
                    resources.getString(R.string.app_name_recorder));
            message = resources.getString(R.string.permissions_message_for_microphone)
                    + System.lineSeparator()
                    + resources.getString(R.string.permissions_message_for_storage);
        } else if (isAudioPermission) {
            title = resources.getString(R.string.microphone_permission_title,
                    resources.getString(R.string.app_name_recorder));
            message = resources.getString(R.string.microphone_permission_message);
        } else if (isStoragePermission) {
            title = resources.getString(R.string.storage_permission_title,
                    resources.getString(R.string.app_name_recorder));
            message = resources.getString(R.string.storage_permission_description);
        } else {
            // Reached when the array holds neither known permission, so no dialog is shown.
            HwLog.warn(TAG, "showInternalPermissionDialog: all permissions granted.");
            return;
        }
        showGuideDialog(activity, title, message);
    }

    /**
     * Uses the same layout and lifecycle guard as requestStoragePermission, but the positive
     * button opens the general app details page instead of the all-files-access page.
     */
    private static void showGuideDialog(@NonNull final Activity activity,
                                        @NonNull String reason, @NonNull String message) {
        View view = LayoutInflater.from(activity).inflate(R.layout.permission_guide_dialog, null);
        HwTextView tvTitle = view.findViewById(R.id.tv_dialog_title);
        HwTextView tvMessage = view.findViewById(R.id.tv_dialog_message);
        tvTitle.setText(reason);
        tvMessage.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setView(view)
                .setNegativeButton(R.string.record_cancel_btn, null)
                .setCancelable(false)
                .setPositiveButton(R.string.hw_grantpermission_dlg_set, (dialog, which) -> redirectToPermissionRequest(activity));
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            releaseDialog();
            myDialog = builder.show();
        }
    }

    private static void redirectToPermissionRequest(@Nullable final Activity activity) {
        HwLog.info(TAG, "redirectToPermissionRequest");
        if (activity == null) {
            HwLog.warn(TAG, "redirectToPermissionRequest activity is null");
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package-scheme URI tells the details-settings action which app to show.
        Uri uri = Uri.fromParts("package", AppUtils.getPackageName(), null);
        intent.setData(uri);
        // Uses request code 3, the same as the all-files-access page, so the activity cannot tell
        // the two settings returns apart by code alone.
        ActivityUtils.startActivityForResult(activity, intent, 3);
    }

    /**
     * Checks whether we have been authorized by the "permission" parameter.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean hasPermission(@Nullable Context context, @NonNull String permission) {
        // A null context reports the permission as denied, so getDeniedPermissions lists it.
        if (context == null) {
            HwLog.debug(TAG, "hasPermission: context is NULL");
            return false;
        }
        // Below Android M, permissions are granted at install time, so every permission counts as
        // held.
        if (AppUtils.isAtLeastM()) {
            return (PackageManager.PERMISSION_GRANTED ==
                    context.checkSelfPermission(permission));
        }
        return true;
    }
    /**
     * 释放dialog.
     */
    public static void releaseDialog() {
        // Only a showing dialog is dismissed; the reference stays set and is overwritten by the
        // next show.
        if (myDialog != null && myDialog.isShowing()) {
            try {
                myDialog.dismiss();
            } catch (IllegalArgumentException exception) {
                HwLog.error(TAG, "releaseDialog: dismiss error");
            }
        }
    }

    public static final class ApiModelOutline {
    }
}
