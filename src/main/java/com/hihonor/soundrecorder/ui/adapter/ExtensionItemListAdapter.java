/*
 * Backs a card-styled list of switch rows. Each row is a RecorderExpandedItem with a title, a
 * summary, an on/off status and an availability flag. If the list it receives is empty, setData
 * fills it with up to three rows (speech-to-text, voice improvement and AI meeting minutes), each
 * added only when its feature check passes. ItemHolder binds a row and sends taps on the row or
 * its switch to mOnItemClkListener. That listener writes the new status into the item, then
 * applies side effects by item type. The caller's list is edited in place.
 */
package com.hihonor.soundrecorder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soundrecorder.util.CloudParaUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.util.CopyRightHelper;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnAbsCardAdapter;
import com.hihonor.uikit.phone.hwswitch.widget.HwSwitch;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.List;

/**
 * ExtensionItemListAdapter
 */
public class ExtensionItemListAdapter extends HnAbsCardAdapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ExtensionItemListAdapter";
    private Context mContext;
    private List<RecorderExpandedItem> mListData;

    /**
     * Stores the new state on the tapped item first, then applies side effects based on the item's
     * type.
     */
    private ItemClickListener mOnItemClkListener = new ItemClickListener() {
        @Override
        public void onItemClk(int position, boolean isChoose) {
            mListData.get(position).setStatus(isChoose);
            switch (getItemType(position)) {
                case 0:
                    // Acts only when a type-1 row sits directly below. setData adds type 1 only
                    // after type 0, and only when type 0 itself was added. For rows of types
                    // [0,1,2], switching position 0 on or off sets row 1's availability to match
                    // and always resets its status to off. notifyItemChanged(1) then redraws that
                    // row.
                    if (position + 1 < mListData.size() && getItemType(position + 1) == 1) {
                        RecorderExpandedItem itm = mListData.get(position + 1);
                        itm.setIsAvailable(isChoose);
                        itm.setStatus(false);
                        notifyItemChanged(position + 1);
                    }
                    break;
                case 2:
                    CopyRightHelper.getInstance().setAllowedAiMeetingMinutes(isChoose);
                    break;
                default:
                    break;

            }
        }
    };

    private int getItemType(int position) {
        return mListData.get(position).getType(position);
    }

    /**
     * A null context is logged and leaves mListData null, which makes getItemCount return 0.
     * sListData must not be null, because isEmpty() is called on it.
     */
    public ExtensionItemListAdapter(Context context, List<RecorderExpandedItem> sListData) {
        if (context == null) {
            HwLog.error(TAG, "constructor invalid param");
            return;
        }
        mContext = context;
        mListData = sListData;
        // 初始化
        if (sListData.isEmpty()) {
            setData();
        }
    }

    /**
     * set List Data
     */
    public void setData() {
        HwLog.info(TAG, "setData.");
        // Speech counts as supported when either online or offline to-text is available.
        boolean isSupSpeech = CloudParaUtils.getInstance().isSupportOnLineToText()
                || CloudParaUtils.getInstance().isSupportOffLineToText();
        boolean isSpeechAllowed = CopyRightHelper.getInstance().isVoice2TextAgreed();
        boolean isAiMeetingLtoTextAgreed = CopyRightHelper.getInstance().isAiMeetingMinuteAgreed();
        // The index i becomes the item type. Each continue skips both setType and add, so a
        // disabled feature leaves no row and later rows move up. For example, without a China
        // release the list holds types [0,2], and type 2 sits at position 1.
        for (int i = 0; i <= 2; i++) {
            RecorderExpandedItem item = new RecorderExpandedItem();
            switch (i) {
                case 0: {
                    if (!isSupSpeech) {
                        continue;
                    }
                    item.setStatus(isSpeechAllowed);
                    item.setItemTitle(mContext.getString(R.string.extention_speech_title));
                    item.setItemContent(mContext.getString(R.string.extention_speech_summary));
                    break;
                }
                case 1: {
                    if (!PreferenceUtil.IS_CHINA_RELEASE_VERSION) {
                        continue;
                    }
                    // The improvement switch shows on only when speech is agreed and improvement
                    // is allowed. It can be changed only when speech is agreed.
                    item.setStatus(isSpeechAllowed && CopyRightHelper.getInstance().isAllowedVoiceImprovement());
                    item.setIsAvailable(isSpeechAllowed);
                    item.setItemTitle(mContext.getString(
                            R.string.voice_to_text_privacy_statement_info_type_voice_improvement_pragram));
                    item.setItemContent(mContext.getString(R.string.extention_voice_improvement_summary));
                    break;
                }
                case 2: {
                    if (!CloudParaUtils.getInstance().isSupportAiConfig()) {
                        continue;
                    }
                    item.setStatus(isAiMeetingLtoTextAgreed);
                    item.setItemTitle(mContext.getString(R.string.ai_meeting_minutes_title));
                    item.setItemContent(mContext.getString(R.string.ai_meeting_minutes_content));
                    break;
                }
                default:
                    break;
            }
            item.setType(i);
            mListData.add(item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All rows share one layout, whatever the viewType.
        return new ItemHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.recorder_expanded_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ((ItemHolder) viewHolder).bindHolder(position);
        super.onBindViewHolder(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        if (mListData == null) {
            HwLog.error(TAG, "mListData is null.");
            return 0;
        }
        return mListData.size();
    }

    @Override
    protected int getGroupId(int groupPosition) {
        // Returns group 0 for every position.
        return 0;
    }

    @Override
    public boolean isNeedSetInterfaceColor() {
        return true;
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        HwTextView mTitle;
        HwTextView mSummary;
        private HwSwitch mSwitch;
        private RelativeLayout contentLayout;

        ItemHolder(View view) {
            super(view);
            mTitle = view.findViewById(R.id.item_title);
            mSummary = view.findViewById(R.id.item_summary);
            mSwitch = view.findViewById(R.id.item_hwSwitch);
            contentLayout = view.findViewById(R.id.content_layout);
        }

        public void bindHolder(int position) {
            // Positions outside the list, or a null list, leave the holder's views unchanged.
            if (mListData == null || position >= mListData.size() || position < 0) {
                return;
            }
            RecorderExpandedItem item = mListData.get(position);
            mTitle.setText(item.getItemTitle());
            mSummary.setText(item.getItemContent());
            mSwitch.setChecked(item.getStatus());
            // Rows that are not available disable both the switch and the clickable row around it.
            mSwitch.setEnabled(item.isAvailable());
            contentLayout.setEnabled(item.isAvailable());
            // Listeners are reassigned on each bind so they capture the current position. A row
            // tap toggles the switch itself and then reports the new checked state.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSwitch.toggle();
                    mOnItemClkListener.onItemClk(position, mSwitch.isChecked());
                }
            });

            mSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A direct switch tap has already toggled the switch, so only the resulting
                    // state is reported.
                    mOnItemClkListener.onItemClk(position, mSwitch.isChecked());
                }
            });
        }
    }

    /**
     * itemClick interface
     */
    public interface ItemClickListener {
        void onItemClk(int postion, boolean isChoose);
    }
}
