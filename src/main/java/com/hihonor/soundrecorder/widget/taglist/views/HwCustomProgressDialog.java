/*
 * Shows a progress dialog whose progress, message and indeterminate mode may be set before its
 * views exist. Until then setProgress, setMessage and setIndeterminate keep their values in
 * fields, and onCreate inflates the layout and pushes those values onto the views. After onStart,
 * setProgress writes straight to the bar and queues at most one refresh message. A static handler
 * answers that message by reading the bar's progress and max through weak references and writing a
 * whole-number percentage. mIsStarted, set by onStart and cleared by onStop, decides whether a
 * progress value is applied now or stored.
 */
package com.hihonor.soundrecorder.widget.taglist.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.hihonor.soundrecorder.R;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;

/**
 * Alert dialog showing a message, a horizontal progress bar with its percentage and a cancel button.
 */
public class HwCustomProgressDialog extends AlertDialog {

    /**
     * Set in onStart and cleared in onStop; while false, setProgress only stores the value in
     * mProgressVal.
     */
    private boolean mIsStarted;
    private CharSequence mMessage;
    private HwProgressBar mProgress;
    private HwTextView mMessageView;
    private HwTextView mProgressPercent;
    /**
     * Progress waiting for onCreate; a stored 0 is never pushed to the bar, because onCreate
     * applies it only when it is above zero.
     */
    private int mProgressVal;
    private NumberFormat mProgressPercentFormat;
    private Handler mViewUpdateHandler;

    private View mCancel;

    /**
     * Whether the progress bar is indeterminate (default = false).
     */
    private boolean mIsIndeterminate;

    /**
     * Creates the progress dialog.
     *
     * @param context the parent context
     */
    public HwCustomProgressDialog(@NonNull Context context) {
        super(context);
        initFormats();
    }

    private void initFormats() {
        // A percent format multiplies the fraction by 100, so 0.456 is shown as 46% with no
        // fraction digits.
        mProgressPercentFormat = NumberFormat.getPercentInstance();
        mProgressPercentFormat.setMaximumFractionDigits(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must exist before the handler is built, because the handler keeps references
        // to the bar and the percent text that initView finds.
        initView(getContext());
        mViewUpdateHandler = new UpdateHandler(mProgress, mProgressPercentFormat, mProgressPercent);
        if (mProgressVal > 0) {
            mProgress.setProgress(mProgressVal);
        }
        if (mMessage != null) {
            // Now that mProgress is set, setMessage sends the stored text to the message view
            // instead of storing it again.
            setMessage(mMessage);
        }
        setIndeterminate(mIsIndeterminate);
        // Queues a first refresh so the percent text matches the progress applied above.
        onProgressChanged();
        // The custom view is set in initView before the superclass onCreate builds the dialog
        // content.
        super.onCreate(savedInstanceState);
    }

    private void initView(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.horizontal_progress_dialog_magic, null);
        mMessageView = contentView.findViewById(R.id.message);
        mProgress = contentView.findViewById(R.id.progress);
        mProgressPercent = contentView.findViewById(R.id.progress_percent);
        mCancel = contentView.findViewById(R.id.cancel);
        contentView.setTag(this);
        setView(contentView);

    }

    @Override
    public void onStart() {
        super.onStart();
        mIsStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsStarted = false;
    }

    /**
     * Set the current progress.
     *
     * @param value the progress value
     */
    public void setProgress(int value) {
        // Before onStart the bar may not exist yet, so the value waits in mProgressVal for
        // onCreate.
        if (mIsStarted) {
            if (mProgress != null) {
                mProgress.setProgress(value);
            }
            onProgressChanged();
        } else {
            mProgressVal = value;
        }
    }

    /**
     * Change the indeterminate mode of the progress bar. If the view is not created yet,
     * the value is kept and applied in onCreate.
     *
     * @param indeterminate The new state of the progress.
     */
    private void setIndeterminate(boolean indeterminate) {
        if (mProgress != null) {
            mProgress.setIndeterminate(indeterminate);
        } else {
            mIsIndeterminate = indeterminate;
        }
    }

    /**
     * Sets the message to be displayed in the dialog.
     * @param message message
     */
    @Override
    public void setMessage(CharSequence message) {
        // Uses mProgress, not mMessageView, as the sign that initView has already run.
        if (mProgress != null) {
            mMessageView.setText(message);
        } else {
            mMessage = message;
        }
    }

    public View getCancelButton() {
        return mCancel;
    }

    /**
     * Requests a refresh of the percentage text unless one is already pending.
     */
    private void onProgressChanged() {
        // Message code 0 is the only one used. Skipping when one is already queued turns a burst
        // of progress updates into a single text refresh.
        if (mViewUpdateHandler != null && !mViewUpdateHandler.hasMessages(0)) {
            mViewUpdateHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Static and holding only weak references, so a queued message does not keep the dialog's
     * views reachable.
     */
    private static class UpdateHandler extends Handler {
        WeakReference<HwProgressBar> mProgressBarReference;
        WeakReference<NumberFormat> mFormatterReference;
        WeakReference<HwTextView> mProgressPercentReference;

        UpdateHandler(HwProgressBar progressBar, NumberFormat formatter, HwTextView progressPercent) {
            mProgressBarReference = new WeakReference<>(progressBar);
            mFormatterReference = new WeakReference<>(formatter);
            mProgressPercentReference = new WeakReference<>(progressPercent);
        }

        @Override
        public void handleMessage(Message msg) {
            int progress;
            int max;
            double percent;
            super.handleMessage(msg);

            HwProgressBar progressBar = mProgressBarReference.get();
            NumberFormat formatterReference = mFormatterReference.get();
            HwTextView progressPercent = mProgressPercentReference.get();
            // If any of the three has been collected, the refresh ends without touching the views.
            if (progressBar == null || formatterReference == null || progressPercent == null) {
                return;
            }
            progress = progressBar.getProgress();
            max = progressBar.getMax();
            if (max != 0) {
                // For progress 30 of max 200 the ratio is 0.15, shown as 15%; a max of 0 clears
                // the text rather than formatting an infinite ratio.
                percent = (double) progress / (double) max;
                SpannableString percentText = new SpannableString(formatterReference.format(percent));
                progressPercent.setText(percentText);
            } else {
                progressPercent.setText("");
            }
        }
    }
}
