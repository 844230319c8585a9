/*
 * Holds the views of a progress popup and keeps them in step with one value. setProgress does
 * nothing until progressBar has been assigned and has a nonzero maximum; it then clamps the value
 * into the bar's range, moves the bar, and, when percentText and context are set, writes a
 * locale-formatted percentage of that maximum into the text view.
 */
package com.hihonor.hivoice.audio.edit.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * 进度条弹窗
 *
 */
public class ProgressDialog {
    private static final String TAG = "ProgressDialog";

    public Context context;
    public HwProgressBar progressBar;
    public TextView messageText;
    public ImageView iconView;
    public AlertDialog dialog;
    public TextView percentText;

    public ProgressDialog(Context context) {
        this.context = context;
    }

    /**
     * 设置进度
     *
     * @param process 进度
     */
    public void setProgress(int process) {
        if (progressBar == null) {
            return;
        }
        int max = progressBar.getMax();
        // A zero maximum would make the ratio below a division by zero, so the call is dropped.
        if (max == 0) {
            return;
        }
        // Clamps into 0..max; with max 100, an input of 150 becomes 100 and -5 becomes 0.
        process = process > max ? max : process;
        process = process < 0 ? 0 : process;

        if (progressBar != null) {
            progressBar.setProgress(process);
        }

        if (percentText != null && context != null) {
            double temp = process / (double) max;
            // 固定小数点格式，确保下面可以解析回数字
            String ori = String.format(Locale.ROOT, "%.2f", temp);
            NumberFormat format = NumberFormat.getPercentInstance();
            try {
                // The percent formatter multiplies by 100, so 37 of 100 gives 0.37 and shows as
                // "37%"; 1 of 3 is first cut to "0.33" and shows as "33%".
                String percent = format.format(Double.parseDouble(ori));
                percentText.setText(percent);
            } catch (NumberFormatException e) {
                Log.e(TAG, "set progress percent error: " + ori);
            }
        }
    }
}
