package com.hihonor.hivoice.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.hihonor.android.widget.HwPopupWindow;
import com.hihonor.android.widget.ListView;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.OnShowSpeakListener;
import com.hihonor.hivoice.asr.entity.SpeakerInfo;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.views.SpeakerHeaderView;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.callback.TwoParametersConsumer;
import com.hihonor.uikit.hnlistpopupwindow.widget.HnListPopAdapter;
import com.hihonor.uikit.hnlistpopupwindow.widget.HnListPopupWindow;
import com.hihonor.uikit.hnlistpopupwindow.widget.ItemData;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * Helpers that build and show the app's anchored popup menus and speaker-selection popups, plus
 * the adapters they use.
 */
public class PopupWindowUtils {
    private static final String TAG = "PopupWindowUtils";

    /**
     * One row of an icon menu. A non-empty childDataList makes the row open a nested menu on
     * click, and the row shows an arrow when it has no right icon.
     */
    public static class ItemIconData {
        public List<ItemIconData> childDataList;
        public Drawable leftIcon;
        public Drawable rightIcon;
        public String id;
        public String text;

        public ItemIconData(String str, String str2) {
            this.id = str;
            this.text = str2;
        }

        public ItemIconData withChildDataList(List<ItemIconData> list) {
            this.childDataList = list;
            return this;
        }

        public ItemIconData withLeftIcon(Drawable drawable) {
            this.leftIcon = drawable;
            return this;
        }

        public ItemIconData withRightIcon(Drawable drawable) {
            this.rightIcon = drawable;
            return this;
        }
    }

    public interface ItemClickListener<T> {
        void onClick(View view, T t);
    }

    /**
     * One checkbox row of the speaker selector. The flag is changed in place by SelectListAdapter
     * when the user toggles a row.
     */
    public static class ItemSelectData {
        public String name;
        public boolean selected;

        public ItemSelectData(String str, boolean z) {
            this.name = str;
            this.selected = z;
        }

        public boolean isSelected() {
            return this.selected;
        }
    }

    public interface SelectChangeListener<T> {
        void onSelectChanged(List<T> list);
    }

    /**
     * Shows a plain text list anchored to view. A null consumer or a null or empty list only logs
     * and shows nothing. The consumer gets the popup and the clicked position, and must dismiss it
     * itself if needed.
     */
    public static void showListPopupWindow(Context context, View view, List<? extends ItemData> list, TwoParametersConsumer<HnListPopupWindow, Integer> twoParametersConsumer) {
        if (twoParametersConsumer == null || CollectionUtils.isNullOrEmpty(list)) {
            LogUtils.logError(TAG, "showListPopupWindow error parameters");
            return;
        }
        final HnListPopupWindow.ThemeStyle themeStyle = HnListPopupWindow.ThemeStyle.Light;
        final HnListPopupWindow hnListPopupWindow = new HnListPopupWindow(context, themeStyle);
        hnListPopupWindow.setAnchorView(view);
        final List list2 = list;
        HnListPopAdapter.HnDataAdapter hnDataAdapter = new HnListPopAdapter.HnDataAdapter() {
            public HnListPopupWindow.ItemStyle getItemStyle() {
                return HnListPopupWindow.ItemStyle.NO_ICON;
            }

            public int getItemCount() {
                return list2.size();
            }

            public ItemData getItemData(int i) {
                return (ItemData) list2.get(i);
            }

            public HwImageView getImageView(int i, HwImageView hwImageView) {
                return hwImageView;
            }
        };
        hnListPopupWindow.setDataAdapter(hnDataAdapter);
        // Only the first element is checked. When it is a PopListItemDataWrapper, the custom
        // adapter can grey out disabled rows.
        if (list.get(0) instanceof PopListItemDataWrapper) {
            hnListPopupWindow.setAdapter(new ListAdapter(context, hnDataAdapter, themeStyle, list));
        }
        hnListPopupWindow.setModal(true);
        hnListPopupWindow.setPostShow(false);
        hnListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view2, int i, long j) {
                TwoParametersConsumer twoParametersConsumer2 = twoParametersConsumer;
                if (twoParametersConsumer2 != null) {
                    twoParametersConsumer2.accept(hnListPopupWindow, Integer.valueOf(i));
                }
            }
        });
        hnListPopupWindow.show();
    }

    /**
     * Shows the speaker selector below view. z decides whether speakers are shown. z2 means
     * recording is in progress: checkboxes are locked, and only then is the listener asked for the
     * current speakers. i is the check and header accent color.
     */
    public static void showSelectListPopupWindow(Context context, View view, List<ItemSelectData> list, PopupWindow.OnDismissListener onDismissListener, SelectChangeListener<ItemSelectData> selectChangeListener, int i, OnShowSpeakListener onShowSpeakListener, boolean z, final boolean z2) {
        // An empty list still shows the popup with only the header, so it is replaced rather than
        // returned from.
        if (CollectionUtils.isNullOrEmpty(list)) {
            LogUtils.logError(TAG, "showListPopupWindow error parameters");
            list = new ArrayList<>();
        }
        List<ItemSelectData> list2 = list;
        if (context == null) {
            LogUtils.logWarn(TAG, "showListSelectPopupWindow context is null");
            return;
        }
        View viewInflate = LayoutInflater.from(context).inflate(R.layout.hvc_speakers_select_item_layout_v2_content, (ViewGroup) null);
        HwPopupWindow hwPopupWindow = new HwPopupWindow(context);
        hwPopupWindow.setContentView(viewInflate);
        hwPopupWindow.setFocusable(true);
        hwPopupWindow.setOutsideTouchable(true);
        hwPopupWindow.setAnimationStyle(R.style.popup_animation);
        final ListView listView = (ListView) viewInflate.findViewById(R.id.speaker_list_view);
        final SelectListAdapter selectListAdapter = new SelectListAdapter(context, list2);
        selectListAdapter.isRecording = z2;
        selectListAdapter.selectChangeListener = selectChangeListener;
        selectListAdapter.checkColor = i;
        listView.setAdapter(selectListAdapter);
        final SpeakerHeaderView speakerHeaderView = (SpeakerHeaderView) viewInflate.findViewById(R.id.speaker_header_view);
        speakerHeaderView.showSpeaker(z);
        boolean z3 = list2 != null && !list2.isEmpty();
        speakerHeaderView.showDivider(z && z3);
        speakerHeaderView.updateStyle(i);
        // The list is VISIBLE (0) only when speakers are shown and there is at least one entry,
        // otherwise GONE (8).
        listView.setVisibility((z && z3) ? 0 : 8);
        if (onShowSpeakListener != null && z2) {
            // The reply rebuilds the rows from SpeakerInfo: every name in getAll becomes a row,
            // checked when it also appears in getSelected. Visibility then follows the reply, not
            // the initial list.
            onShowSpeakListener.onShowSpeak(z, new Consumer<SpeakerInfo>() {
                @Override
                public void accept(SpeakerInfo speakerInfo) {
                    List<String> list3 = Arrays.asList(speakerInfo.getAll());
                    List<String> list4 = Arrays.asList(speakerInfo.getSelected());
                    LogUtils.logInfo(PopupWindowUtils.TAG, "getAllSpeakInfo  accept " + CommonUtils.isEmpty(list3));
                    boolean zIsNotEmpty = CommonUtils.isNotEmpty(list3) && z;
                    ListView listView2 = listView;
                    if (listView2 != null) {
                        listView2.setVisibility(zIsNotEmpty ? 0 : 8);
                    }
                    SpeakerHeaderView speakerHeaderView2 = speakerHeaderView;
                    if (speakerHeaderView2 != null) {
                        speakerHeaderView2.showDivider(zIsNotEmpty);
                    }
                    speakerInfo.setShowSpeaker(z);
                    LogUtils.logInfo(PopupWindowUtils.TAG, "getAllSpeakInfo  strings = " + list3.size());
                    ArrayList arrayList = new ArrayList();
                    for (String str : list3) {
                        arrayList.add(new ItemSelectData(str, CommonUtils.isNotEmpty(list4) && list4.contains(str)));
                    }
                    selectListAdapter.setItems(arrayList);
                }
            });
        }
        boolean z5 = z3;
        // When the header toggle changes, the same refresh runs with the new value. z5 keeps
        // whether the initial list had entries.
        speakerHeaderView.setOnShowSpeakListener(z6 -> onShowSpeakChanged(listView, z5, onShowSpeakListener, speakerHeaderView, selectListAdapter, z6));
        if (onDismissListener != null) {
            hwPopupWindow.setOnDismissListener(onDismissListener);
        }
        Drawable background = hwPopupWindow.getBackground();
        Rect rect = new Rect();
        if (background != null) {
            background.getPadding(rect);
        }
        // Lifting by the background's top padding lines the visible edge up with the anchor rather
        // than the transparent padding.
        hwPopupWindow.showAsDropDown(view, 0, -rect.top);
        // The width is applied after show, and only when layout params exist. The header's width
        // wins when it is wider than the widest row.
        int iMeasureListWidth = measureListWidth(context, selectListAdapter, null);
        float headerWidth = speakerHeaderView.getHeaderWidth();
        if (iMeasureListWidth > 0 && hwPopupWindow.getContentView().getLayoutParams() != null) {
            ViewGroup.LayoutParams layoutParams = hwPopupWindow.getContentView().getLayoutParams();
            layoutParams.width = (int) Math.max(headerWidth, iMeasureListWidth);
            viewInflate.setLayoutParams(layoutParams);
        }
    }

    /**
     * Applies a header toggle. The list is hidden at once when it is turned off or the initial
     * list was empty. Then the listener is asked for fresh speakers, which replace the adapter
     * rows.
     */
    public static void onShowSpeakChanged(ListView listView, boolean z, OnShowSpeakListener onShowSpeakListener, SpeakerHeaderView speakerHeaderView, SelectListAdapter selectListAdapter, boolean z2) {
        listView.setVisibility((z2 && z) ? 0 : 8);
        if (onShowSpeakListener != null) {
            onShowSpeakListener.onShowSpeak(z2, new Consumer<SpeakerInfo>() {
                @Override
                public void accept(SpeakerInfo speakerInfo) {
                    List<String> list = Arrays.asList(speakerInfo.getAll());
                    List<String> list2 = Arrays.asList(speakerInfo.getSelected());
                    LogUtils.logInfo(PopupWindowUtils.TAG, "getAllSpeakInfo  accept " + CommonUtils.isEmpty(list));
                    boolean zIsNotEmpty = CommonUtils.isNotEmpty(list) && z2;
                    ListView listView2 = listView;
                    if (listView2 != null) {
                        listView2.setVisibility(zIsNotEmpty ? 0 : 8);
                    }
                    SpeakerHeaderView speakerHeaderView2 = speakerHeaderView;
                    if (speakerHeaderView2 != null) {
                        speakerHeaderView2.showDivider(zIsNotEmpty);
                    }
                    speakerInfo.setShowSpeaker(z2);
                    LogUtils.logInfo(PopupWindowUtils.TAG, "getAllSpeakInfo  strings = " + list.size());
                    ArrayList arrayList = new ArrayList();
                    for (String str : list) {
                        arrayList.add(new ItemSelectData(str, CommonUtils.isNotEmpty(list2) && list2.contains(str)));
                    }
                    selectListAdapter.setItems(arrayList);
                }
            });
        }
    }

    /**
     * Shows an icon menu and returns it, or returns null for an empty list or a null context. When
     * z is set, rect is the parent menu's screen bounds and is used to place this menu beside it.
     */
    @Nullable
    public static HnListPopupWindow showListIconPopupWindow(Context context, View view, final List<ItemIconData> list, final ItemClickListener<ItemIconData> itemClickListener, PopupWindow.OnDismissListener onDismissListener, boolean z, Rect rect) {
        if (CollectionUtils.isNullOrEmpty(list)) {
            LogUtils.logError(TAG, "showListPopupWindow error parameters");
            return null;
        }
        if (context == null) {
            LogUtils.logWarn(TAG, "showListSelectPopupWindow context is null");
            return null;
        }
        final HnListPopupWindow hnListPopupWindow = new HnListPopupWindow(context, HnListPopupWindow.ThemeStyle.Light);
        hnListPopupWindow.setAnchorView(view);
        IconListAdapter iconListAdapter = new IconListAdapter(context, list);
        if (itemClickListener != null) {
            iconListAdapter.itemClickListener = itemClickListener;
        }
        hnListPopupWindow.setAdapter(iconListAdapter);
        int iMeasureListWidth = measureListWidth(context, iconListAdapter, null);
        // measureListWidth clamps to the column minimum, so this only skips a non-positive result.
        if (iMeasureListWidth > 0) {
            hnListPopupWindow.setContentWidth(iMeasureListWidth);
        }
        hnListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view2, int i, long j) {
                ItemIconData itemIconData;
                List list2 = list;
                // Positions outside the list are ignored silently.
                if (list2 != null && i < list2.size() && i >= 0) {
                    itemIconData = (ItemIconData) list.get(i);
                } else {
                    itemIconData = null;
                }
                if (itemIconData == null) {
                    return;
                }
                view2.setSelected(true);
                // itemClickListener is used without a null check here, so callers must pass one.
                itemClickListener.onClick(view2, itemIconData);
                if (!CollectionUtils.isNullOrEmpty(itemIconData.childDataList)) {
                    View viewFindViewById = view2.findViewById(R.id.next_pupwindow_anchor);
                    if (viewFindViewById == null) {
                        viewFindViewById = view2;
                    }
                    // Screen bounds of the current list, used to place the child popup beside it
                    Rect rect2 = new Rect();
                    HnListPopupWindow hnListPopupWindow2 = hnListPopupWindow;
                    if (hnListPopupWindow2 != null && hnListPopupWindow2.getListView() != null) {
                        int[] iArr = new int[2];
                        hnListPopupWindow.getListView().getLocationOnScreen(iArr);
                        rect2.left = iArr[0];
                        rect2.top = iArr[1];
                        rect2.right = rect2.left + hnListPopupWindow.getListView().getWidth();
                        rect2.bottom = rect2.top + hnListPopupWindow.getListView().getHeight();
                    }
                    // Opens the nested menu from the row's anchor, or the row itself when there is
                    // none. Picking a child reports it through the same listener and closes this
                    // parent menu.
                    PopupWindowUtils.showListIconPopupWindow(view2.getContext(), viewFindViewById, itemIconData.childDataList, new ItemClickListener<ItemIconData>() {
                        @Override
                        public void onClick(View view3, ItemIconData itemIconData2) {
                            itemClickListener.onClick(view3, itemIconData2);
                            hnListPopupWindow.dismiss();
                        }
                    }, new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            LogUtils.logInfo(PopupWindowUtils.TAG, "showListIconPopupWindow popupWindow dismiss");
                        }
                    }, true, rect2);
                } else {
                    // A leaf row closes the menu after reporting the click.
                    hnListPopupWindow.dismiss();
                }
                LogUtils.logWarn(PopupWindowUtils.TAG, "showListSelectPopupWindow context is null");
            }
        });
        if (onDismissListener != null) {
            hnListPopupWindow.setOnDismissListener(onDismissListener);
        }
        int horizontalOffset = 0;
        // The offset is computed only when rect has a positive width and a width was measured.
        // Otherwise 0 is applied.
        if (z) {
            if (rect != null && iMeasureListWidth > 0) {
                int i = rect.right - rect.left;
                if (i > 0) {
                    int screenWidth = CommonUtils.getScreenWidth(context);
                    int iDip2px = CommonUtils.dip2px(context, 12.0d);
                    boolean zIsLeftScreenDirection = isLeftScreenDirection(Locale.getDefault().getLanguage());
                    if (zIsLeftScreenDirection) {
                        // Example: screen 1080, list 300, parent bounds 100 to 400, 12dp = 36px.
                        // Left to right: 680px free on the right is at least 100, so the offset is
                        // -72. Right to left: a left of 100 is at least 100, so the offset is
                        // -300.
                        horizontalOffset = (rect.left >= iMeasureListWidth / 3 || screenWidth - rect.right < iMeasureListWidth / 3) ? -iMeasureListWidth : i - iDip2px * 2;
                    } else if (screenWidth - rect.right >= iMeasureListWidth / 3 || rect.left < iMeasureListWidth / 3) {
                        horizontalOffset = -iDip2px * 2;
                    } else {
                        horizontalOffset = (-i) - iMeasureListWidth;
                    }
                }
            }
            hnListPopupWindow.setHorizontalOffset(horizontalOffset);
        }
        hnListPopupWindow.setModal(true);
        hnListPopupWindow.setPostShow(false);
        hnListPopupWindow.show();
        // The list view is styled after show and only if it exists: a transparent 1px divider.
        if (hnListPopupWindow.getListView() != null) {
            hnListPopupWindow.getListView().setDivider(new ColorDrawable(0));
            hnListPopupWindow.getListView().setDividerHeight(1);
        }
        return hnListPopupWindow;
    }

    /**
     * Returns the widest row's natural width, clamped to the column system's range. For example,
     * with min 200 and max 600, a widest row of 150 gives 200 and 700 gives 600. An empty adapter
     * yields the minimum.
     */
    @RequiresApi(api = 21)
    public static int measureListWidth(Context context, BaseAdapter baseAdapter, ViewGroup viewGroup) {
        HwColumnSystem hwColumnSystem = new HwColumnSystem(context);
        hwColumnSystem.setColumnType(10);
        int minColumnWidth = hwColumnSystem.getMinColumnWidth();
        int maxColumnWidth = hwColumnSystem.getMaxColumnWidth();
        // Both specs are UNSPECIFIED, so each row reports its natural width without a parent
        // constraint.
        int iMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int iMeasureSpec2 = View.MeasureSpec.makeMeasureSpec(0, 0);
        View view = null;
        int i = 0;
        for (int i2 = 0; i2 < baseAdapter.getCount(); i2++) {
            // The previous row is passed back as the convertView, so one view is reused to measure
            // every item.
            view = baseAdapter.getView(i2, view, null);
            view.measure(iMeasureSpec, iMeasureSpec2);
            int measuredWidth = view.getMeasuredWidth();
            if (measuredWidth >= i) {
                i = measuredWidth;
            }
        }
        return Math.max(minColumnWidth, Math.min(maxColumnWidth, i));
    }

    /**
     * Greys out rows whose PopListItemDataWrapper is disabled. Other rows keep the base adapter's
     * look.
     */
    public static class ListAdapter extends HnListPopAdapter {
        public List<? extends ItemData> items;

        public ListAdapter(Context context, HnListPopAdapter.HnDataAdapter hnDataAdapter, HnListPopupWindow.ThemeStyle themeStyle, List<? extends ItemData> list) {
            super(context, hnDataAdapter, themeStyle);
            this.items = list;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View view2 = super.getView(i, view, viewGroup);
            List<? extends ItemData> list = this.items;
            if (list != null && list.size() > i && (this.items.get(i) instanceof PopListItemDataWrapper)) {
                if (((PopListItemDataWrapper) this.items.get(i)).enabled) {
                    view2.setEnabled(true);
                    view2.setAlpha(1.0f);
                } else {
                    view2.setEnabled(false);
                    // A disabled row is dimmed to 38% opacity and cannot be clicked.
                    view2.setAlpha(0.38f);
                }
            }
            return view2;
        }
    }

    /**
     * ItemData that carries an enabled flag. The drawable argument is not passed to the parent,
     * which gets null.
     */
    public static class PopListItemDataWrapper extends ItemData {
        public boolean enabled;

        public PopListItemDataWrapper(int i, Drawable drawable, String str, boolean z) {
            super(i, null, str);
            this.enabled = z;
        }
    }

    /**
     * Row 0 is always the synthetic "all speakers" entry when there are any speakers. Rows 1..n
     * mirror the speakers. Listeners receive only rows 1..n.
     */
    public static class SelectListAdapter extends BaseAdapter {
        public int checkColor;
        public Context context;
        public boolean isRecording;
        public List<ItemSelectData> items;
        public SelectChangeListener<ItemSelectData> selectChangeListener;

        public SelectListAdapter(@NonNull Context context, List<ItemSelectData> list) {
            this.items = new ArrayList();
            this.context = context;
            // The list is copied so that inserting the header never changes the caller's list.
            this.items = list == null ? new ArrayList<>() : new ArrayList<>(list);
            // Index 0 holds the "all speakers" entry
            if (!CollectionUtils.isNullOrEmpty(list)) {
                this.items.add(0, new ItemSelectData(context.getString(R.string.all_speakers), list.stream().allMatch(ItemSelectData::isSelected)));
            }
            this.checkColor = CommonUtils.getColorResource(context, R.color.magic_accent);
        }

        /**
         * list must be non-null. Rebuilds the header from the new rows and redraws.
         */
        public void setItems(List<ItemSelectData> list) {
            this.items = new ArrayList(list);
            if (!CollectionUtils.isNullOrEmpty(list) && this.context != null) {
                this.items.add(0, new ItemSelectData(this.context.getString(R.string.all_speakers), list.stream().allMatch(ItemSelectData::isSelected)));
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int i) {
            return this.items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(this.context).inflate(R.layout.hvc_speakers_select_item_layout_v2, viewGroup, false);
            }
            ItemSelectData itemSelectData2 = this.items.get(i);
            HwTextView hwTextView = (HwTextView) view.findViewById(R.id.select_speakers_before_checkbox);
            HwCheckBox hwCheckBox = (HwCheckBox) view.findViewById(R.id.select_speaker_show);
            // The listener is cleared before setChecked, so a recycled view does not report the
            // binding as a user change.
            hwCheckBox.setOnCheckedChangeListener(null);
            CommonUtils.changeDefaultCheckBtnRes(hwCheckBox, this.checkColor);
            // The divider is INVISIBLE (4) on the last row, so its space is kept.
            view.findViewById(R.id.select_speaker_show_divider).setVisibility(i == getCount() - 1 ? 4 : 0);
            if (itemSelectData2 != null) {
                hwTextView.setText(itemSelectData2.name);
                hwCheckBox.setChecked(itemSelectData2.selected);
            }
            hwCheckBox.setEnabled(!this.isRecording);
            hwTextView.setAlpha(this.isRecording ? 0.38f : 1.0f);
            LogUtils.logInfo(PopupWindowUtils.TAG, "getview,isRecording:" + this.isRecording);
            // While recording, no listener is attached, which matches the disabled checkbox.
            if (!this.isRecording) {
                hwCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                        onItemChecked(i, itemSelectData2, compoundButton, z);
                    }
                });
            }
            return view;
        }

        /**
         * False when there are no speaker rows (only the header or nothing). Otherwise true only
         * when every row after index 0 is checked.
         */
        public final boolean allSpeakersSelected() {
            if (CollectionUtils.sizeOf(this.items) <= 1) {
                return false;
            }
            for (int i = 1; i < this.items.size(); i++) {
                if (!this.items.get(i).selected) {
                    return false;
                }
            }
            return true;
        }

        private void onItemChecked(int i, ItemSelectData itemSelectData, CompoundButton compoundButton, boolean z) {
            LogUtils.logInfo(PopupWindowUtils.TAG, "getview,checkchange, position:" + i + "," + z);
            if (itemSelectData == null) {
                return;
            }
            // Stops the repeated callbacks caused by notifyDataSetChanged rebinding rows to the
            // same value.
            if (itemSelectData.selected == z) {
                return;
            }
            itemSelectData.selected = z;
            // Toggling the header sets every row, including itself, to its value. Toggling a
            // speaker syncs the header to whether all speakers are now checked.
            if (i == 0) {
                this.items.forEach(item -> item.selected = itemSelectData.selected);
                notifyDataSetChanged();
            } else {
                boolean zAllSpeakersSelected = allSpeakersSelected();
                ItemSelectData itemSelectData2 = this.items.get(0);
                if (itemSelectData2.selected != zAllSpeakersSelected) {
                    itemSelectData2.selected = zAllSpeakersSelected;
                    notifyDataSetChanged();
                }
            }
            SelectChangeListener<ItemSelectData> selectChangeListener = this.selectChangeListener;
            if (selectChangeListener != null) {
                // The header at index 0 is excluded. A copy is passed so the listener cannot
                // change the adapter's rows.
                selectChangeListener.onSelectChanged(new ArrayList(this.items.subList(1, this.items.size())));
            }
        }
    }

    /**
     * Adapter for icon menus. It copies the given list, and its rows show the left icon, the text,
     * and the right icon or arrow.
     */
    public static class IconListAdapter extends BaseAdapter {
        public ItemClickListener<ItemIconData> itemClickListener;
        public List<ItemIconData> items;
        public Context mContext;

        public IconListAdapter(@NonNull Context context, List<ItemIconData> list) {
            this.items = new ArrayList();
            this.mContext = context;
            this.items = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int i) {
            return this.items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(this.mContext).inflate(R.layout.hvc_pop_list_item_icon_layout, viewGroup, false);
            }
            ItemIconData itemIconData = this.items.get(i);
            if (itemIconData == null) {
                return view;
            }
            if (view != null && view.getContext() != null) {
                Context context = view.getContext();
                int i2 = R.drawable.hvc_pupwindow_normal_item_bg;
                // Row 0 uses the top background even when it is also the last row.
                if (i == 0) {
                    i2 = R.drawable.hvc_pupwindow_top_item_bg;
                } else if (i == getCount() - 1) {
                    i2 = R.drawable.hvc_pupwindow_bottom_item_bg;
                }
                view.setBackground(ContextCompat.getDrawable(context, i2));
            }
            View viewFindViewById = view.findViewById(R.id.item_divider);
            HwImageView hwImageView = (HwImageView) view.findViewById(R.id.item_left_icon);
            HwTextView hwTextView = (HwTextView) view.findViewById(R.id.item_textview);
            HwImageView hwImageView2 = (HwImageView) view.findViewById(R.id.item_right_icon);
            // The last row's divider is INVISIBLE (4) so its space is kept. The getCount() == 1
            // case is already covered by the first check.
            viewFindViewById.setVisibility((i == getCount() - 1 || getCount() == 1) ? 4 : 0);
            if (itemIconData.leftIcon != null) {
                hwImageView.setVisibility(0);
                hwImageView.setImageDrawable(itemIconData.leftIcon);
                // A recycled row restores the divider margin it had before an icon-less binding.
                if (viewFindViewById.getTag() instanceof Integer) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewFindViewById.getLayoutParams();
                    layoutParams.setMarginStart((Integer) viewFindViewById.getTag());
                    viewFindViewById.setLayoutParams(layoutParams);
                }
            } else {
                // Without a left icon, the divider gets the menu start margin. The divider must
                // sit in a RelativeLayout for this cast.
                hwImageView.setVisibility(8);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewFindViewById.getLayoutParams();
                if (viewFindViewById.getTag() == null) {
                    viewFindViewById.setTag(layoutParams.getMarginStart());
                }
                layoutParams.setMarginStart((int) viewFindViewById.getContext().getResources().getDimension(R.dimen.menu_item_layout_margin_start));
                viewFindViewById.setLayoutParams(layoutParams);
            }
            hwTextView.setText(itemIconData.text);
            if (itemIconData.rightIcon != null || !CollectionUtils.isNullOrEmpty(itemIconData.childDataList)) {
                hwImageView2.setVisibility(0);
                if (itemIconData.rightIcon != null) {
                    hwImageView2.setImageDrawable(itemIconData.rightIcon);
                } else {
                    // Rows with children but no right icon show a default arrow.
                    hwImageView2.setImageResource(R.drawable.ic_arrow_right);
                }
            } else {
                hwImageView2.setVisibility(8);
            }
            return view;
        }
    }

    // True for right-to-left languages
    private static boolean isLeftScreenDirection(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // Language codes as returned by Locale.getLanguage(). Null or empty means left to right.
        if ("ar".equals(str) || "fa".equals(str)) {
            return true;
        }
        return "iw".equals(str) || "ur".equals(str) || "ug".equals(str);
    }
}
