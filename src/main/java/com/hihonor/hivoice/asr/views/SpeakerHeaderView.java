/*
 * Inflates a header row with a switch, a subtitle and a divider, and passes each switch toggle to
 * an optional listener as a show/hide flag. Callers can set the switch with showSpeaker, show or
 * hide the divider, and recolor the switch. They can also ask getHeaderWidth for the row's pixel
 * width. Because showSpeaker goes through setChecked, a state change made there also reaches the
 * listener, just like a user tap. All three constructors run the same initialization.
 */
package com.hihonor.hivoice.asr.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hivoice.R;
import com.hihonor.uikit.hwswitch.widget.HwSwitch;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class SpeakerHeaderView extends FrameLayout {
    /**
     * Inflating with this view as root returns this view, so this field is the header view itself,
     * not a separate child.
     */
    private View mHeadView;

    private HwSwitch mHeaderSwitch;

    private View mHeaderDivider;

    private OnShowSpeakListener mOnShowSpeakListener;

    public SpeakerHeaderView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        mHeadView = LayoutInflater.from(context).inflate(R.layout.hvc_speakers_select_item_layout_v2_header, this);
        mHeaderSwitch = mHeadView.findViewById(R.id.header_switch);
        mHeaderDivider = mHeadView.findViewById(R.id.header_divider);

        // The listener field is read when each toggle happens, so a listener set after
        // construction still receives toggles. With no listener set, toggles are dropped.
        mHeaderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (mOnShowSpeakListener != null) {
                    mOnShowSpeakListener.onShowSpeak(isChecked);
                }
            }
        });
    }

    /**
     * Returns pixels: the subtitle text measured with its own Paint, plus four fixed dimension
     * sizes. For example, dimensions resolving to 100, 20, 96 and 50 px with a subtitle measuring
     * 120 px give 386. A missing subtitle contributes 0, leaving only the fixed sum.
     */
    public float getHeaderWidth(){
        if (mHeadView == null){
            return 0f;
        }
        float textWidth = 0f;
        HwTextView subTv = mHeadView.findViewById(R.id.header_subtitle);
        if (subTv != null){
            textWidth = subTv.getPaint().measureText(subTv.getText().toString());
        }
        // 副标题文字宽度加上头部固定尺寸
        float checkBoxWidth = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_42dp) +
                getContext().getResources().getDimensionPixelSize(R.dimen.dimen_8dp) +
                getContext().getResources().getDimensionPixelSize(R.dimen.dimen_40dp) +
                getContext().getResources().getDimensionPixelSize(R.dimen.dimen_22dp);
        return checkBoxWidth + textWidth;
    }


    public void setOnShowSpeakListener(OnShowSpeakListener onShowSpeakListener) {
        this.mOnShowSpeakListener = onShowSpeakListener;
    }

    /**
     * GONE removes the divider from layout rather than only hiding it.
     */
    public void showDivider(boolean isShow){
        if (mHeaderDivider != null){
            mHeaderDivider.setVisibility(isShow ? VISIBLE : GONE);
        }
    }

    public void showSpeaker(boolean isShow){
        if (mHeaderSwitch != null){
            mHeaderSwitch.setChecked(isShow);
        }
    }

    /**
     * Gives the switch track and icon the same pair of colors: the accent color and the
     * magic_control_normal_2 resource color.
     */
    public void updateStyle(int accentColor){
        if (mHeaderSwitch != null){
            mHeaderSwitch.setTrackColor(accentColor,getResources().getColor(R.color.magic_control_normal_2));
            mHeaderSwitch.setIconColor(accentColor,getResources().getColor(R.color.magic_control_normal_2));
        }
    }

    /**
     * Receives the switch's new checked state.
     */
    public interface OnShowSpeakListener{
        void onShowSpeak(boolean isShow);
    }

    public SpeakerHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SpeakerHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
