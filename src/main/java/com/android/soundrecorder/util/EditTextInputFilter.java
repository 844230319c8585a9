package com.android.soundrecorder.util;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.hihonor.soundrecorder.R;

import java.lang.ref.WeakReference;

/**
 * 功能描述：用户命名输入框，设置点确定按钮和输入长度限制功能
 */
public class EditTextInputFilter extends InputFilter.LengthFilter implements TextWatcher {
    /**
     * Weak so this filter, held by the EditText, does not keep the context alive. Null when
     * constructed with a null context, and then no toast is shown.
     */
    private WeakReference<Context> mReference;
    private int mMaxLength;
    private AlertDialog alertDialog;

    /**
     * EditTextInputFilter
     *
     * @param context context
     * @param max max
     * @param alertDialog alertDialog
     */
    public EditTextInputFilter(Context context, int max, AlertDialog alertDialog) {
        // LengthFilter counts UTF-16 chars and truncates input beyond max.
        super(max);
        mMaxLength = max;
        this.alertDialog = alertDialog;
        if (context != null) {
            mReference = new WeakReference<>(context);
        }
    }

    /**
     * filter
     *
     * @param source source
     * @param start start
     * @param end end
     * @param dest dest
     * @param dstart dstart
     * @param dend dend
     * @return CharSequence
     */
    @Override
    public CharSequence filter(
            CharSequence source,
            int start,
            int end,
            Spanned dest,
            int dstart,
            int dend) {
        // The check looks only at the inserted text, not the resulting length. The base filter
        // then does the truncation.
        showToastWhenReachMaxLength(source);
        return super.filter(source, start, end, dest, dstart, dend);
    }

    /**
     * beforeTextChanged
     *
     * @param s s
     * @param start start
     * @param count count
     * @param after after
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * onTextChanged
     *
     * @param s s
     * @param start start
     * @param before before
     * @param count count
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Also checks the whole text after each change, so reaching the limit by typing shows a
        // toast too.
        showToastWhenReachMaxLength(s);
    }

    /**
     * afterTextChanged
     *
     * @param s s
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (alertDialog != null) {
            View confirmButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Whitespace-only text keeps the confirm button disabled. The dialog must already be
            // shown, or getButton has no button to return.
            if (TextUtils.isEmpty(s.toString().trim())) {
                confirmButton.setEnabled(false);
            } else {
                confirmButton.setEnabled(true);
            }
        }
    }

    /**
     * showToastWhenReachMaxLength
     * @param source 输入值
     */
    private void showToastWhenReachMaxLength(CharSequence source) {
        // Reaching exactly the maximum already counts.
        if (source != null && source.length() >= mMaxLength) {
            HwLog.debug("EditTextInputFilter", "max length reached . maxLength = " + mMaxLength);
            Context context = null;
            if (mReference != null) {
                context = mReference.get();
                if (context != null) {
                    ToastUtils.makeText(context, R.string.max_length_reached, Toast.LENGTH_SHORT)
                        .show();
                }
            }
        }
    }

    /**
     * addTextInputListener
     * 添加文本输入限制和按钮控制
     *
     * @param editText EditText
     */
    public void addTextInputListener(EditText editText) {
        if (editText == null) {
            return;
        }
        // Replaces any filters already set on the EditText.
        editText.setFilters(new InputFilter[] { this });
        editText.addTextChangedListener(this);
    }
}
