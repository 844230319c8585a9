package com.hihonor.soundrecorder.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * Dialog utils entity
 */
public class DialogUtils {
    /**
     * Create AlertDialog Builder
     *
     * @param context {@link Context}
     * @param view {@link View}
     * @param positiveBtnMessageId Positive button message id
     * @param negativeBtnMessageId Negative button message id
     * @param onClickListener {@link OnClickListener}
     *
     * @return {@link AlertDialog.Builder}
     */
    @NonNull
    public static AlertDialog.Builder createAlertDialogWithView(@NonNull Context context, @NonNull View view,
            @StringRes int positiveBtnMessageId, @StringRes int negativeBtnMessageId,
            @Nullable OnClickListener onClickListener) {
        // Only builds the dialog; the caller still has to create or show it. Both buttons keep the
        // platform behavior, so the dialog is dismissed after either callback runs.
        return new AlertDialog.Builder(context)
                .setView(view).setPositiveButton(positiveBtnMessageId, (dialog, which) -> {
                    // A null listener is allowed. Both buttons then only dismiss the dialog, and a
                    // listener may override just one of the two callbacks.
                    if (onClickListener != null) {
                        onClickListener.onPositiveButtonClick();
                    }
                })
                .setNegativeButton(negativeBtnMessageId, (dialog, which) -> {
                    if (onClickListener != null) {
                        onClickListener.onNegativeButtonClick();
                    }
                });
    }

    /**
     * Dialog OnClickListener
     */
    public interface OnClickListener {
        /**
         * Positive button on click callback
         */
        default void onPositiveButtonClick() {
        }

        /**
         * Negative button on click callback
         */
        default void onNegativeButtonClick() {
        }
    }
}
