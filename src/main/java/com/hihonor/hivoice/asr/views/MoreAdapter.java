/*
 * Supplies the rows of a settings menu to a list. The constructor decides once, from its flags and
 * the AsrMoreStatus, which ItemData rows exist and in what order, and the list is not changed
 * afterwards. getView turns each row id into a view: id 0 becomes a header, ids 3, 11 and 12
 * divider bars, and every other id an icon row with a title and a tinted check mark. Most ids are
 * inflated once and cached in fields, so later calls return the same view, and updateCheckStatus
 * edits those cached rows to move the audio-source tick.
 */
package com.hihonor.hivoice.asr.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.entity.AsrMoreStatus;
import com.hihonor.hivoice.asr.entity.ItemData;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

public class MoreAdapter extends BaseAdapter {
    /**
     * AIGC_BUTTON_GONE and FLAG_BUTTON_GONE equal the two aigcFlag values the constructor tests
     * for, 1 and 0.
     */
    public static final int AIGC_BUTTON_GONE = 1;
    /**
     * Values accepted as audioSource; each one ticks a different row id, so they must not be
     * confused with the ids used by updateCheckStatus.
     */
    public static final int AUDIO_ALL = 3;
    public static final int AUDIO_MIC = 1;
    public static final int AUDIO_SYS = 2;
    public static final int FLAG_BUTTON_GONE = 0;
    /**
     * Filled only in the constructor, so an index into this list is the adapter position used by
     * getItem, getItemId and isEnabled.
     */
    private final List<ItemData> dataList = new ArrayList<>();
    private final Context mContext;
    /**
     * Cached row views, each built on the first getView call for its id and returned unchanged
     * afterwards; mSysView, mMicView and mMixedView are also changed by updateCheckStatus.
     */
    private View mAddFlagView;
    private View mDeleteAudioView;
    private View mDividerView;
    private View mGenerateSummaryView;
    private View mHeaderView;
    /**
     * Supplies the check-mark tint for icon rows; when null the tint falls back to magic_accent.
     */
    private PopWindowStyle mPopWindowStyle;
    /**
     * May be null, which counts as voice-enhancement status 0 and adds no voice-enhancement rows.
     */
    private AsrMoreStatus mAsrMoreStatus;
    private View mMicView;
    private View mMixedView;
    private View mSeparatorView;
    private View mSummaryBarView;
    private View mSysView;

    /**
     * Row order is: summary or tag row, audio-source group, voice-enhancement row, export,
     * share/save/delete, coherence block. aigcFlag == 1 adds the summary row (id 9) and
     * aigcFlag == 0 adds the tag row (id 10); other values add neither. isRecording drops the
     * dividers it guards and the export/share/save/delete rows. isSupportSys adds the audio-source
     * group, isSupportAsr adds export, isNeedCoherence adds the coherence block. isExportable
     * enables export and coherence, while isSummaryEnabled and isAddFlagEnabled enable the summary
     * and tag rows.
     */
    public MoreAdapter(
            Context context,
            boolean isSupportSys,
            boolean isExportable,
            boolean isRecording,
            int audioSource,
            int aigcFlag,
            boolean isSummaryEnabled,
            boolean isAddFlagEnabled,
            boolean isSupportAsr,
            PopWindowStyle popWindowStyle,
            boolean isNeedCoherence,
            AsrMoreStatus asrMoreStatus) {
        this.mContext = context;
        this.mPopWindowStyle = popWindowStyle;
        this.mAsrMoreStatus = asrMoreStatus;
        // Example: aigcFlag 1 with isRecording false puts row 9 at position 0 and divider row 11
        // at position 1.
        if (aigcFlag == 1) {
            this.dataList.add(new ItemData(9, false, R.string.ai_meeting_summary, isSummaryEnabled));
            if (!isRecording) {
                this.dataList.add(new ItemData(11, false, 0, true));
            }
        } else if (aigcFlag == 0) {
            this.dataList.add(new ItemData(10, false, R.string.add_audio_tag, isAddFlagEnabled));
            if (!isRecording) {
                this.dataList.add(new ItemData(11, false, 0, true));
            }
        }
        if (isSupportSys) {
            // A header (id 0) comes first, then one checkable row per source. audioSource is an
            // AUDIO_* value: AUDIO_MIC ticks id 2, AUDIO_SYS ticks id 1 and AUDIO_ALL ticks id 8.
            this.dataList.add(new ItemData(0, false, R.string.audio_source_title, true));
            this.dataList.add(new ItemData(2, audioSource == AUDIO_MIC, R.string.audio_source_mic, true));
            this.dataList.add(new ItemData(1, audioSource == AUDIO_SYS, R.string.audio_source_sys, true));
            this.dataList.add(new ItemData(8, audioSource == AUDIO_ALL, R.string.audio_source_all, true));
            if (!isRecording) {
                this.dataList.add(new ItemData(3, false, 0, true));
            }
        }
        AsrMoreStatus moreStatus = this.mAsrMoreStatus;
        int voiceEnhanceStatus =
                moreStatus == null ? 0 : moreStatus.getVoiceEnhanceStatus();
        // Status 1 adds row 21 with a turn-off title and status 2 adds row 20 with a turn-on
        // title; any other non-zero value adds only the divider.
        if (voiceEnhanceStatus != 0) {
            // Add a divider unless the list already ends with one
            if (CollectionUtils.sizeOf(this.dataList) > 0
                    && 3 != this.dataList.get(this.dataList.size() - 1).mId) {
                this.dataList.add(new ItemData(3, false, 0, true));
            }
            if (voiceEnhanceStatus == 1) {
                ItemData itemData = new ItemData(21, false, 0, true);
                // The title is built at runtime into mTitleString, which getItemView prefers over
                // the title resource, here passed as 0.
                itemData.setTitleString(
                        context.getString(
                                R.string.hvc_turn_off_switch,
                                context.getString(R.string.hvc_voice_enhancement)));
                this.dataList.add(itemData);
            } else if (voiceEnhanceStatus == 2) {
                ItemData itemData = new ItemData(20, false, 0, true);
                itemData.setTitleString(
                        context.getString(
                                R.string.hvc_turn_on_switch,
                                context.getString(R.string.hvc_voice_enhancement)));
                this.dataList.add(itemData);
            }
        }
        // isExportable decides only whether row 4 is enabled, not whether it appears; recording
        // removes it entirely.
        if (isSupportAsr && !isRecording) {
            this.dataList.add(new ItemData(4, false, R.string.export_asr_text, isExportable));
        }
        if (!isRecording) {
            this.dataList.add(new ItemData(7, false, R.string.share_asr_audio, true));
            this.dataList.add(new ItemData(6, false, R.string.save_asr_audio, true));
            this.dataList.add(new ItemData(5, false, R.string.Delete_466, true));
        }
        // Row 12 is a divider bar and row 13 the coherence entry, and both are added even while
        // recording.
        if (isNeedCoherence) {
            this.dataList.add(new ItemData(12, false, 0, true));
            this.dataList.add(new ItemData(13, false, R.string.note_voice_card_coherence, isExportable));
        }
    }

    /**
     * Inflates a new bar on each call; its click listener disables the bar when it is clicked.
     */
    private View getDividerView(ViewGroup viewGroup) {
        View dividerView =
                LayoutInflater.from(this.mContext)
                        .inflate(
                                R.layout.record_setting_item_diver_bar,
                                viewGroup,
                                false);
        dividerView.setSelected(false);
        dividerView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.setEnabled(false);
                    }
                });
        return dividerView;
    }

    @NonNull
    private View getHeaderView(ItemData itemData, ViewGroup viewGroup) {
        View headerView =
                LayoutInflater.from(this.mContext)
                        .inflate(
                                R.layout.record_setting_header_layout,
                                viewGroup,
                                false);
        if (headerView.findViewById(R.id.header_subtitle) != null) {
            TextView textView =
                    (HwTextView) headerView.findViewById(R.id.header_subtitle);
            textView.setText(itemData.mTitle);
            textView.setTextColor(
                    this.mContext
                            .getResources()
                            .getColor(
                                    R.color.magic_color_text_secondary,
                                    null));
        }
        headerView.setSelected(false);
        headerView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.setEnabled(false);
                    }
                });
        return headerView;
    }

    private ItemData getItemData(int position) {
        return this.dataList.get(position);
    }

    @NonNull
    private View getItemView(ItemData itemData, ViewGroup viewGroup, boolean showDivider) {
        View itemView =
                LayoutInflater.from(this.mContext)
                        .inflate(
                                R.layout.record_setting_more_item_icon_layout,
                                viewGroup,
                                false);
        View dividerView = itemView.findViewById(R.id.item_divider);
        TextView textView = (HwTextView) itemView.findViewById(R.id.item_textview);
        dividerView.setVisibility(showDivider ? View.VISIBLE : View.INVISIBLE);
        if (!TextUtils.isEmpty(itemData.mTitleString)) {
            textView.setText(itemData.mTitleString);
        } else {
            int titleRes = itemData.mTitle;
            if (titleRes != 0) {
                textView.setText(titleRes);
            }
        }
        textView.setEnabled(itemData.mEnabled);
        HwImageView hwImageView = itemView.findViewById(R.id.item_icon);
        Drawable drawable =
                AppCompatResources.getDrawable(this.mContext, R.drawable.icsvg_public_confirm_filled);
        PopWindowStyle popWindowStyle = this.mPopWindowStyle;
        updateImageViewDrawable(
                hwImageView,
                drawable,
                popWindowStyle != null
                        ? popWindowStyle.getThemeColor()
                        : CommonUtils.getColorResource(this.mContext, R.color.magic_accent));
        hwImageView.setVisibility(itemData.mImageVisible ? View.VISIBLE : View.INVISIBLE);
        return itemView;
    }

    /**
     * mutate() gives this drawable its own state before tinting, so the tint does not spread to
     * other drawables loaded from the same resource. The same colour is applied both by setTint
     * and by an SRC_IN colour filter.
     */
    private void updateImageViewDrawable(HwImageView hwImageView, Drawable drawable, int color) {
        if (drawable == null || hwImageView == null) {
            return;
        }
        drawable.mutate();
        drawable.setTint(color);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        hwImageView.setImageDrawable(drawable);
    }

    @Override
    public int getCount() {
        return this.dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemData(position);
    }

    /**
     * Returns the row id rather than the position; updateCheckStatus expects the same ids for the
     * audio-source rows.
     */
    @Override
    public long getItemId(int position) {
        return getItemData(position).mId;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ItemData itemData = getItemData(position);
        if (itemData.mId == 5) {
            if (this.mDeleteAudioView == null) {
                this.mDeleteAudioView = getItemView(itemData, viewGroup, false);
            }
            return this.mDeleteAudioView;
        }
        if (itemData.mId == 20 || itemData.mId == 21) {
            return getItemView(itemData, viewGroup, false);
        }
        // Every non-header id is handled inside this block; id 0 skips it and gets the cached
        // header at the end.
        if (itemData.mId != 0) {
            if (itemData.mId == 1) {
                if (this.mSysView == null) {
                    this.mSysView = getItemView(itemData, viewGroup, true);
                }
                return this.mSysView;
            }
            if (itemData.mId == 2) {
                if (this.mMicView == null) {
                    this.mMicView = getItemView(itemData, viewGroup, true);
                }
                return this.mMicView;
            }
            if (itemData.mId == 3) {
                if (this.mDividerView == null) {
                    this.mDividerView = getDividerView(viewGroup);
                }
                return this.mDividerView;
            }
            if (itemData.mId == 8) {
                if (this.mMixedView == null) {
                    this.mMixedView = getItemView(itemData, viewGroup, false);
                }
                return this.mMixedView;
            }
            if (itemData.mId == 9) {
                if (this.mGenerateSummaryView == null) {
                    this.mGenerateSummaryView = getItemView(itemData, viewGroup, false);
                }
                return this.mGenerateSummaryView;
            }
            if (itemData.mId == 11) {
                if (this.mSummaryBarView == null) {
                    this.mSummaryBarView = getDividerView(viewGroup);
                }
                return this.mSummaryBarView;
            }
            if (itemData.mId == 10) {
                if (this.mAddFlagView == null) {
                    this.mAddFlagView = getItemView(itemData, viewGroup, false);
                }
                return this.mAddFlagView;
            }
            if (itemData.mId == 12) {
                if (this.mSeparatorView == null) {
                    this.mSeparatorView = getDividerView(viewGroup);
                }
                return this.mSeparatorView;
            }
            // Ids without a branch show their divider unless they are the last row. Example: with
            // 10 rows, position 9 gets none.
            return getItemView(itemData, viewGroup, position < getCount() - 1);
        }
        if (this.mHeaderView == null) {
            this.mHeaderView = getHeaderView(itemData, viewGroup);
        }
        return this.mHeaderView;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemData(position).mEnabled;
    }

    /**
     * id is an item id (1 system, 2 mic, 8 all), not an AUDIO_* value. It ticks that row and clears
     * the other two. Nothing happens until getView has built all three cached rows, which never
     * occurs if the audio-source group was not added.
     */
    public void updateCheckStatus(long id) {
        if (this.mSysView == null || this.mMicView == null || this.mMixedView == null) {
            return;
        }
        View sysIcon = this.mSysView.findViewById(R.id.item_icon);
        if (sysIcon != null) {
            // Example: id 8 hides the system and mic ticks and shows the mixed one; an id outside
            // 1, 2 and 8 hides all three.
            sysIcon.setVisibility(id == 1 ? View.VISIBLE : View.INVISIBLE);
        }
        View micIcon = this.mMicView.findViewById(R.id.item_icon);
        if (micIcon != null) {
            micIcon.setVisibility(id == 2 ? View.VISIBLE : View.INVISIBLE);
        }
        View mixedIcon = this.mMixedView.findViewById(R.id.item_icon);
        if (mixedIcon != null) {
            mixedIcon.setVisibility(id != 8 ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
