/*
 * Builds and shows three kinds of popup anchored to a view: a plain text list that reports clicks
 * by position, a speaker checkbox selector with a leading all-speakers row and a header toggle,
 * and an icon menu that opens nested sub menus beside its parent. Each popup gets its rows from an
 * adapter defined here. measureListWidth sizes the selector and the icon menu by measuring every
 * row and clamping the widest to column bounds. The speaker selector refreshes its rows through a
 * Consumer handed to OnShowSpeakListener, which passes them to SelectListAdapter.setItems. In the
 * icon menu, clicks in a sub menu are forwarded up to the root listener, and the levels above are
 * dismissed.
 */
package com.hihonor.hivoice.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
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

public class PopupWindowUtils {
    private static final String TAG = "PopupWindowUtils";

    /**
     * A row of the icon menu. A non-empty childDataList turns the row into a sub menu opener, and
     * a row with no right icon of its own then shows an arrow. The with* setters return this, so
     * calls can be chained.
     */
    public static class ItemIconData {
        public List<ItemIconData> childDataList;
        public Drawable leftIcon;
        public Drawable rightIcon;
        public String id;
        public String text;

        public ItemIconData(String id, String text) {
            this.id = id;
            this.text = text;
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

    /**
     * Receives the clicked row view and its data object. In the icon menu, rows that open a sub
     * menu are reported too, before the sub menu appears.
     */
    public interface ItemClickListener<T> {
        void onClick(View view, T itemData);
    }

    /**
     * One checkbox row of the speaker selector. SelectListAdapter reads and writes selected
     * directly as boxes change.
     */
    public static class ItemSelectData {
        public String name;
        public boolean selected;

        public ItemSelectData(String name, boolean selected) {
            this.name = name;
            this.selected = selected;
        }

        public boolean isSelected() {
            return this.selected;
        }
    }

    /**
     * After each user change, gets a new list of the speaker rows, without the leading
     * all-speakers row.
     */
    public interface SelectChangeListener<T> {
        void onSelectChanged(List<T> list);
    }

    /**
     * Shows a text-only list and reports each click as the popup plus the row position, so the
     * consumer can look up the row and dismiss the popup itself. A null consumer or an empty list
     * is logged and nothing is shown.
     */
    public static void showListPopupWindow(Context context, View view, List<? extends ItemData> list, TwoParametersConsumer<HnListPopupWindow, Integer> twoParametersConsumer) {
        if (twoParametersConsumer == null || CollectionUtils.isNullOrEmpty(list)) {
            LogUtils.logError(TAG, "showListPopupWindow error parameters");
            return;
        }
        final HnListPopupWindow.ThemeStyle themeStyle = HnListPopupWindow.ThemeStyle.Light;
        final HnListPopupWindow hnListPopupWindow = new HnListPopupWindow(context, themeStyle);
        hnListPopupWindow.setAnchorView(view);
        // The data adapter reads rows from the caller's list on each call and does not keep a
        // copy.
        HnListPopAdapter.HnDataAdapter hnDataAdapter = new HnListPopAdapter.HnDataAdapter() {
            public HnListPopupWindow.ItemStyle getItemStyle() {
                return HnListPopupWindow.ItemStyle.NO_ICON;
            }

            public int getItemCount() {
                return list.size();
            }

            public ItemData getItemData(int position) {
                return list.get(position);
            }

            public HwImageView getImageView(int position, HwImageView hwImageView) {
                return hwImageView;
            }
        };
        hnListPopupWindow.setDataAdapter(hnDataAdapter);
        // Only the first element's type is checked. When it is a PopListItemDataWrapper the
        // greying ListAdapter is installed, and rows of any other type keep the look the parent
        // adapter gives them.
        if (list.get(0) instanceof PopListItemDataWrapper) {
            hnListPopupWindow.setAdapter(new ListAdapter(context, hnDataAdapter, themeStyle, list));
        }
        hnListPopupWindow.setModal(true);
        hnListPopupWindow.setPostShow(false);
        hnListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                if (twoParametersConsumer != null) {
                    twoParametersConsumer.accept(hnListPopupWindow, Integer.valueOf(position));
                }
            }
        });
        hnListPopupWindow.show();
    }

    /**
     * Shows the speaker selector below view. showSpeaker decides whether speakers are shown.
     * isRecording means recording is in progress: checkboxes are locked, and only then is the
     * listener asked for the current speakers. checkColor is the check and header accent color.
     */
    public static void showSelectListPopupWindow(Context context, View view, List<ItemSelectData> list, PopupWindow.OnDismissListener onDismissListener, SelectChangeListener<ItemSelectData> selectChangeListener, int checkColor, OnShowSpeakListener onShowSpeakListener, boolean showSpeaker, final boolean isRecording) {
        // A null or empty list is replaced by an empty one instead of ending the call, so the
        // popup still opens with just the header; hasSpeakers below is then false.
        if (CollectionUtils.isNullOrEmpty(list)) {
            LogUtils.logError(TAG, "showListPopupWindow error parameters");
            list = new ArrayList<>();
        }
        if (context == null) {
            LogUtils.logWarn(TAG, "showListSelectPopupWindow context is null");
            return;
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.hvc_speakers_select_item_layout_v2_content, (ViewGroup) null);
        HwPopupWindow hwPopupWindow = new HwPopupWindow(context);
        hwPopupWindow.setContentView(contentView);
        // With focusable and outside-touchable both set, a tap outside closes the popup, which
        // also runs the dismiss listener set below.
        hwPopupWindow.setFocusable(true);
        hwPopupWindow.setOutsideTouchable(true);
        hwPopupWindow.setAnimationStyle(R.style.popup_animation);
        final ListView listView = contentView.findViewById(R.id.speaker_list_view);
        // The adapter gets its own copy of the list with an all-speakers row in front. Its
        // recording flag, change listener and accent color are set on its public fields before the
        // list view gets it.
        final SelectListAdapter selectListAdapter = new SelectListAdapter(context, list);
        selectListAdapter.isRecording = isRecording;
        selectListAdapter.selectChangeListener = selectChangeListener;
        selectListAdapter.checkColor = checkColor;
        listView.setAdapter(selectListAdapter);
        final SpeakerHeaderView speakerHeaderView = contentView.findViewById(R.id.speaker_header_view);
        speakerHeaderView.showSpeaker(showSpeaker);
        // list cannot be null here after the replacement above, so this only tests whether it has
        // entries.
        boolean hasSpeakers = list != null && !list.isEmpty();
        speakerHeaderView.showDivider(showSpeaker && hasSpeakers);
        speakerHeaderView.updateStyle(checkColor);
        // The list is VISIBLE only when speakers are shown and there is at least one entry,
        // otherwise GONE.
        listView.setVisibility((showSpeaker && hasSpeakers) ? View.VISIBLE : View.GONE);
        if (onShowSpeakListener != null && isRecording) {
            // The callback rebuilds the rows from the reported speakers. A name is marked selected
            // only if it is in the selected array, and setItems puts the all-speakers row in
            // front. Visibility and divider then follow the reported list rather than the initial
            // one.
            onShowSpeakListener.onShowSpeak(showSpeaker, new Consumer<SpeakerInfo>() {
                @Override
                public void accept(SpeakerInfo speakerInfo) {
                    List<String> allSpeakers = Arrays.asList(speakerInfo.getAll());
                    List<String> selectedSpeakers = Arrays.asList(speakerInfo.getSelected());
                    LogUtils.logInfo(PopupWindowUtils.TAG, "getAllSpeakInfo  accept " + CommonUtils.isEmpty(allSpeakers));
                    boolean showList = CommonUtils.isNotEmpty(allSpeakers) && showSpeaker;
                    if (listView != null) {
                        listView.setVisibility(showList ? View.VISIBLE : View.GONE);
                    }
                    if (speakerHeaderView != null) {
                        speakerHeaderView.showDivider(showList);
                    }
                    speakerInfo.setShowSpeaker(showSpeaker);
                    LogUtils.logInfo(PopupWindowUtils.TAG, "getAllSpeakInfo  strings = " + allSpeakers.size());
                    ArrayList rows = new ArrayList();
                    for (String name : allSpeakers) {
                        rows.add(new ItemSelectData(name, CommonUtils.isNotEmpty(selectedSpeakers) && selectedSpeakers.contains(name)));
                    }
                    selectListAdapter.setItems(rows);
                }
            });
        }
        // When the header toggle changes, the same refresh runs with the new value. hasSpeakers
        // keeps whether the initial list had entries.
        speakerHeaderView.setOnShowSpeakListener(isShow -> onShowSpeakChanged(listView, hasSpeakers, onShowSpeakListener, speakerHeaderView, selectListAdapter, isShow));
        if (onDismissListener != null) {
            hwPopupWindow.setOnDismissListener(onDismissListener);
        }
        // The background padding is read so the drop-down can be moved up by its top inset, which
        // puts the visible content at the anchor's bottom edge. With no background the offset is
        // zero.
        Drawable background = hwPopupWindow.getBackground();
        Rect rect = new Rect();
        if (background != null) {
            background.getPadding(rect);
        }
        hwPopupWindow.showAsDropDown(view, 0, -rect.top);
        // The width is applied after showing, as the wider of the header and the widest measured
        // row. Rows are measured from the adapter as it is now, before any speaker callback
        // replaces them.
        int listWidth = measureListWidth(context, selectListAdapter, null);
        float headerWidth = speakerHeaderView.getHeaderWidth();
        if (listWidth > 0 && hwPopupWindow.getContentView().getLayoutParams() != null) {
            ViewGroup.LayoutParams layoutParams = hwPopupWindow.getContentView().getLayoutParams();
            layoutParams.width = (int) Math.max(headerWidth, listWidth);
            contentView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Handles the header toggle. It first sets list visibility from the toggle and the initial
     * hasSpeakers, then asks the listener for speakers. If the callback runs, its result overrides
     * that visibility and replaces the rows. Unlike the first opening, this step runs whether or
     * not recording is in progress.
     */
    public static void onShowSpeakChanged(ListView listView, boolean hasSpeakers, OnShowSpeakListener onShowSpeakListener, SpeakerHeaderView speakerHeaderView, SelectListAdapter selectListAdapter, boolean isShow) {
        listView.setVisibility((isShow && hasSpeakers) ? View.VISIBLE : View.GONE);
        if (onShowSpeakListener != null) {
            onShowSpeakListener.onShowSpeak(isShow, new Consumer<SpeakerInfo>() {
                @Override
                public void accept(SpeakerInfo speakerInfo) {
                    List<String> allSpeakers = Arrays.asList(speakerInfo.getAll());
                    List<String> selectedSpeakers = Arrays.asList(speakerInfo.getSelected());
                    LogUtils.logInfo(PopupWindowUtils.TAG, "getAllSpeakInfo  accept " + CommonUtils.isEmpty(allSpeakers));
                    // Example: isShow true with speakers A and B, B selected, gives the rows [All
                    // unchecked, A unchecked, B checked]. The list is visible, since the speaker
                    // array is not empty.
                    boolean showList = CommonUtils.isNotEmpty(allSpeakers) && isShow;
                    if (listView != null) {
                        listView.setVisibility(showList ? View.VISIBLE : View.GONE);
                    }
                    if (speakerHeaderView != null) {
                        speakerHeaderView.showDivider(showList);
                    }
                    speakerInfo.setShowSpeaker(isShow);
                    LogUtils.logInfo(PopupWindowUtils.TAG, "getAllSpeakInfo  strings = " + allSpeakers.size());
                    ArrayList rows = new ArrayList();
                    for (String name : allSpeakers) {
                        rows.add(new ItemSelectData(name, CommonUtils.isNotEmpty(selectedSpeakers) && selectedSpeakers.contains(name)));
                    }
                    selectListAdapter.setItems(rows);
                }
            });
        }
    }

    /**
     * Shows an icon menu and returns it, or returns null for an empty list or a null context. When
     * isSubMenu is set, rect is the parent menu's screen bounds and is used to place this menu
     * beside it.
     */
    @Nullable
    public static HnListPopupWindow showListIconPopupWindow(Context context, View view, final List<ItemIconData> list, final ItemClickListener<ItemIconData> itemClickListener, PopupWindow.OnDismissListener onDismissListener, boolean isSubMenu, Rect rect) {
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
        // The adapter works on a copy. The click handler below indexes the caller's list with the
        // same position, so the two line up only while the caller leaves its list unchanged.
        IconListAdapter iconListAdapter = new IconListAdapter(context, list);
        if (itemClickListener != null) {
            iconListAdapter.itemClickListener = itemClickListener;
        }
        hnListPopupWindow.setAdapter(iconListAdapter);
        // Measured before show so the menu opens at its content width. A zero result leaves the
        // popup's default width.
        int listWidth = measureListWidth(context, iconListAdapter, null);
        if (listWidth > 0) {
            hnListPopupWindow.setContentWidth(listWidth);
        }
        hnListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                ItemIconData itemIconData;
                // A click at a position outside the list is ignored.
                if (list != null && position < list.size() && position >= 0) {
                    itemIconData = list.get(position);
                } else {
                    itemIconData = null;
                }
                if (itemIconData == null) {
                    return;
                }
                itemView.setSelected(true);
                // The listener is told about every row, including rows that only open a sub menu.
                itemClickListener.onClick(itemView, itemIconData);
                // A row with children opens a sub menu and keeps this popup open. A leaf row
                // dismisses this popup.
                if (!CollectionUtils.isNullOrEmpty(itemIconData.childDataList)) {
                    View anchor = itemView.findViewById(R.id.next_pupwindow_anchor);
                    if (anchor == null) {
                        anchor = itemView;
                    }
                    // Screen bounds of the current list, used to place the child popup beside it
                    Rect listBounds = new Rect();
                    if (hnListPopupWindow != null && hnListPopupWindow.getListView() != null) {
                        int[] location = new int[2];
                        hnListPopupWindow.getListView().getLocationOnScreen(location);
                        listBounds.left = location[0];
                        listBounds.top = location[1];
                        listBounds.right = listBounds.left + hnListPopupWindow.getListView().getWidth();
                        listBounds.bottom = listBounds.top + hnListPopupWindow.getListView().getHeight();
                    }
                    // Recursive call with isSubMenu set. The child's listener forwards to this
                    // menu's listener and then dismisses this menu. A leaf pick at any depth
                    // therefore reaches the root listener and closes every level above it, and the
                    // child closes itself through its own leaf branch.
                    PopupWindowUtils.showListIconPopupWindow(itemView.getContext(), anchor, itemIconData.childDataList, new ItemClickListener<ItemIconData>() {
                        @Override
                        public void onClick(View view, ItemIconData itemData) {
                            itemClickListener.onClick(view, itemData);
                            hnListPopupWindow.dismiss();
                        }
                    }, new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            LogUtils.logInfo(PopupWindowUtils.TAG, "showListIconPopupWindow popupWindow dismiss");
                        }
                    }, true, listBounds);
                } else {
                    hnListPopupWindow.dismiss();
                }
                LogUtils.logWarn(PopupWindowUtils.TAG, "showListSelectPopupWindow context is null");
            }
        });
        if (onDismissListener != null) {
            hnListPopupWindow.setOnDismissListener(onDismissListener);
        }
        // The offset stays 0 for top-level menus. It also stays 0 for sub menus that lack parent
        // bounds, a measured width or a positive parent width.
        int horizontalOffset = 0;
        if (isSubMenu) {
            if (rect != null && listWidth > 0) {
                int parentWidth = rect.right - rect.left;
                if (parentWidth > 0) {
                    int screenWidth = CommonUtils.getScreenWidth(context);
                    int marginPx = CommonUtils.dip2px(context, 12.0d);
                    boolean isRtl = isLeftScreenDirection(Locale.getDefault().getLanguage());
                    if (isRtl) {
                        // Right-to-left: if at least a third of the menu width is free left of the
                        // parent, or less than a third is free to its right, the offset is
                        // -listWidth. Otherwise it is parentWidth - 2*margin.
                        horizontalOffset = (rect.left >= listWidth / 3 || screenWidth - rect.right < listWidth / 3) ? -listWidth : parentWidth - marginPx * 2;
                    } else if (screenWidth - rect.right >= listWidth / 3 || rect.left < listWidth / 3) {
                        horizontalOffset = -marginPx * 2;
                    } else {
                        horizontalOffset = (-parentWidth) - listWidth;
                    }
                }
            }
            hnListPopupWindow.setHorizontalOffset(horizontalOffset);
        }
        hnListPopupWindow.setModal(true);
        hnListPopupWindow.setPostShow(false);
        hnListPopupWindow.show();
        // Divider styling needs the list view, which is read after show() and is skipped when
        // null.
        if (hnListPopupWindow.getListView() != null) {
            hnListPopupWindow.getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
            hnListPopupWindow.getListView().setDividerHeight(1);
        }
        return hnListPopupWindow;
    }

    /**
     * Measures every adapter row with unconstrained specs and clamps the widest one between the
     * column system's min and max widths. Example: min 400, max 800 and rows of 300 and 650 give
     * 650; rows all under 400 give 400; no rows give the minimum. The last view is passed back as
     * the convert view so the adapter can reuse it.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static int measureListWidth(Context context, BaseAdapter baseAdapter, ViewGroup viewGroup) {
        HwColumnSystem hwColumnSystem = new HwColumnSystem(context);
        hwColumnSystem.setColumnType(10);
        int minColumnWidth = hwColumnSystem.getMinColumnWidth();
        int maxColumnWidth = hwColumnSystem.getMaxColumnWidth();
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        View view = null;
        int maxWidth = 0;
        for (int i = 0; i < baseAdapter.getCount(); i++) {
            view = baseAdapter.getView(i, view, null);
            view.measure(widthMeasureSpec, heightMeasureSpec);
            int measuredWidth = view.getMeasuredWidth();
            if (measuredWidth >= maxWidth) {
                maxWidth = measuredWidth;
            }
        }
        return Math.max(minColumnWidth, Math.min(maxColumnWidth, maxWidth));
    }

    /**
     * Greys out rows whose item is a disabled PopListItemDataWrapper: the row is disabled and
     * drawn at 0.38 alpha. Enabled wrapper rows are set back to enabled and full opacity, which
     * resets recycled views. Rows of other types keep what the parent adapter produced.
     */
    public static class ListAdapter extends HnListPopAdapter {
        public List<? extends ItemData> items;

        public ListAdapter(Context context, HnListPopAdapter.HnDataAdapter hnDataAdapter, HnListPopupWindow.ThemeStyle themeStyle, List<? extends ItemData> list) {
            super(context, hnDataAdapter, themeStyle);
            this.items = list;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View itemView = super.getView(position, view, viewGroup);
            // The size check keeps a position past the end of items from throwing.
            if (this.items != null && this.items.size() > position && (this.items.get(position) instanceof PopListItemDataWrapper)) {
                if (((PopListItemDataWrapper) this.items.get(position)).enabled) {
                    itemView.setEnabled(true);
                    itemView.setAlpha(1.0f);
                } else {
                    itemView.setEnabled(false);
                    itemView.setAlpha(0.38f);
                }
            }
            return itemView;
        }
    }

    /**
     * ItemData that carries an enabled flag. The image argument is not passed to the parent,
     * which gets null.
     */
    public static class PopListItemDataWrapper extends ItemData {
        public boolean enabled;

        public PopListItemDataWrapper(int id, Drawable image, String title, boolean enabled) {
            super(id, null, title);
            this.enabled = enabled;
        }
    }

    /**
     * Adapter for the speaker checkboxes. Whenever any speakers exist, items[0] is the extra
     * all-speakers row and the real speakers follow it. Toggling row 0 sets every row, and
     * toggling a speaker recomputes row 0. Each change reports the speakers alone.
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
            this.items = list == null ? new ArrayList<>() : new ArrayList<>(list);
            // Index 0 holds the "all speakers" entry
            if (!CollectionUtils.isNullOrEmpty(list)) {
                // Row 0 starts checked only when every speaker passed in is selected.
                this.items.add(0, new ItemSelectData(context.getString(R.string.all_speakers), list.stream().allMatch(ItemSelectData::isSelected)));
            }
            // A default accent color, which showSelectListPopupWindow overwrites with the caller's
            // color.
            this.checkColor = CommonUtils.getColorResource(context, R.color.magic_accent);
        }

        /**
         * Replaces the rows with a copy of list plus the all-speakers row. An empty list leaves no
         * rows, and without a context no all-speakers row is added.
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
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(this.context).inflate(R.layout.hvc_speakers_select_item_layout_v2, viewGroup, false);
            }
            ItemSelectData item = this.items.get(position);
            HwTextView hwTextView = view.findViewById(R.id.select_speakers_before_checkbox);
            HwCheckBox hwCheckBox = view.findViewById(R.id.select_speaker_show);
            // The listener is cleared before setChecked, so binding a recycled view does not run
            // the previous row's listener and report a change.
            hwCheckBox.setOnCheckedChangeListener(null);
            CommonUtils.changeDefaultCheckBtnRes(hwCheckBox, this.checkColor);
            // The divider is INVISIBLE on the last row, so its space is kept.
            view.findViewById(R.id.select_speaker_show_divider).setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            if (item != null) {
                hwTextView.setText(item.name);
                hwCheckBox.setChecked(item.selected);
            }
            // While recording, boxes are disabled, text is dimmed to 0.38 alpha and no listener is
            // attached, so the user cannot change the selection.
            hwCheckBox.setEnabled(!this.isRecording);
            hwTextView.setAlpha(this.isRecording ? 0.38f : 1.0f);
            LogUtils.logInfo(PopupWindowUtils.TAG, "getview,isRecording:" + this.isRecording);
            if (!this.isRecording) {
                hwCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        onItemChecked(position, item, buttonView, isChecked);
                    }
                });
            }
            return view;
        }

        /**
         * True only when at least one speaker exists and every row after row 0 is selected.
         * Example: [All, A on, B off] gives false, and an empty list or one with row 0 only also
         * gives false.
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

        private void onItemChecked(int position, ItemSelectData itemSelectData, CompoundButton buttonView, boolean isChecked) {
            LogUtils.logInfo(PopupWindowUtils.TAG, "getview,checkchange, position:" + position + "," + isChecked);
            if (itemSelectData == null) {
                return;
            }
            // A report of the state the row already has changes nothing and is not forwarded.
            if (itemSelectData.selected == isChecked) {
                return;
            }
            itemSelectData.selected = isChecked;
            // Row 0 copies its new state to every row. A speaker change sets row 0 to
            // allSpeakersSelected() and redraws only when row 0 flips. Example: checking the last
            // unchecked speaker turns row 0 on.
            if (position == 0) {
                this.items.forEach(item -> item.selected = itemSelectData.selected);
                notifyDataSetChanged();
            } else {
                boolean allSelected = allSpeakersSelected();
                ItemSelectData header = this.items.get(0);
                if (header.selected != allSelected) {
                    header.selected = allSelected;
                    notifyDataSetChanged();
                }
            }
            SelectChangeListener<ItemSelectData> selectChangeListener = this.selectChangeListener;
            if (selectChangeListener != null) {
                // The listener receives a new list without row 0. It holds the adapter's own row
                // objects, so later toggles change them.
                selectChangeListener.onSelectChanged(new ArrayList(this.items.subList(1, this.items.size())));
            }
        }
    }

    /**
     * Adapter for icon menu rows. It copies the list and picks top, bottom or normal backgrounds
     * by position. It shows the left and right icons when set, and an arrow for a row with
     * children and no right icon.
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
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(this.mContext).inflate(R.layout.hvc_pop_list_item_icon_layout, viewGroup, false);
            }
            ItemIconData itemIconData = this.items.get(position);
            if (itemIconData == null) {
                return view;
            }
            if (view != null && view.getContext() != null) {
                Context context = view.getContext();
                int backgroundRes = R.drawable.hvc_pupwindow_normal_item_bg;
                // A single row is both first and last and gets the top background, because
                // position 0 is checked first.
                if (position == 0) {
                    backgroundRes = R.drawable.hvc_pupwindow_top_item_bg;
                } else if (position == getCount() - 1) {
                    backgroundRes = R.drawable.hvc_pupwindow_bottom_item_bg;
                }
                view.setBackground(ContextCompat.getDrawable(context, backgroundRes));
            }
            View divider = view.findViewById(R.id.item_divider);
            HwImageView leftIconView = view.findViewById(R.id.item_left_icon);
            HwTextView hwTextView = view.findViewById(R.id.item_textview);
            HwImageView rightIconView = view.findViewById(R.id.item_right_icon);
            // The last row's divider is INVISIBLE so its space is kept. The getCount() == 1
            // case is already covered by the first check.
            divider.setVisibility((position == getCount() - 1 || getCount() == 1) ? View.INVISIBLE : View.VISIBLE);
            if (itemIconData.leftIcon != null) {
                leftIconView.setVisibility(View.VISIBLE);
                leftIconView.setImageDrawable(itemIconData.leftIcon);
                // A recycled row restores the divider margin it had before an icon-less binding.
                if (divider.getTag() instanceof Integer) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) divider.getLayoutParams();
                    layoutParams.setMarginStart((Integer) divider.getTag());
                    divider.setLayoutParams(layoutParams);
                }
            } else {
                leftIconView.setVisibility(View.GONE);
                // The first time a row is bound without a left icon, the divider's current start
                // margin is saved in its tag. The margin is then replaced by
                // menu_item_layout_margin_start.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) divider.getLayoutParams();
                if (divider.getTag() == null) {
                    divider.setTag(layoutParams.getMarginStart());
                }
                layoutParams.setMarginStart((int) divider.getContext().getResources().getDimension(R.dimen.menu_item_layout_margin_start));
                divider.setLayoutParams(layoutParams);
            }
            hwTextView.setText(itemIconData.text);
            // On the right side an explicit right icon comes first. A row with children and no
            // right icon gets the arrow, and any other row hides the view.
            if (itemIconData.rightIcon != null || !CollectionUtils.isNullOrEmpty(itemIconData.childDataList)) {
                rightIconView.setVisibility(View.VISIBLE);
                if (itemIconData.rightIcon != null) {
                    rightIconView.setImageDrawable(itemIconData.rightIcon);
                } else {
                    rightIconView.setImageResource(R.drawable.ic_arrow_right);
                }
            } else {
                rightIconView.setVisibility(View.GONE);
            }
            return view;
        }
    }

    // True for right-to-left languages
    private static boolean isLeftScreenDirection(String language) {
        // A null or empty language counts as left-to-right. Only the five codes checked here
        // return true.
        if (TextUtils.isEmpty(language)) {
            return false;
        }
        if ("ar".equals(language) || "fa".equals(language)) {
            return true;
        }
        return "iw".equals(language) || "ur".equals(language) || "ug".equals(language);
    }
}
