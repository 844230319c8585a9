/*
 * Inflates a row layout once and keeps its LinearLayout and LrcTextView, storing the holder as the
 * root view's tag so that a recycled row can hand back the same holder instead of looking its
 * children up again. getViewHolder returns the tag of the passed view when it is a ViewHolder, and
 * otherwise builds a new holder from layoutId.
 */
package com.android.soundrecorder.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.soundrecorder.speech.widget.LrcTextView;
import com.hihonor.soundrecorder.R;

import java.util.Optional;

public class ViewHolder {

    private LinearLayout mLinearLayout;

    private LrcTextView mLrcTextView;

    private View mConvertView;


    private ViewHolder(Context context,int layoutId){
        mConvertView = LayoutInflater.from(context).inflate(layoutId,null);
        mLinearLayout = mConvertView.findViewById(R.id.linear_layout);
        mLrcTextView = mConvertView.findViewById(R.id.lrc_row_text);
        // Tagging the root view with this holder is what lets getViewHolder recover it later from
        // a recycled view.
        mConvertView.setTag(this);
    }


    /**
     * A null view, a null tag or a tag of another type all lead to the freshly inflated holder
     * being returned.
     */
    public static ViewHolder getViewHolder(Context context, View dispatchView,int layoutId){
        return Optional.ofNullable(dispatchView).map(View::getTag)
                .filter(h -> h instanceof ViewHolder)
                .map(v -> (ViewHolder)v)
                .orElse(new ViewHolder(context,layoutId));
    }



    public LinearLayout getLinearLayout() {
        return mLinearLayout;
    }

    public LrcTextView getLrcTextView() {
        return mLrcTextView;
    }

    public View getConvertView() {
        return mConvertView;
    }
}
