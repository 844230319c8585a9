/*
 * Builds and shows the AlertDialogs for the AI summary screens: a multi-choice feedback dialog,
 * two confirm-or-cancel prompts and a rename dialog with an edit field. It also provides helpers
 * that recolour dialog buttons and chip backgrounds. In the feedback flow, createFeedbackDialog
 * adds one chip per entry of feedbackReasonIds and keeps the selected chip texts in a set shared
 * with both button callbacks. showFeedbackDialog shows that dialog on the main thread and keeps
 * submit disabled until a chip makes the set non-empty. Button styling happens after show(),
 * because AlertDialog.getButton returns null until the dialog has been shown.
 */
package com.hihonor.hivoice.aigc.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.chip.ChipGroup;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.thread.MainHandler;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.hivoice.utils.EditTextInputFilter;
import com.hihonor.hivoice.utils.UiUtils;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

/** 对话框 */
public class DialogUtils {

    private static final String TAG = "DialogUtils";

    /**
     * The array order is the order of chips in the feedback dialog. The resolved text of each
     * resource, not its id, is what lands in the selection set passed to the listeners.
     */
    public static final int[] feedbackReasonIds =
            new int[] {
                R.string.llm_generate_inaccurate,
                R.string.llm_key_info_miss,
                R.string.llm_logic_error,
                R.string.llm_generate_slow,
                R.string.llm_format_error,
                R.string.llm_harm_info,
                R.string.llm_asr_error
            };

    /** 构建结果反馈对话框 */
    @Nullable
    public static AlertDialog createFeedbackDialog(
            Context context,
            Consumer<Set<String>> confirmListener,
            Consumer<Set<String>> cancelListener) {
        // Returns null instead of throwing when there is no context or inflation gives no view;
        // showFeedbackDialog checks for that null and skips showing.
        if (context == null) {
            return null;
        }
        View dialogView = View.inflate(context, R.layout.ai_sumy_layout_feedback_dialog, null);
        if (dialogView == null) {
            return null;
        }
        // This single mutable set is captured by every chip click handler and both button
        // callbacks, so the listeners receive the same instance the chips edited.
        Set<String> reasonType = new HashSet<>();
        AlertDialog alertDialog =
                new AlertDialog.Builder(context, 33948078)
                        .setTitle(R.string.opinion_and_feedback)
                        .setView(dialogView)
                        .setPositiveButton(
                                R.string.submit_content,
                                (dialog, which) -> {
                                    if (confirmListener != null) {
                                        confirmListener.accept(reasonType);
                                    }
                                })
                        .setNegativeButton(
                                R.string.cancel_feedback,
                                (dialog, which) -> {
                                    // Cancel also passes the current selection, so a caller can
                                    // see which reasons were ticked before the user backed out.
                                    if (cancelListener != null) {
                                        cancelListener.accept(reasonType);
                                    }
                                })
                        .create();
        // The layout must contain this chip group, because the result is used without a null
        // check.
        ChipGroup chipGroup = dialogView.findViewById(R.id.feedback_chip_group);
        ChipGroup.LayoutParams params =
                new ChipGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int reasonId : feedbackReasonIds) {
            View view = View.inflate(context, R.layout.ai_sumy_layout_feedback_chip, null);
            // Inflated views that are not HwButton are skipped, so the group can end up with fewer
            // chips than there are reasons.
            if (!(view instanceof HwButton)) {
                continue;
            }
            HwButton button = (HwButton) view;
            button.setText(reasonId);
            button.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen.magic_text_size_body3));
            // Every chip is inflated from the same layout, so each one is given a freshly
            // generated id to keep the ids in the group distinct.
            button.setId(View.generateViewId());
            chipGroup.addView(button, -1, params);
            button.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!(v instanceof HwButton)) {
                                return;
                            }
                            HwButton chip = (HwButton) v;
                            CharSequence reason = chip.getText();
                            if (reason == null) {
                                return;
                            }
                            // Selection is keyed by the chip's displayed text. Two reasons with
                            // identical text would toggle one shared entry, and a second tap on a
                            // chip removes it again.
                            if (reasonType.contains(reason.toString())) {
                                reasonType.remove(reason.toString());
                                DialogUtils.updateButtonBackground(chip, false);
                            } else {
                                reasonType.add(reason.toString());
                                DialogUtils.updateButtonBackground(chip, true);
                            }
                            // The positive button is looked up at click time instead of being
                            // captured at creation, because it only exists once the dialog has
                            // been shown.
                            Button button = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
                            if (button != null) {
                                // 选中一个或多个选项后才能点击提交
                                button.setEnabled(!reasonType.isEmpty());
                            }
                        }
                    });
        }
        return alertDialog;
    }

    /**
     * 结果反馈空的dialog
     *
     * @param context Activity
     * @param confirmListener 提交回掉
     * @param cancelListener 关闭回掉
     */
    public static void showFeedbackDialog(
            Context context,
            Consumer<Set<String>> confirmListener,
            Consumer<Set<String>> cancelListener) {
        Log.i(TAG, "onClickTapItem");
        // Creation and show run through the main thread helper, so callers may use this from any
        // thread.
        MainHandler.runOnMainThread(
                () -> {
                    AlertDialog alertDialog =
                            createFeedbackDialog(context, confirmListener, cancelListener);
                    if (alertDialog == null) {
                        return;
                    }
                    alertDialog.show();
                    Button button = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
                    if (button != null) {
                        // Submit starts disabled. The chip handler in createFeedbackDialog enables
                        // it once the set is non-empty and disables it again when the last chip is
                        // cleared.
                        button.setEnabled(false);
                        button.setTextColor(
                                context.getColorStateList(R.color.ai_sumy_selector_button_text));
                        button.setBackgroundResource(R.drawable.ai_sumy_hwbutton_default_magic_no_disable);
                    }
                    TextView negativeButton = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
                    if (negativeButton != null) {
                        negativeButton.setTextColor(
                                context.getColor(R.color.hivoice_active_color));
                    }
                });
    }

    /**
     * 切换转写引擎
     *
     * @param context Activity
     * @param runnable 取消转写
     */
    public static void showTranscriptionSwitchDialog(Context context, Runnable runnable) {
        // No dialog is shown without a context. runnable must be non-null, because it is run
        // without a check when the user taps continue.
        if (context == null) {
            return;
        }

        // setCancelable(false) stops back or outside taps from dismissing the dialog, so the user
        // must pick a button. The negative button has no listener and only closes the dialog.
        AlertDialog dialog =
                new AlertDialog.Builder(context, 33947691)
                        .setTitle(context.getString(R.string.hvc_transcription_switch_title))
                        .setMessage(context.getString(R.string.hvc_transcription_switch_message))
                        .setCancelable(false)
                        .setNegativeButton(context.getString(R.string.cancel), null)
                        .setPositiveButton(
                                context.getString(R.string.hvc_continue),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.i(TAG, "Stop and quit task.");
                                        runnable.run();
                                    }
                                })
                        .create();
        dialog.show();

        // Both buttons get the same active colour here. In contrast, updateDialogButtonColors can
        // give the negative button a different colour.
        TextView positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(context.getColor(R.color.hivoice_active_color));
        }
        TextView negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(context.getColor(R.color.hivoice_active_color));
        }
    }

    /**
     * 展示替换原文确认对话框
     *
     * @param context Activity
     * @param runnable 点击继续后执行
     */
    public static void showReplaceOriginDialog(Context context, Runnable runnable) {
        // Follows the same flow as showTranscriptionSwitchDialog but has no title. runnable runs
        // only on continue and must be non-null.
        if (context == null) {
            return;
        }

        AlertDialog dialog =
                new AlertDialog.Builder(context, 33947691)
                        .setMessage(context.getString(R.string.hvc_replace_origin_text_message))
                        .setCancelable(false)
                        .setNegativeButton(context.getString(R.string.cancel), null)
                        .setPositiveButton(
                                context.getString(R.string.hvc_continue),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.i(TAG, "Stop and quit task.");
                                        runnable.run();
                                    }
                                })
                        .create();
        // The dialog is shown before colouring because getButton returns null until then.
        dialog.show();

        TextView positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(context.getColor(R.color.hivoice_active_color));
        }
        TextView negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(context.getColor(R.color.hivoice_active_color));
        }
    }

    /**
     * 更改按钮背景色
     *
     * @param button 按钮
     * @param isChecked 是否选中
     */
    public static void updateButtonBackground(HwButton button, boolean isChecked) {
        // The null check happens before posting, so no work is queued for a missing button.
        if (button == null) {
            return;
        }
        // The background change is routed through the main thread helper, so chip clicks and other
        // callers on any thread can use it.
        MainHandler.runOnMainThread(
                () -> {
                    if (button == null || button.getContext() == null) {
                        return;
                    }
                    // A checked state uses the list-card drawable and an unchecked state uses the
                    // default magic drawable. The drawable is resolved from the button's own
                    // context.
                    @DrawableRes
                    int resId =
                            isChecked
                                    ? R.drawable.ai_sumy_hwbutton_listcard
                                    : R.drawable.hwbutton_default_magic;
                    button.setBackground(ContextCompat.getDrawable(button.getContext(), resId));
                });
    }

    /**
     * 更新 dialog 按钮颜色
     *
     * @param context 上下文
     * @param dialog 对话框
     * @param needBold 字体加粗
     */
    public static void updateDialogButtonColors(
            Context context, Dialog dialog, boolean needBold) {
        // Dialogs that are not an AlertDialog are left unchanged. For an AlertDialog, context must
        // be non-null because it is used without a check.
        if (dialog == null) {
            return;
        }
        if (dialog instanceof AlertDialog) {
            AlertDialog alertDialog = (AlertDialog) dialog;
            // dialog button 颜色重新设置
            int normalColor = context.getColor(R.color.hivoice_active_color);
            int boldColor = context.getColor(R.color.magic_dialog_alert_button_text);

            TextView negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                // needBold only changes the colour of the negative button, not its font weight.
                // For example, true gives it the alert button text colour while the positive and
                // neutral buttons keep the active colour.
                negativeButton.setTextColor(needBold ? boldColor : normalColor);
            }

            TextView positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (positiveButton != null) {
                positiveButton.setTextColor(normalColor);
            }

            TextView neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (neutralButton != null) {
                neutralButton.setTextColor(normalColor);
            }
        }
    }

    /**
     * @param context activity context
     * @param dialogTitle 标题
     * @param callName 电话文本
     * @param maxLength 最大长度
     */
    public static void showRenameDialog(
            Context context,
            String dialogTitle,
            String callName,
            int maxLength,
            Consumer<String> consumer) {
        // context must be non-null because inflation uses it directly, unlike the other show
        // methods here, which return early.
        View view =
                View.inflate(context, R.layout.hvc_rename_mark_dialog_edit_layout, null);

        // The field is prefilled with callName and fully selected below, so typing replaces the
        // old name in one step.
        HwEditText editText = view.findViewById(R.id.change_name_input);
        editText.setText(callName);
        AlertDialog dialog =
                new AlertDialog.Builder(context)
                    .setTitle(dialogTitle)
                    .setView(view)
                    .setNegativeButton(
                            android.R.string.cancel,
                            (dialog1, which) -> {})
                    .setPositiveButton(
                            android.R.string.ok,
                            (dialog1, which) -> {
                                if (consumer != null) {
                                    // The consumer gets the raw field text without trimming, so
                                    // empty input arrives as an empty string. Cancel and back do
                                    // nothing.
                                    consumer.accept(editText.getText().toString());
                                }
                            })
                    .setOnCancelListener(
                            dialog1 -> {})
                    .create();
        editText.selectAll();
        editText.requestFocus();
        // Cursor and selection colours come from the application context; if that is not set, 0 is
        // passed as each colour.
        Context cursorColorContext = ContextUtils.appContext;
        int cursorColor =
                cursorColorContext == null
                        ? 0
                        : cursorColorContext.getColor(R.color.hivoice_active_color);
        Context selectColorContext = ContextUtils.appContext;
        CommonUtils.updateCursorAndSelectHandleColor(
                editText,
                cursorColor,
                selectColorContext == null
                        ? 0
                        : selectColorContext.getColor(R.color.hvc_style_text_selected_color));
        UiUtils.showSoftInputDelayed(editText);
        dialog.show();
        // The length filter is installed only when maxLength is positive, so 0 or a negative value
        // leaves input unlimited. The same filter object also watches text changes and is handed
        // the dialog.
        if (maxLength > 0) {
            EditTextInputFilter editTextInputFilter =
                    new EditTextInputFilter(
                            context, maxLength, dialog);
            editText.setFilters(new InputFilter[] {editTextInputFilter});
            editText.addTextChangedListener(editTextInputFilter);
        }

        // The buttons use a colour state list resolved against the dialog's own context, so
        // enabled and disabled states can show different colours.
        if (dialog.getContext() != null) {
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            if (positiveButton != null) {
                positiveButton.setTextColor(
                        ContextCompat.getColorStateList(
                                dialog.getContext(), R.color.hvc_selector_button_text_color));
            }
            Button negativeButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(
                        ContextCompat.getColorStateList(
                                dialog.getContext(), R.color.hvc_selector_button_text_color));
            }
        }
    }
}
