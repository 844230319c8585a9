/*
 * Caps an input field at maxLength characters and shows a toast when the limit is reached. It also
 * enables the dialog's positive button only while the text has non-blank content. It works as both
 * an InputFilter, for truncation and the toast on insert, and a TextWatcher, for the toast on
 * change and the button state. The context is held weakly, so a toast is skipped once the context
 * has been collected.
 */
package com.hihonor.hivoice.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.log.LogUtils;

import java.lang.ref.WeakReference;

/**
 * input filter
 *
 */
public class EditTextInputFilter extends InputFilter.LengthFilter implements TextWatcher {
    public int maxLength;
    public AlertDialog dialog;
    public WeakReference<Context> contextRef;

    public EditTextInputFilter(Context context, int max, AlertDialog dialog) {
        super(max);
        this.maxLength = max;
        this.dialog = dialog;
        contextRef = new WeakReference<>(context);
    }

    public final void checkMaxLength(CharSequence source) {
        // In filter() the source is only the inserted text, while in onTextChanged it is the whole
        // field. With a maximum of 50, pasting 50 characters at once triggers the toast from
        // filter(), and typing up to 50 triggers it from onTextChanged. Because the test is >=,
        // reaching exactly the limit already warns.
        if (source != null && source.length() >= maxLength) {
            LogUtils.logInfo("EditTextInputFilter", "max length reached . maxLength = " + maxLength);
            if (contextRef != null) {
                Context context = contextRef.get();
                if (context != null) {
                    Toast.makeText(context, R.string.max_input_limit, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        checkMaxLength(source);
        // The parent LengthFilter does the actual truncation to maxLength.
        return super.filter(source, start, end, dest, dstart, dend);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        checkMaxLength(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (dialog != null) {
            View v = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // The button is null until the dialog has been shown, and then nothing changes.
            if (v == null) {
                return;
            }
            String content = "";
            if (s != null) {
                content = s.toString();
            }
            // Text made only of whitespace counts as empty, so "   " keeps the button disabled.
            if (TextUtils.isEmpty(content.trim())) {
                v.setEnabled(false);
            } else {
                v.setEnabled(true);
            }
        }
    }
}
