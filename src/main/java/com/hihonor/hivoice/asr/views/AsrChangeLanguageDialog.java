/*
 * Wraps one AlertDialog, built once in the constructor, that asks the user to confirm switching
 * the language while recording. showDialog stores the agree callback, re-shows the dialog and
 * recolours its buttons. The positive button first calls PreferenceUtil.setAgreementSwitchOff if
 * the checkbox is ticked, then runs the stored callback; the negative button only closes the
 * dialog. updateStyleThem keeps the colour style that later calls to showDialog use.
 */
package com.hihonor.hivoice.asr.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.PreferenceUtil;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;

/**
 * AsrChangeLanguageDialog
 */
public class AsrChangeLanguageDialog {
    private AlertDialog mAlertDialog;

    private PopWindowStyle mPopWindowStyle;

    private OnDialogListener mDialogListener;

    private Context mContext;

    private HwCheckBox mCheckBox;

    public AsrChangeLanguageDialog(Context context) {
        mContext = context;
        mAlertDialog = createDialog();
    }

    @NonNull
    private AlertDialog createDialog() {
        // When the context or the inflated view is missing, no dialog is built. showDialog then
        // stores the listener but returns without showing anything.
        if (mContext == null) {
            return null;
        }
        View view = View.inflate(mContext, R.layout.layout_switch_asr_language_when_recording_dialog, null);
        if (view == null) {
            return null;
        }
        mCheckBox = view.findViewById(R.id.hwcheckbox_switch_asr_language);
        return new AlertDialog.Builder(mContext).setTitle(R.string.switch_asr_when_recording_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.agree, (dialog, which) -> {
                    if (mCheckBox != null && mCheckBox.isChecked()) {
                        PreferenceUtil.setAgreementSwitchOff(mContext);
                    }
                    if (mDialogListener != null) {
                        mDialogListener.onAgree();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void showDialog(OnDialogListener listener) {
        // The listener is replaced on every call, so an agree press always runs the callback from
        // the most recent showDialog.
        mDialogListener = listener;
        if (mAlertDialog == null) {
            return;
        }
        // An already visible dialog is dismissed before being shown again, so there is only ever
        // one visible instance.
        if (mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        mAlertDialog.show();
        int color;
        if (mPopWindowStyle != null) {
            color = mPopWindowStyle.getCheckColor();
        } else {
            color = CommonUtils.getColorResource(mContext, R.color.magic_accent);
        }
        // The buttons are recoloured after show(), using the style's check colour if one was
        // stored and the magic_accent resource otherwise.
        CommonUtils.updateAlertDialogButtonColor(mContext, mAlertDialog, color, false);
    }

    public void updateStyleThem(PopWindowStyle popWindowStyle) {
        // Without a checkbox, the style is not stored either, so showDialog falls back to
        // magic_accent for the buttons.
        if (mCheckBox == null) {
            return;
        }
        mPopWindowStyle = popWindowStyle;
        int popColor;
        if (mPopWindowStyle != null) {
            popColor = mPopWindowStyle.getCheckColor();
        } else {
            popColor = CommonUtils.getColorResource(mContext, R.color.magic_accent);
        }
        CommonUtils.changeDefaultCheckBtnRes(mCheckBox, popColor);
    }

    public interface OnDialogListener {
        /**
         * onAgree onAgree
         */
        void onAgree();
    }
}
