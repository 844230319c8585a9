/*
 * Hosts the ASR settings page inside an AlertDialog and relays its results to one outer listener.
 * The OK and Cancel buttons do not read the page's state themselves: they tell the page view to
 * agree or cancel, and the page reports back through its own listener, which this class forwards
 * to mOnConfirmChangeListener. A touch-down outside the content area dismisses the dialog. The
 * last colour style is stored so that show() can reapply it, and the button colour is recomputed
 * each time.
 */
package com.hihonor.hivoice.asr.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.entity.AsrItem;
import com.hihonor.hivoice.asr.entity.AsrStatus;
import com.hihonor.hivoice.asr.utils.CommonUtils;

public class AsrSettingsDialog {
    private static final String TAG = "AsrTranslatorPopupWindow";

    /**
     * Created once in the constructor and reused by every show and dismiss call.
     */
    private AlertDialog mAlertDialog;

    /**
     * Looked up in the inflated layout. If the id is absent this stays null: every forwarding
     * method then does nothing, and the outer listener is never connected.
     */
    private AsrSettingsPageView mPageView;

    private OnConfirmChangeListener mOnConfirmChangeListener;

    /**
     * Last style given to updateColorThemeStyle. A null value means the button colour falls back
     * to the magic_accent colour resource.
     */
    private PopWindowStyle mPopWindowStyle;

    public interface OnConfirmChangeListener {
        /**
         * 同意确认对话框的回调
         */
        void onAsrAgree(AsrStatus asrStatus);

        /**
         * 取消确认对话框的回调
         */
        void onAsrCancel();
    }

    public AsrSettingsDialog(Context context) {
        onCreate(context);
    }

    /**
     * The click lambdas read mPageView when clicked, not when built. This matters because the
     * builder is created before mPageView is assigned in onCreate.
     */
    private AlertDialog.Builder getBuilder(Context ctx, View view) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(ctx, 33947691);
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok,
                (dialog, which) -> {
                    if (mPageView == null) {
                        return;
                    }
                    mPageView.onAsrAgree();
                });
        builder.setNegativeButton(android.R.string.cancel,
                (dialog, which) -> {
                    if (mPageView == null) {
                        return;
                    }
                    mPageView.onAsrCancel();
                });
        return builder;
    }

    /**
     * 判断触摸点是否在弹窗内
     *
     * @param x  触摸点 X 坐标
     * @param y  触摸点 Y 坐标
     */
    private boolean isContainer(Context context, float x, float y, View container) {
        boolean ret = false;
        // The content's visible rectangle is taken in global coordinates and stretched down by
        // dimen_80dp. Points up to that far below the content still count as inside. All four
        // edges are inclusive.
        if (context != null && container != null) {
            Rect rectView = new Rect();
            container.getGlobalVisibleRect(rectView);
            rectView.bottom += context.getResources()
                    .getDimensionPixelSize(R.dimen.dimen_80dp);
            if (rectView.left <= x && rectView.right >= x
                    && rectView.top <= y && rectView.bottom >= y) {
                ret = true;
            }
        }
        return ret;
    }

    @SuppressLint({"UseCompatLoadingForDrawables", "InflateParams"})
    private void onCreate(Context context) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.asr_settings_pop_layout, null);
        mAlertDialog = getBuilder(context, popupView).create();
        Window window = mAlertDialog.getWindow();

        if (window != null) {
            // Only ACTION_DOWN is checked. An outside press dismisses the dialog and consumes the
            // event. Every other event returns false, so the dialog's normal touch handling still
            // runs.
            window.getDecorView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        float x = event.getX();
                        float y = event.getY();
                        if (!isContainer(context, x, y, popupView)) {
                            dismiss();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        // When the page view is missing, the method returns before the bridge listener is
        // installed.
        mPageView = popupView.findViewById(R.id.asr_settings_page_view);
        if (mPageView == null) {
            return;
        }

        // Bridges page-view callbacks to the outer listener. The field is read at callback time,
        // so setOnConfirmChangeListener can be called at any point after construction.
        mPageView.setOnConfirmChangeListener(new AsrSettingsPageView.OnConfirmChangeListener() {

            @Override
            public void onAsrAgree(AsrStatus asrStatus) {
                if (mOnConfirmChangeListener != null) {
                    mOnConfirmChangeListener.onAsrAgree(asrStatus);
                }
            }

            @Override
            public void onAsrCancel() {
                if (mOnConfirmChangeListener != null) {
                    mOnConfirmChangeListener.onAsrCancel();
                }
            }
        });
    }

    public void changeLanguageInfo(boolean isOffLine, boolean isShowChineseStr) {
        if (mPageView != null) {
            mPageView.setLanguageInfo(isOffLine, isShowChineseStr);
        }
    }

    /**
     * The isShowing guard lets the outside-touch handler and callers call this repeatedly without
     * effect once the dialog is hidden.
     */
    public void dismiss() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    public void setAsrOpen(boolean isOpen) {
        if (mPageView == null) {
            return;
        }

        mPageView.changeAsrOpenStatus(isOpen);
    }


    public void setAsrSelected(AsrItem item) {
        if (mPageView != null) {
            mPageView.setAsrSelected(item);
        }
    }

    public void setOnConfirmChangeListener(OnConfirmChangeListener listener) {
        this.mOnConfirmChangeListener = listener;
    }

    public void setRecording(boolean recording) {
        if (mPageView != null) {
            mPageView.setRecording(recording);
        }
    }

    public void setShowSwitch(boolean showSwitch) {
        if (mPageView != null) {
            mPageView.setShowSwitch(showSwitch);
        }
    }

    public void show() {
        if (mAlertDialog != null) {
            mAlertDialog.show();
        }
        // The stored style is applied after show(), because an AlertDialog builds its buttons only
        // when first shown, and the button colour update needs them.
        updateColorThemeStyle(mPopWindowStyle);
    }


    public void updateColorThemeStyle(PopWindowStyle style) {
        mPopWindowStyle = style;
        if (mPageView != null) {
            mPageView.updateColorThemeStyle(mPopWindowStyle);
        }
        if (mAlertDialog != null) {
            Context mContext = mAlertDialog.getContext();
            // Example: with a null style, the colour comes from the magic_accent resource of the
            // dialog's own context.
            int color = mPopWindowStyle != null ? mPopWindowStyle.getCheckColor() :
                    mContext.getResources().getColor(R.color.magic_accent);
            CommonUtils.updateAlertDialogButtonColor(mContext, mAlertDialog, color, false);
        }
    }

    public void updateLanguageForClose() {
        if (mPageView != null) {
            mPageView.updateLanguageForClose();
        }
    }
}
