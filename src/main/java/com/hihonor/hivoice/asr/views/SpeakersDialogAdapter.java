/*
 * Adapter for a checkbox list of speaker names that starts with an "all speakers" row. Every
 * checkbox is backed by a selection set owned by the caller, and the adapter changes that set in
 * place. Position 0 is the all row and position n shows list index n-1, so the row count is the
 * list size plus one. Tapping the all row fills or empties the set and rebinds every row. Toggling
 * a speaker row adds or removes its name and keeps the all checkbox in step. Speaker toggles are
 * ignored until the all row's holder has been created.
 */
package com.hihonor.hivoice.asr.views;

import android.content.Context;
import android.util.ArraySet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.List;

public class SpeakersDialogAdapter extends RecyclerView.Adapter<SpeakersDialogAdapter.SelectSpeakerHolder> {
    private static final int TYPE_ALL_SPEAKER = 1;

    private static final int TYPE_ALL_OTHER = 2;

    private final Context mContext;

    private final List<String> mSpeakersList;

    /**
     * This is the caller's set, so selections made here are visible to the caller. Names are the
     * identity, so two rows with the same name share one selection state.
     */
    private final ArraySet<String> mSpeakersSetOfSelected;

    /**
     * Captured when the position-0 holder is created; speaker-row listeners read it to keep the
     * all box in sync.
     */
    private HwCheckBox mAllRadioButton;

    private PopWindowStyle mPopWindowStyle;

    /**
     * A click listener rather than a checked-change listener: it runs only on taps, so setChecked
     * calls from speaker rows never fill or clear the set. By the time onClick runs, the box has
     * already toggled, so isChecked is the new state.
     */
    private final View.OnClickListener mAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mAllRadioButton == null){
                return;
            }

            if (mAllRadioButton.isChecked()) {
                // 全选按钮被选中，将所有发言人加入mSpeakersSetOfSelected
                mSpeakersSetOfSelected.addAll(mSpeakersList);
            } else {
                // 全选按钮未被选中，清空mSpeakersSetOfSelected
                mSpeakersSetOfSelected.clear();
            }
            // 刷新所有项的选中状态
            notifyDataSetChanged();
        }
    };

    public SpeakersDialogAdapter(Context context,List<String> list,ArraySet<String> set, PopWindowStyle popWindowStyle) {
        this.mContext  = context;
        this.mSpeakersList = list;
        this.mSpeakersSetOfSelected = set;
        this.mPopWindowStyle = popWindowStyle;
    }
    /**
     * An empty speaker list returns true, so the all box shows checked when there are no speakers.
     */
    private boolean isAllItemsSelected() {
        if (mSpeakersList == null || mSpeakersSetOfSelected == null){
            return false;
        }
        for (String spearker : mSpeakersList) {
            if (!mSpeakersSetOfSelected.contains(spearker)) {
                return false;
            }
        }
        return true;
    }

    private void setOnCheckChangeListener(SelectSpeakerHolder holder, int viewType) {
        if (holder == null){
            return;
        }
        if (holder.radioButton == null){
            return;
        }
        if (viewType == TYPE_ALL_SPEAKER) {
            mAllRadioButton = holder.radioButton;
            mAllRadioButton.setOnClickListener(mAllClickListener);
        } else {
            // This also fires on the setChecked in onBindViewHolder. Bind sets the row text first,
            // so the listener records the name the row now shows. Unchecking always clears the all
            // box. Checking sets it only once every listed name is in the set. Neither path fires
            // the all row's click listener.
            holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (holder.textView == null || holder.textView.getText() == null){
                        return;
                    }
                    if (mAllRadioButton == null){
                        return;
                    }
                    if (!isChecked) {
                        mSpeakersSetOfSelected.remove(holder.textView.getText().toString());
                        mAllRadioButton.setChecked(false);
                    } else {
                        mSpeakersSetOfSelected.add(holder.textView.getText().toString());
                        if (isAllItemsSelected()) {
                            mAllRadioButton.setChecked(true);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (mSpeakersList != null){
            // One extra row for the all entry. A null list gives no rows at all, not even the all
            // row.
            return mSpeakersList.size() + 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull SelectSpeakerHolder holder, int position) {
        if (mSpeakersList == null){
            return;
        }
        // Valid positions run from 0 to the list size inclusive, because of the leading all row.
        if (position <0|| position > mSpeakersList.size()){
            return;
        }
        if (holder.getItemViewType() == TYPE_ALL_SPEAKER) {
            holder.textView.setText(mContext.getResources().getString(R.string.all_speakers));
            if (isAllItemsSelected()) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }
        } else {
            // Shifts past the all row: position 1 shows index 0.
            String speakerName = mSpeakersList.get(position - 1);
            holder.textView.setText(speakerName);
            holder.radioButton.setChecked(mSpeakersSetOfSelected.contains(speakerName));
        }
        // Only the final row hides its divider. With 3 speakers, rows 0 to 2 show it and row 3
        // does not.
        if(position != mSpeakersList.size()){
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
    }

    @Override
    @NonNull
    public SelectSpeakerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.speakers_select_item_layout,
                parent, false);
        SelectSpeakerHolder holder = new SelectSpeakerHolder(view,mPopWindowStyle);
        // Listeners are attached once per holder, not per bind. Recycled holders therefore read
        // their current text when toggled.
        setOnCheckChangeListener(holder, viewType);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_ALL_SPEAKER : TYPE_ALL_OTHER;
    }

    /**
     * 发言人选择菜单ViewHolder
     */
    public static class SelectSpeakerHolder extends RecyclerView.ViewHolder {
        public HwCheckBox radioButton;

        public HwTextView textView;

        public View divider;

        /**
         * Fields stay null when a view is missing or has another type. The check color comes from
         * the style, falling back to magic_accent.
         */
        public SelectSpeakerHolder(@NonNull View itemView,PopWindowStyle popWindowStyle) {
            super(itemView);
            View radioBtn = itemView.findViewById(R.id.select_speaker_show);
            if (radioBtn instanceof HwCheckBox) {
                this.radioButton = (HwCheckBox) radioBtn;
                int checkColor;
                if (popWindowStyle != null){
                    checkColor = popWindowStyle.getCheckColor();
                } else {
                    checkColor = CommonUtils.getColorResource(radioButton.getContext(),R.color.magic_accent);
                }
                CommonUtils.changeDefaultCheckBtnRes(radioButton,checkColor);
            }
            View textChange = itemView.findViewById(R.id.select_speakers_before_checkbox);
            if (textChange instanceof HwTextView) {
                this.textView = (HwTextView) textChange;
            }
            View clIconThree =  itemView.findViewById(R.id.select_speaker_show_divider);
            if (clIconThree != null) {
                this.divider = clIconThree;
            }
        }
    }
}
