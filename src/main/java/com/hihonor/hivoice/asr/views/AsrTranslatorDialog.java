/*
 * Wraps an AlertDialog whose custom content is a page view that switches between a
 * speech-recognition sheet and a translation sheet. The constructor inflates the layout, builds
 * the dialog and wires three paths. OK and Cancel go to the agree or cancel method of whichever
 * sheet is showing. Confirmations from the page view are relayed to the outer
 * OnConfirmChangeListener. The page view's language-same callback dims or restores the OK button.
 * A touch outside the content dismisses the dialog, and most public setters forward to the page
 * view and do nothing when the layout lacks it.
 */
package com.hihonor.hivoice.asr.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.entity.AsrItem;
import com.hihonor.hivoice.asr.entity.AsrStatus;
import com.hihonor.hivoice.asr.entity.TransStatus;
import com.hihonor.hivoice.asr.utils.CommonUtils;

public class AsrTranslatorDialog {
    public static final float ALPHA_38 = 0.38f;
    public static final float ALPHA_MAX = 1.0f;
    private static final float COLOR_VALUE = 255f;
    private static final String TAG = "AsrTranslatorPopupWindow";
    /**
     * Created once in onCreate; show, dismiss and both button-colour updates go through it, and
     * each checks it for null first.
     */
    private AlertDialog mAlertDialog;
    private OnConfirmChangeListener mOnConfirmChangeListener;
    /**
     * Page view found in the inflated layout; null if the layout has no view with that id, which
     * turns every forwarding method into a no-op.
     */
    private AsrAndTranslatorPageView mPageView;
    /**
     * Last style passed to updateColorThemeStyle; null makes the button colours fall back to
     * magic_accent, and show() reapplies whatever is stored here.
     */
    private PopWindowStyle mPopWindowStyle;

    public AsrTranslatorDialog(Context context) {
        onCreate(context);
    }

    private AlertDialog.Builder getBuilder(Context context, View view) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(context, 33947691);
        builder.setView(view);
        // The handlers read mPageView when clicked, not when built, so they see the view assigned
        // later in onCreate, and they pick the ASR or translator action from the sheet visible at
        // that moment. A standard AlertDialog button also closes the dialog after its handler
        // runs.
        builder.setPositiveButton(
                        android.R.string.ok,
                        (dialog, which) -> {
                            if (mPageView == null) {
                                return;
                            }
                            if (mPageView.isShowAsrSheetPage()) {
                                mPageView.onAsrAgree();
                            } else {
                                mPageView.onTransAgree();
                            }
                        })
                .setNegativeButton(
                        android.R.string.cancel,
                        (dialog, which) -> {
                            if (mPageView == null) {
                                return;
                            }
                            if (mPageView.isShowAsrSheetPage()) {
                                mPageView.onAsrCancel();
                            } else {
                                mPageView.onTransCancel();
                            }
                        });
        return builder;
    }

    /**
     * Tests a touch point against the content view's visible global rectangle, stretched downward
     * by dimen_80dp so touches just below the content still count as inside. Example: rect (0,
     * 100, 500, 400) with 80dp at density 3, which is 240 px, becomes bottom 640, so y = 600 is
     * inside and does not dismiss. A null context or view returns false, which lets the touch
     * dismiss the dialog.
     */
    private boolean isContainer(Context context, float x, float y, View view) {
        if (context == null || view == null) {
            return false;
        }
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        rect.bottom += context.getResources().getDimensionPixelSize(R.dimen.dimen_80dp);
        return rect.left <= x && rect.right >= x && rect.top <= y && rect.bottom >= y;
    }

    @SuppressLint({"UseCompatLoadingForDrawables", "InflateParams"})
    private void onCreate(Context context) {
        View popupView =
                LayoutInflater.from(context).inflate(R.layout.asr_and_trans_pop_layout, null);
        // The dialog is only created here, not shown, so its buttons cannot be styled until
        // show().
        AlertDialog alertDialog = getBuilder(context, popupView).create();
        this.mAlertDialog = alertDialog;
        Window window = alertDialog.getWindow();
        if (window != null) {
            // Dismiss the dialog when touching outside the content area
            window.getDecorView()
                    .setOnTouchListener(
                            new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                    // Only an ACTION_DOWN outside the content is acted on.
                                    // Other actions and touches inside return false, so the dialog
                                    // still receives them.
                                    if (motionEvent.getAction() != MotionEvent.ACTION_DOWN
                                            || isContainer(
                                                    context,
                                                    motionEvent.getX(),
                                                    motionEvent.getY(),
                                                    popupView)) {
                                        return false;
                                    }
                                    AsrTranslatorDialog.this.dismiss();
                                    return true;
                                }
                            });
        }
        AsrAndTranslatorPageView asrAndTranslatorPageView =
                popupView.findViewById(R.id.asr_and_translator_page_view);
        this.mPageView = asrAndTranslatorPageView;
        if (asrAndTranslatorPageView == null) {
            return;
        }
        // The page view passes a boolean that updatePositiveBtnEnable treats as isLanguageSame, so
        // OK is disabled while that value is true.
        asrAndTranslatorPageView.setOnLanguageSameCallBack(this::updatePositiveBtnEnable);
        // Each relay reads mOnConfirmChangeListener at call time, so a listener set after
        // construction still receives events, and while it is null the events are dropped.
        this.mPageView.setOnConfirmChangeListener(
                new AsrAndTranslatorPageView.OnConfirmChangeListener() {
                    @Override
                    public void onAsrAgree(AsrStatus asrStatus) {
                        if (AsrTranslatorDialog.this.mOnConfirmChangeListener != null) {
                            AsrTranslatorDialog.this.mOnConfirmChangeListener.onAsrAgree(asrStatus);
                        }
                    }

                    @Override
                    public void onAsrCancel() {
                        if (AsrTranslatorDialog.this.mOnConfirmChangeListener != null) {
                            AsrTranslatorDialog.this.mOnConfirmChangeListener.onAsrCancel();
                        }
                    }

                    @Override
                    public void onTranslatorAgree(TransStatus transStatus) {
                        if (AsrTranslatorDialog.this.mOnConfirmChangeListener != null) {
                            AsrTranslatorDialog.this.mOnConfirmChangeListener.onTranslatorAgree(transStatus);
                        }
                    }

                    @Override
                    public void onTranslatorCancel() {
                        if (AsrTranslatorDialog.this.mOnConfirmChangeListener != null) {
                            AsrTranslatorDialog.this.mOnConfirmChangeListener.onTranslatorCancel();
                        }
                    }
                });
    }

    /**
     * isLanguageSame true makes OK unclickable and draws its text at 38% alpha. False restores full
     * alpha. The BUTTON_POSITIVE button can be null before the dialog is shown; then nothing
     * changes. Without a style the colour falls back to magic_accent.
     */
    private void updatePositiveBtnEnable(boolean isLanguageSame) {
        AlertDialog alertDialog = this.mAlertDialog;
        if (alertDialog == null) {
            return;
        }
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setClickable(!isLanguageSame);
            PopWindowStyle popWindowStyle = this.mPopWindowStyle;
            int themeColor =
                    popWindowStyle != null ? popWindowStyle.getThemeColor() :
                            this.mAlertDialog.getContext().getColor(R.color.magic_accent);
            // Only the alpha differs between the two states; the RGB always comes from the style's
            // theme colour or the default accent.
            positiveButton.setTextColor(getAlphaColor(isLanguageSame ? ALPHA_38 : ALPHA_MAX, themeColor));
        }
    }

    /**
     * Like the other forwarding methods below, this does nothing when the layout had no page view.
     */
    public void changeDstLanguage(AsrItem asrItem) {
        AsrAndTranslatorPageView asrAndTranslatorPageView = this.mPageView;
        if (asrAndTranslatorPageView != null) {
            asrAndTranslatorPageView.changeDstLanguage(asrItem);
        }
    }

    public void changeLanguageInfo(boolean isOffLine, boolean isShowChineseStr) {
        AsrAndTranslatorPageView asrAndTranslatorPageView = this.mPageView;
        if (asrAndTranslatorPageView != null) {
            asrAndTranslatorPageView.setLanguageInfo(isOffLine, isShowChineseStr);
        }
    }

    public void changePageToAsr() {
        AsrAndTranslatorPageView asrAndTranslatorPageView = this.mPageView;
        if (asrAndTranslatorPageView != null) {
            asrAndTranslatorPageView.changePageToAsr();
        }
    }

    public void changePageToTranslator() {
        AsrAndTranslatorPageView asrAndTranslatorPageView = this.mPageView;
        if (asrAndTranslatorPageView != null) {
            asrAndTranslatorPageView.changePageToTranslator();
        }
    }

    public void changeSrcLanguage(AsrItem asrItem) {
        AsrAndTranslatorPageView asrAndTranslatorPageView = this.mPageView;
        if (asrAndTranslatorPageView != null) {
            asrAndTranslatorPageView.changeSrcLanguage(asrItem);
        }
    }

    /**
     * Checking isShowing first means repeated calls, or calls before show, do nothing.
     */
    public void dismiss() {
        Dialog dialog = this.mAlertDialog;
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        this.mAlertDialog.dismiss();
    }

    /**
     * Replaces the alpha of color with alpha scaled to 0..255 and keeps its RGB, so any alpha
     * already in color is lost. Example: alpha = 0.38 gives round(96.9) = 97, and alpha = 1.0 gives
     * 255. alpha is expected in 0..1.
     */
    public int getAlphaColor(float alpha, int color) {
        return Color.argb(
                Math.round(COLOR_VALUE * alpha),
                Color.red(color),
                Color.green(color),
                Color.blue(color));
    }

    /**
     * Forwards to changeAsrOpenStatus; setTranslatorOpen is the counterpart for the translation
     * sheet.
     */
    public void setAsrOpen(boolean isOpen) {
        AsrAndTranslatorPageView asrAndTranslatorPageView = this.mPageView;
        if (asrAndTranslatorPageView == null) {
            return;
        }
        asrAndTranslatorPageView.changeAsrOpenStatus(isOpen);
    }

    public void setAsrSelected(AsrItem asrItem) {
        AsrAndTranslatorPageView asrAndTranslatorPageView = this.mPageView;
        if (asrAndTranslatorPageView != null) {
            asrAndTranslatorPageView.setAsrSelected(asrItem);
        }
    }

    /**
     * Can be set at any time, because the relay installed in onCreate reads this field on every
     * event; passing null stops delivery.
     */
    public void setOnConfirmChangeListener(OnConfirmChangeListener onConfirmChangeListener) {
        this.mOnConfirmChangeListener = onConfirmChangeListener;
    }

    public void setOnPageChangeCallBack(AsrAndTranslatorPageView.OnPageChangeCallBack onPageChangeCallBack) {
        AsrAndTranslatorPageView asrAndTranslatorPageView = this.mPageView;
        if (asrAndTranslatorPageView != null) {
            asrAndTranslatorPageView.setOnPageChangeCallBack(onPageChangeCallBack);
        }
    }

    public void setRecording(boolean recording) {
        AsrAndTranslatorPageView asrAndTranslatorPageView = this.mPageView;
        if (asrAndTranslatorPageView != null) {
            asrAndTranslatorPageView.setRecording(recording);
        }
    }

    public void setShowSwitch(boolean showSwitch) {
        AsrAndTranslatorPageView asrAndTranslatorPageView = this.mPageView;
        if (asrAndTranslatorPageView != null) {
            asrAndTranslatorPageView.setShowSwitch(showSwitch);
        }
    }

    public void setTranslatorOpen(boolean isOpen) {
        AsrAndTranslatorPageView asrAndTranslatorPageView = this.mPageView;
        if (asrAndTranslatorPageView == null) {
            return;
        }
        asrAndTranslatorPageView.changeTransOpenStatus(isOpen);
    }

    /**
     * Colours are reapplied after show because the dialog buttons only exist once it is shown, so
     * a style set earlier now reaches them.
     */
    public void show() {
        Dialog dialog = this.mAlertDialog;
        if (dialog != null) {
            dialog.show();
            updateColorThemeStyle(this.mPopWindowStyle);
        }
    }

    /**
     * Stores the style first so later show() and updatePositiveBtnEnable calls use it. It then
     * restyles the page view and hands the check colour to CommonUtils for the dialog buttons, or
     * magic_accent when popWindowStyle is null. That default differs from the theme colour that
     * updatePositiveBtnEnable uses.
     */
    public void updateColorThemeStyle(PopWindowStyle popWindowStyle) {
        this.mPopWindowStyle = popWindowStyle;
        AsrAndTranslatorPageView asrAndTranslatorPageView = this.mPageView;
        if (asrAndTranslatorPageView != null) {
            asrAndTranslatorPageView.updateColorThemeStyle(popWindowStyle);
        }
        Dialog dialog = this.mAlertDialog;
        if (dialog != null) {
            Context context = dialog.getContext();
            int i = popWindowStyle != null ? popWindowStyle.getCheckColor()
                    : context.getResources().getColor(R.color.magic_accent);
            CommonUtils.updateAlertDialogButtonColor(context, this.mAlertDialog, i, false);
        }
    }

    public void updateSrcAndDstLanguageForClose() {
        AsrAndTranslatorPageView asrAndTranslatorPageView = this.mPageView;
        if (asrAndTranslatorPageView != null) {
            asrAndTranslatorPageView.updateSrcAndDstLanguageForClose();
        }
    }

    /**
     * onAsrAgree and onTranslatorAgree carry the status object the page view hands to the relay in
     * onCreate; the cancel methods carry nothing.
     */
    public interface OnConfirmChangeListener {
        void onAsrAgree(AsrStatus asrStatus);

        void onAsrCancel();

        void onTranslatorAgree(TransStatus transStatus);

        void onTranslatorCancel();
    }
}
