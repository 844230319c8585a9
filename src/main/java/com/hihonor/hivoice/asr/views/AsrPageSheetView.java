/*
 * A bottom-sheet style view that lets the user pick a speech recognition language from a list,
 * turn recognition on or off with a switch, and then report the result through
 * OnConfirmChangeListener. The FrameLayout inflates a title, a switch and a RecyclerView whose
 * AsrLanguageAdapter may, when online, create a nested AsrLanguageAdapter inside each parent row
 * for its child languages. Selection lives in two places: mCurSelectedItem on the view and
 * mSelectAsrItem in each adapter. OnChildChangeSelectListener callbacks and the switch listener
 * keep the two in step. The list has no rows until updateLanguageListData gives the root adapter
 * its data.
 */
package com.hihonor.hivoice.asr.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.entity.AsrItem;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwradiobutton.widget.HwRadioButton;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.hwswitch.widget.HwSwitch;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.List;

/**
 * open asr view
 */
public class AsrPageSheetView extends FrameLayout {
    private static final String TAG = "AsrPageSheetView";

    /**
     * Root language list. getSelected, setSelected and updateLanguageListData call getAdapter on
     * it with no null check, so they depend on initView having found this view.
     */
    private HwRecyclerView mAsrLanguageListView;

    /**
     * Checked means recognition is on. Unchecking it moves the adapter's selection to the close
     * item.
     */
    private HwSwitch mAsrSwitch;

    private HwTextView mAsrtitle;

    /**
     * Receives the agree and cancel results. While it is null, onAsrAgree and onAsrCancel do
     * nothing.
     */
    private OnConfirmChangeListener mOnConfirmChangeListener;

    /**
     * The user's last real choice. Turning the switch off changes only the adapter's selection,
     * not this field, so turning it back on restores this item.
     */
    private AsrItem mCurSelectedItem;

    // AsrSwitch所在的父容器，AsrSwitch所在布局
    private ViewGroup mAsrSwitchParent;

    // 语种列表所属父容器， 语种列表 + 语种列表外的间距高度
    private ViewGroup mAsrLanguageListViewContainer;

    /**
     * 二级目录选中监听
     */
    public interface OnChildChangeSelectListener {
        /**
         * 点击一级目录
         *
         * @param asrItem 语种item
         */
        void onItemChecked(AsrItem asrItem);

        /**
         * 点击二级目录
         *
         * @param asrItem 语种item
         */
        void onSelectChild(AsrItem asrItem);
    }

    /**
     * 页面变化监听
     */
    public interface OnConfirmChangeListener {
        /**
         * 点击同意
         *
         * @param asrItem 当前页面选中的语种项
         * @param isAsrOpen 当前页面switch开关状态
         */
        void onAgree(AsrItem asrItem, boolean isAsrOpen);

        /**
         * 点击取消
         */
        void onCancel();
    }

    /**
     * creates the sheet view
     *
     * @param context: context
     */
    public AsrPageSheetView(@NonNull Context context) {
        // Each constructor ends in initView, so the child views and the adapter exist once
        // construction returns, as long as the layout provides them.
        super(context);
        initView(context);
    }

    /**
     * creates the sheet view
     *
     * @param context: context
     */
    public AsrPageSheetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * creates the sheet view
     *
     * @param context: context
     */
    public AsrPageSheetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @NonNull
    private AsrLanguageAdapter getAsrLanguageAdapter(Context context) {
        // The adapter gets the list it is attached to so that its notifyDatasetChanged can defer
        // refreshes while that list is busy.
        AsrLanguageAdapter asrLanguageAdapter = new AsrLanguageAdapter(context, mAsrLanguageListView);
        // showChildLanguage passes this same listener to every nested child adapter, so clicks in
        // child lists also report back to this view.
        asrLanguageAdapter.setChildChangeSelectListener(new OnChildChangeSelectListener() {
            // 页面选中一级目录
            @Override
            public void onItemChecked(AsrItem asrItem) {
                // This item is remembered before the switch is synced, because the switch listener
                // may read mCurSelectedItem right away.
                mCurSelectedItem = asrItem;
                // 点击一级目录后，Switch状态同步
                if (mAsrSwitch != null) {
                    // Example: picking the item whose mId is CLOSE_ASR_ID unchecks the switch. Its
                    // listener then selects AsrItem.getChildItem(CLOSE_ASR_ID) in the adapter.
                    // Picking any other item checks the switch, which re-selects mCurSelectedItem.
                    mAsrSwitch.setChecked(asrItem.mId != AsrItem.CLOSE_ASR_ID);
                }
            }

            // 页面选中二级目录
            @Override
            public void onSelectChild(AsrItem asrItem) {
                // 选中二级目录一定是中文，所以直接赋值
                setSelected(asrItem);
            }
        });
        return asrLanguageAdapter;
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated layout to this FrameLayout. The returned
        // view is this view, so the lookups below search its children.
        View view = LayoutInflater.from(context).inflate(R.layout.asr_page_sheet_view_layout, this);
        mAsrLanguageListView = view.findViewById(R.id.asr_language_view);
        mAsrSwitch = view.findViewById(R.id.asr_switch);
        mAsrtitle = view.findViewById(R.id.asr_title);
        mAsrSwitchParent = view.findViewById(R.id.button_layout);
        mAsrLanguageListViewContainer = view.findViewById(R.id.asr_language_view_container);
        // If the list or the switch is missing, the method stops before installing an adapter or a
        // switch listener, and the list stays without an adapter.
        if (mAsrLanguageListView == null || mAsrSwitch == null) {
            return;
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // The switch listener below captures this local adapter, so it updates this exact instance
        // without going through getAdapter.
        AsrLanguageAdapter asrLanguageAdapter = getAsrLanguageAdapter(context);
        mAsrLanguageListView.setLayoutManager(linearLayoutManager);
        mAsrLanguageListView.setAdapter(asrLanguageAdapter);
        // 页面Switch状态变化监听
        mAsrSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Logs each switch state change.
                LogUtils.logInfo(TAG, "onCheckedChanged isChecked = " + isChecked);
                // 开关状态变化时，联动更新语种选中状态
                AsrItem selectAsrItem =
                        (isChecked ? mCurSelectedItem : AsrItem.getChildItem(AsrItem.CLOSE_ASR_ID));
                // When the switch is on, this restores mCurSelectedItem, which is null before any
                // choice. When it is off, it selects the close item. Only the adapter's selection
                // changes here, and onItemChecked is not fired.
                asrLanguageAdapter.setSelectLanguage(selectAsrItem);
            }
        });
    }

    /**
     * get language list item count
     *
     * @return int
     */
    public int getListItemCount() {
        // Counts only root rows. Rows inside nested child lists belong to their own adapters and
        // are not included.
        if (mAsrLanguageListView == null) {
            return 0;
        }
        RecyclerView.Adapter adapter = mAsrLanguageListView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        return adapter.getItemCount();
    }

    /**
     * 获取用户当前选择项
     *
     * @return AsrItem
     */
    @Nullable
    public AsrItem getSelected() {
        // The selection comes from the adapter, not from mCurSelectedItem. While the switch is
        // off, the adapter may hold the close item.
        RecyclerView.Adapter adapter = mAsrLanguageListView.getAdapter();
        if (adapter instanceof AsrLanguageAdapter) {
            return ((AsrLanguageAdapter) adapter).getSelectedAsrItem();
        }
        return null;
    }

    /**
     * on asr agree
     */
    public void onAsrAgree() {
        // With no listener set, the switch is not even read.
        if (mOnConfirmChangeListener == null) {
            return;
        }
        // asrSwitch状态
        boolean isAsrOpen = true;
        // If there is no switch, the result defaults to open.
        if (mAsrSwitch != null) {
            isAsrOpen = mAsrSwitch.isChecked();
        }
        // A hidden switch is treated as on, whatever checked state it was last given.
        if (mAsrSwitchParent != null && mAsrSwitchParent.getVisibility() == GONE) {
            // Asr Switch隐藏时，用户点击同意，默认asr开关状态为开启
            isAsrOpen = true;
        }
        // getSelected can be null if nothing was ever selected or the adapter is not an
        // AsrLanguageAdapter.
        mOnConfirmChangeListener.onAgree(getSelected(), isAsrOpen);
    }

    /**
     * on asr cancel
     */
    public void onAsrCancel() {
        if (mOnConfirmChangeListener == null) {
            return;
        }
        mOnConfirmChangeListener.onCancel();
    }

    /**
     * set asr switch init status
     *
     * @param status true false
     */
    public void setAsrSwitchInitStatus(boolean status) {
        if (mAsrSwitch == null) {
            return;
        }
        // Fires the switch listener if the state actually changes, which also updates the
        // adapter's selection.
        mAsrSwitch.setChecked(status);
    }

    /**
     * setComeSettings
     *
     * @param isFromSettingsPage 是否从设置页面跳转进入
     */
    public void setComeSettings(boolean isFromSettingsPage) {
        // 不同的入口，显示不同的标题
        if (mAsrtitle != null) {
            // The entry from the settings page gets one title string, and every other entry gets
            // the record-to-text title.
            mAsrtitle.setText(
                    isFromSettingsPage ? R.string.hvc_turn_on_asr_text : R.string.asr_record_to_text);
        }
    }

    /**
     * set OnConfirmChangeListener for listener the change
     *
     * @param onConfirmChangeListener listener action callBack
     */
    public void setOnConfirmChangeListener(OnConfirmChangeListener onConfirmChangeListener) {
        // Replaces any earlier listener. Passing null turns agree and cancel into no-ops.
        mOnConfirmChangeListener = onConfirmChangeListener;
    }

    /**
     * 设置选中项
     *
     * @param curSelectAsrItem item
     */
    public void setSelected(AsrItem curSelectAsrItem) {
        // This updates the adapter and the remembered item but does not call onItemChecked, so the
        // switch is not synced here. onSelectChild also routes child-language clicks through this
        // method.
        RecyclerView.Adapter adapter = mAsrLanguageListView.getAdapter();
        if (adapter instanceof AsrLanguageAdapter) {
            ((AsrLanguageAdapter) adapter).setSelectLanguage(curSelectAsrItem);
        }
        mCurSelectedItem = curSelectAsrItem;
    }

    /**
     * 显示或隐藏asr开关
     *
     * @param isOpen true:显示asr开关， false:隐藏asr开关
     */
    public void setShowSwitch(boolean isOpen) {
        // Without the switch container there is nothing to show or hide, so the list margin is
        // also left unchanged.
        if (mAsrSwitchParent == null) {
            return;
        }
        mAsrSwitchParent.setVisibility(isOpen ? VISIBLE : GONE);
        // 显示Switch时，为语种列表底部留出间距
        if (mAsrLanguageListViewContainer != null) {
            ViewGroup.LayoutParams layoutParams = mAsrLanguageListViewContainer.getLayoutParams();
            if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
                // If the container's parent does not use margin params, the method stops after
                // changing the switch visibility.
                return;
            }
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin =
                    isOpen ? CommonUtils.dip2px(getContext(), 48.0) : 0;
            // Example: with the switch shown, the bottom margin becomes 48dp converted to pixels.
            // With it hidden, the margin is 0. Calling setLayoutParams applies the change.
            mAsrLanguageListViewContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * 更新主题
     *
     * @param popWindowStyle PopWindowStyle
     */
    public void updateColorThemeStyle(PopWindowStyle popWindowStyle) {
        int primaryAccentColor;
        if (popWindowStyle != null) {
            // A supplied style sets the accent color. A null style falls back to the magic_accent
            // color resource.
            primaryAccentColor = popWindowStyle.getCheckColor();
        } else {
            primaryAccentColor = getResources().getColor(R.color.magic_accent);
        }
        if (mAsrSwitch != null) {
            // The accent color is used for the on state, and the magic_control_normal_2 color for
            // the other state of both the track and the icon.
            mAsrSwitch.setTrackColor(
                    primaryAccentColor, getResources().getColor(R.color.magic_control_normal_2));
            mAsrSwitch.setIconColor(
                    primaryAccentColor, getResources().getColor(R.color.magic_control_normal_2));
        }
        if (mAsrLanguageListView == null) {
            return;
        }
        // The style also goes to the root adapter, which passes it on to every child adapter it
        // creates while binding.
        if (mAsrLanguageListView.getAdapter() instanceof AsrLanguageAdapter) {
            ((AsrLanguageAdapter) mAsrLanguageListView.getAdapter()).updateColorThemeStyle(popWindowStyle);
        }
    }

    /**
     * 根据是否是中文，更新语种数据
     *
     * @param isCN 是否显示中文标题
     * @param isOfflineMode 是否是离线模式
     */
    public void updateLanguageListData(boolean isOfflineMode, boolean isCN) {
        // The item list depends on offline mode, and offline mode also changes how the adapter
        // binds rows.
        List<AsrItem> asrItems = AsrItem.getAllAsrItemLanguage(isOfflineMode);
        RecyclerView.Adapter adapter = mAsrLanguageListView.getAdapter();
        if (adapter instanceof AsrLanguageAdapter) {
            AsrLanguageAdapter asrLanguageAdapter = (AsrLanguageAdapter) adapter;
            // The data is handed over first and the flags are set afterwards. All three are read
            // only when rows bind.
            asrLanguageAdapter.updateLanguageData(asrItems);
            asrLanguageAdapter.setIsOffLine(isOfflineMode);
            asrLanguageAdapter.setIsShowChinese(isCN);
        }
    }

    /**
     * One adapter class serves both the root list and each nested child list. Each instance keeps
     * its own data, selection, flags and style. onCreateViewHolder always produces
     * AsrLanguageViewHolder, so there is a single view type.
     */
    public static class AsrLanguageAdapter extends RecyclerView.Adapter {
        private Context mContext;

        /**
         * Set only by updateLanguageData and kept by reference. While it is null the adapter
         * reports zero rows.
         */
        private List<AsrItem> mLanguageInfo;

        // 当前列表页面选中语种信息
        private AsrItem mSelectAsrItem;

        // 当前一级语种内部二级语种对外通信
        private OnChildChangeSelectListener mChildChangeSelectListener;

        /**
         * The list that shows this adapter. It is checked before refreshing so that a refresh
         * during layout or animation can be deferred.
         */
        private HwRecyclerView mHwRecyclerView;

        /**
         * Offline rows never expand, show no child list and always show a radio button.
         */
        private boolean mIsOffLine;

        /**
         * When false, and the device is in the domestic region and online, the Chinese row shows
         * the Mandarin title instead.
         */
        private boolean mIsShowChineseStr;

        /**
         * A null style keeps the default radio button drawable.
         */
        private PopWindowStyle mPopWindowStyle;

        /**
         * creates the language adapter
         *
         * @param context: context
         * @param hwRecyclerView: recyclerView holding this adapter
         */
        public AsrLanguageAdapter(Context context, HwRecyclerView hwRecyclerView) {
            super();
            mContext = context;
            mHwRecyclerView = hwRecyclerView;
        }

        /**
         * 设置是否显示中文标题
         *
         * @param isShowChinese 是否显示中文标题
         */
        public void setIsShowChinese(boolean isShowChinese) {
            mIsShowChineseStr = isShowChinese;
        }

        /**
         * 设置是否离线模式，离线模式父语种无展开合并状态
         *
         * @param isOffLine 是否离线
         */
        public void setIsOffLine(boolean isOffLine) {
            mIsOffLine = isOffLine;
        }

        @Override
        public int getItemCount() {
            // Returning 0 while no data is set means onBindViewHolder never reads a null list.
            if (mLanguageInfo != null) {
                return mLanguageInfo.size();
            }
            return 0;
        }

        /**
         * 刷新数据
         */
        @SuppressLint("NotifyDataSetChanged")
        public void notifyDatasetChanged() {
            // 当RecyclerView正在执行布局或动画时，直接刷新会导致crash，延后执行
            if (mHwRecyclerView != null
                    && (mHwRecyclerView.isComputingLayout() || mHwRecyclerView.isAnimating())) {
                // Posting runs the refresh after the current layout or animation pass. Calling it
                // directly during layout could crash RecyclerView.
                mHwRecyclerView.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
            } else {
                notifyDataSetChanged();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The bound item object itself is captured by the click listener below, so
            // expand-state and title changes are made on the shared item.
            final AsrItem asrItem = mLanguageInfo.get(position);
            boolean isHasChild = AsrItem.isHasChild(asrItem.mId);
            if (holder instanceof AsrLanguageViewHolder) { // 父语种
                final AsrLanguageViewHolder parentViewHolder = (AsrLanguageViewHolder) holder;
                // 国区在线且不显示中文标题时，中文项显示普通话
                int position2Text = asrItem.mTitle;
                // Example: not overseas, online, mIsShowChineseStr false and mId equal to
                // CHINESE_ID shows hvc_chinese_mandarin. Any other combination keeps the item's
                // own mTitle.
                if (!AsrItem.isOverSea() && !mIsOffLine && !mIsShowChineseStr
                        && asrItem.mId == AsrItem.CHINESE_ID) {
                    position2Text = R.string.hvc_chinese_mandarin;
                }
                // This final copy lets the click listener write the title that was actually shown.
                final int titleId = position2Text;
                parentViewHolder.mLanguageTv.setText(position2Text);
                // 在线模式下，父语种含有子语种，需要展示expandView
                parentViewHolder.mChildExpandView.setVisibility(!mIsOffLine && isHasChild ? VISIBLE : GONE);
                parentViewHolder.mChildExpandView.setImageResource(asrItem.isHasExpand
                        ? R.drawable.icsvg_public_arrowup12 : R.drawable.icsvg_public_arrowdown12);
                // 在线模式下含子语种的父语种不显示选择按钮
                parentViewHolder.mSelectRdBtn.setVisibility(!mIsOffLine && isHasChild ? GONE : VISIBLE);
                parentViewHolder.mChildLanguageView.setVisibility(!mIsOffLine && isHasChild && asrItem.isHasExpand
                        ? VISIBLE : GONE);
                // 页面选中列表父项
                parentViewHolder.mSelectRdBtn.setChecked(
                        mSelectAsrItem != null && mSelectAsrItem.mId == asrItem.mId);

                // 最后一项（非中文子语种）不显示分割线
                boolean isItemNoDivider = (position + 1 == mLanguageInfo.size())
                        && !AsrItem.isChineseChild(asrItem.mId);
                // The final row hides its divider unless it is a Chinese child item. INVISIBLE
                // keeps the divider's space in the layout.
                parentViewHolder.mItemDivider.setVisibility(isItemNoDivider ? INVISIBLE : VISIBLE);

                // Replaces the radio button's drawable with the style's drawable on every bind
                // while a style is set.
                if (mPopWindowStyle != null) {
                    // 父项目中的选中图标单独设置颜色
                    updateRadioButtonDrawableColor(
                            parentViewHolder.mSelectRdBtn, mPopWindowStyle.getRadioBtnDra());
                }
                // 页面选中项点击事件
                parentViewHolder.mItemRootView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Writes the displayed title back into the item before selection,
                                // so listeners receive the item with the title the user saw.
                                asrItem.mTitle = titleId;
                                updateSelectedAsrItem(asrItem, parentViewHolder.mChildLanguageView);
                            }
                        });
                // Offline rows get no child adapter. Online rows get a fresh child adapter on
                // every bind, even when collapsed, which resets that child list's state to the
                // parent's current selection and style.
                if (!mIsOffLine) {
                    // 不管是否展开子语种都设置子列表adapter
                    showChildLanguage(parentViewHolder.mChildLanguageView, asrItem.mId);
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with a null parent means the root layout params from the XML are not
            // applied to the row.
            View itemView = LayoutInflater.from(mContext).inflate(
                    R.layout.asr_page_sheet_item_view_layout, null);
            return new AsrLanguageViewHolder(itemView);
        }

        public void setChildChangeSelectListener(OnChildChangeSelectListener childChangeSelectListener) {
            mChildChangeSelectListener = childChangeSelectListener;
        }

        /**
         * 设置当前选中项
         *
         * @param selectAsrItem AsrItem
         */
        public void setSelectLanguage(AsrItem selectAsrItem) {
            // Replaces the selection and refreshes every row. No listener is notified, so callers
            // report the change themselves.
            mSelectAsrItem = selectAsrItem;
            notifyDatasetChanged();
        }

        /**
         * 更新主题样式，刷新列表数据
         *
         * @param popWindowStyle PopWindowStyle
         */
        public void updateColorThemeStyle(PopWindowStyle popWindowStyle) {
            mPopWindowStyle = popWindowStyle;
            // Triggers a rebind so every row picks up the new radio drawable, and so do child
            // adapters created during the rebind.
            notifyDatasetChanged();
        }

        /**
         * get now select language
         *
         * @return AsrItem
         */
        public AsrItem getSelectedAsrItem() {
            return mSelectAsrItem;
        }

        /**
         * 持有当前选中信息引用，刷新列表数据
         *
         * @param languageInfo language data
         */
        private void updateLanguageData(List<AsrItem> languageInfo) {
            // Keeps the caller's list by reference. Later changes to that list show up after the
            // next refresh.
            mLanguageInfo = languageInfo;
            notifyDatasetChanged();
        }

        /**
         * set the radio button drawable
         *
         * @param radioButton: radio button
         * @param drawable: button drawable
         */
        private void updateRadioButtonDrawableColor(HwRadioButton radioButton, Drawable drawable) {
            if (radioButton != null) {
                radioButton.setButtonDrawable(drawable);
            }
        }

        /**
         * 通用点击父语种时刷新数据
         *
         * @param asrItem 当前选择项
         * @param childRecyclerView 父语种所属二级目录recyclerview
         */
        private void updateSelectedAsrItem(AsrItem asrItem, HwRecyclerView childRecyclerView) {
            // 默认需要切换为父语种
            AsrItem selectAsrItem = asrItem;
            // Example: an online parent with children toggles isHasExpand and keeps the current
            // selection instead of selecting itself. Offline, or with no children, the clicked
            // item becomes the selection. In the toggle case, a current Chinese child selection is
            // reported through onSelectChild. Otherwise the child list, if visible, is re-synced
            // to the selection.
            if (AsrItem.isHasChild(asrItem.mId) && !mIsOffLine) {
                // 点击含二级目录的父语种，切换展开状态
                asrItem.isHasExpand = !asrItem.isHasExpand;
                selectAsrItem = mSelectAsrItem;
            }
            //当前父语种选中，或当前父语种关联项选中，均立即赋值
            setSelectLanguage(selectAsrItem);
            //更新语种
            if (selectAsrItem != null && AsrItem.isChineseChild(selectAsrItem.mId)) { // 中文子语种点击
                if (mChildChangeSelectListener != null) {
                    mChildChangeSelectListener.onSelectChild(selectAsrItem);
                }
            } else if (AsrItem.isHasChild(asrItem.mId) && !mIsOffLine) { // 含子语种的父语种点击
                // 离线不执行updateChildSelected
                // 当前父语种选中状态拿到子项
                updateChildSelected(childRecyclerView);
            }
            // When there is a selection, this runs last. In the sheet view it updates mCurSelectedItem and syncs the
            // switch, which can in turn re-select through the switch listener.
            if (mChildChangeSelectListener != null && selectAsrItem != null) {
                mChildChangeSelectListener.onItemChecked(selectAsrItem);
            }
        }

        /**
         * 更新当前子语种选中项
         *
         * @param childRecyclerView 子语种容器
         */
        private void updateChildSelected(HwRecyclerView childRecyclerView) {
            // A null or hidden child list has nothing to sync, so a collapsed parent skips it.
            if (childRecyclerView == null || childRecyclerView.getVisibility() != VISIBLE) {
                return;
            }
            RecyclerView.Adapter oldAdapter = childRecyclerView.getAdapter();
            if (oldAdapter instanceof AsrLanguageAdapter) {
                AsrLanguageAdapter childAdapter = (AsrLanguageAdapter) oldAdapter;
                // The child adapter takes the parent's selection, so the radio button of a
                // matching child row is shown as checked.
                childAdapter.setSelectLanguage(mSelectAsrItem);
                childAdapter.notifyDatasetChanged();
            }
        }

        /**
         * set up the children language items of the parent item
         *
         * @param childRecyclerView: children language item recyclerView
         * @param fatherItemId: father id that marking the father item
         */
        private void showChildLanguage(HwRecyclerView childRecyclerView, int fatherItemId) {
            // Child items are looked up by the parent's id. When none come back, the row keeps
            // whatever adapter its child list already had.
            List<AsrItem> asrItems = AsrItem.getAllChildAsrItemData(fatherItemId);
            if (!CommonUtils.isNotEmpty(asrItems)) {
                return;
            }
            if (childRecyclerView == null) {
                return;
            }
            // Each call builds a new layout manager and adapter. The child shares the parent's
            // listener, selection and style, so a child click goes through the same
            // updateSelectedAsrItem path in its own instance.
            childRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            AsrLanguageAdapter childAdapter = new AsrLanguageAdapter(mContext, childRecyclerView);
            childAdapter.setChildChangeSelectListener(mChildChangeSelectListener);
            childRecyclerView.setAdapter(childAdapter);
            // The data is set first, then the selection and the style. Each of the three calls
            // requests its own refresh.
            childAdapter.updateLanguageData(asrItems);
            childAdapter.setSelectLanguage(mSelectAsrItem);
            childAdapter.updateColorThemeStyle(mPopWindowStyle);
        }
    }

    /**
     * Holds the views of one language row. The same row layout serves parent and child lists, and
     * each row has its own nested child list view.
     */
    public static class AsrLanguageViewHolder extends RecyclerView.ViewHolder {
        public HwTextView mLanguageTv;

        public HwRadioButton mSelectRdBtn;

        public HwImageView mChildExpandView;

        public HwRecyclerView mChildLanguageView;

        public FrameLayout mSelectFrameLayout;

        /**
         * The whole row. It is the click target for selecting or expanding. Although private, the
         * outer adapter can reach it because both classes are nested in the same top-level class.
         */
        private View mItemRootView;

        private View mItemDivider;

        /**
         * item view holder
         *
         * @param itemView: item view
         */
        public AsrLanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            mItemRootView = itemView;
            mLanguageTv = itemView.findViewById(R.id.language_tv);
            mSelectRdBtn = itemView.findViewById(R.id.select_rd_btn);
            mChildExpandView = itemView.findViewById(R.id.expand_view);
            mChildLanguageView = itemView.findViewById(R.id.child_language_view);
            mSelectFrameLayout = itemView.findViewById(R.id.select_frame);
            // Divider below the row. Binding hides it on the last non-Chinese-child row.
            mItemDivider = itemView.findViewById(R.id.item_divider);
        }
    }
}
