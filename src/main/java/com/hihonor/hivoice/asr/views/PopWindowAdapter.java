/*
 * Adapter for a language-selection list of AsrItem rows. It is built from a copied item list and
 * from the language in AsrStatus, which is parsed into the checked id. Each row view is built once
 * per item id and kept in mViews; getView returns that cached view from then on. The public update
 * methods edit those cached views in place to move the check icon, background and subtitle.
 * mCheckedItem tracks the selection: doUpdateCheckBgStatus and changeCheckItem change it, while
 * updateSelected only reads it.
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
import com.hihonor.hivoice.asr.entity.AsrItem;
import com.hihonor.hivoice.asr.entity.AsrStatus;
import com.hihonor.hivoice.asr.utils.AsrNetWorkUtils;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.utils.NumberUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public class PopWindowAdapter extends BaseAdapter {

    private final List<AsrItem> dataList = new ArrayList<>();

    /**
     * Cache keyed by AsrItem.mId, not by position, so items sharing an id share one view. Nothing
     * here clears it, so later changes to flags show up only through the update methods.
     */
    private final Map<Integer, View> mViews = new HashMap<>();

    private final Context mContext;

    /**
     * Read only when a row is built; changing it after rows are cached does not restyle those
     * rows.
     */
    private boolean isOfflineAsr;

    /**
     * Stays 0 when the status or its language is absent.
     */
    private int mCheckedId;

    private AsrItem mCheckedItem;

    private boolean mIsShowChild;

    private PopWindowStyle mPopWindowStyle;

    /**
     * When set, its result replaces the default enablement rule for every row built afterwards.
     */
    private Function<AsrItem, Boolean> mItemEnableProvider;

    private OnItemClickListener onItemClickListener;

    public PopWindowAdapter(Context context, boolean showChild, ArrayList<AsrItem> items, AsrStatus asrStatus,
            PopWindowStyle popWindowStyle) {
        mContext = context;
        mIsShowChild = showChild;
        mPopWindowStyle = popWindowStyle;
        // The items are copied, so later changes to the caller's list do not reach the adapter.
        if (items != null && !items.isEmpty()) {
            this.dataList.addAll(items);
        }
        if (asrStatus != null && !TextUtils.isEmpty(asrStatus.getLanguage())) {
            String language = asrStatus.getLanguage();
            mCheckedId = NumberUtils.parseInt(language);
        }
        // Must run after dataList is filled, because getCheckedItem searches it and may fall back
        // to its first entry.
        mCheckedItem = getCheckedItem(mCheckedId);
    }

    private View getDividerView(ViewGroup viewGroup) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.asr_translate_item_diver_bar, viewGroup, false);
        view.setSelected(false);
        view.setEnabled(false);
        return view;
    }

    private AsrItem getItemData(int position) {
        return dataList.get(position);
    }

    private View getFromCache(int id) {
        return mViews.get(id);
    }

    private void addToCache(int id, View view) {
        mViews.put(id, view);
    }

    private View getAsrHeadView(ViewGroup viewGroup, AsrItem item, int position) {
        View headView;
        // A row with children is drawn as a selectable item only in overseas mode; otherwise it
        // becomes a disabled section header.
        if (AsrItem.isHasChild(item.mId) && AsrItem.isOverSea()) {
            // The divider is shown on every row except the last. With 5 rows, position 4 gets
            // none.
            headView = getItemView(item, viewGroup, position < getCount() - 1);
        } else {
            headView = getHeaderView(item, viewGroup);
        }
        return headView;
    }

    @NonNull
    private View getHeaderView(AsrItem item, ViewGroup viewGroup) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.asr_translate_header_layout, viewGroup, false);
        if (view.findViewById(R.id.header_subtitle) != null) {
            TextView headerTitle = view.findViewById(R.id.header_subtitle);
            headerTitle.setText(item.mTitle);
            headerTitle.setTextColor(mContext.getResources().getColor(R.color.magic_color_text_secondary, null));
        }
        // Headers are marked not selected, not clickable and not enabled, so the list treats them
        // as plain labels.
        view.setSelected(false);
        view.setClickable(false);
        view.setEnabled(false);
        return view;
    }

    public void setItemEnableProvider(Function<AsrItem, Boolean> provider) {
        mItemEnableProvider = provider;
    }

    @NonNull
    private View getItemView(AsrItem item, ViewGroup viewGroup, boolean showDivider) {
        boolean showDiv = showDivider;

        View view = LayoutInflater.from(mContext).inflate(R.layout.record_setting_item_icon_layout, viewGroup, false);

        // 单独显示下分割线，以适配语种中类别与子语种间的分割线的显示
        View dividerView = view.findViewById(R.id.item_divider);
        dividerView.setVisibility(showDiv ? View.VISIBLE : View.INVISIBLE);
        HwTextView itemTextView = view.findViewById(R.id.item_textview);
        HwTextView itemDesTextView = view.findViewById(R.id.item_des);
        itemTextView.setText(item.mTitle);
        // A row is enabled if it passes isEnabled or children are being shown. A provider, if set,
        // overrides both.
        boolean enable = false;
        if (isEnabled(item) || mIsShowChild) {
            enable = true;
        }
        if (mItemEnableProvider != null) {
            enable = mItemEnableProvider.apply(item);
        }
        itemTextView.setEnabled(enable);
        HwImageView imageView = view.findViewById(R.id.item_icon);
        // The icon starts as the check mark for the checked row. Rows with children force it
        // visible below, showing an arrow instead.
        imageView.setVisibility(item.mId == mCheckedItem.mId ? View.VISIBLE : View.INVISIBLE);
        itemDesTextView.setVisibility(isOfflineAsr || !AsrItem.isHasChild(item.mId) ? View.GONE : View.VISIBLE);
        // In online mode, rows with children show a mirrored arrow tinted tertiary, plus a
        // description line. Other rows keep the confirm icon, tinted with the style's theme
        // colour, or magic_accent when there is no style.
        if (!isOfflineAsr && AsrItem.isHasChild(item.mId)) {
            Drawable drawable = AppCompatResources.getDrawable(mContext, R.drawable.icsvg_public_next12);
            if (drawable != null) {
                drawable.setAutoMirrored(true);
            }
            updateImageViewDrawable(imageView, drawable, mContext.getColor(R.color.magic_primary_tertiary_content_alpha));
            imageView.setVisibility(View.VISIBLE);
        } else {
            Drawable drawable = AppCompatResources.getDrawable(mContext, R.drawable.icsvg_public_confirm_filled);
            updateImageViewDrawable(imageView, drawable, mPopWindowStyle != null ? mPopWindowStyle.getThemeColor() :
                    CommonUtils.getColorResource(mContext, R.color.magic_accent));
        }
        // For the checked parent row, the description shows the title of the child chosen by
        // mCheckedId.
        AsrItem childItem = AsrItem.getShowChild(mCheckedId, item.mId);
        if (mCheckedItem.mId == item.mId && childItem != null) {
            itemDesTextView.setText(childItem.mTitle);
        }
        if (item.mId == AsrItem.CHINESE_ID && mCheckedItem.mId == item.mId) {
            view.setBackgroundColor(mPopWindowStyle != null ? mPopWindowStyle.getDisableColor() :
            CommonUtils.getColorResource(mContext, R.color.magic_control_normal_2));
        }
        setItemDesContent(itemDesTextView, item);
        setAsrSelectedBackground(item, view);
        // Disabled rows get no click listener, and setItemClickListener also requires
        // mIsShowChild.
        if (enable) {
            setItemClickListener(view, item);
        }
        return view;
    }

    private void setItemClickListener(View view, AsrItem data) {
        if (view != null && data != null && mIsShowChild) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so it may be set after the rows are
                    // built.
                    if (onItemClickListener != null) {
                        onItemClickListener.onClickItem(data, view);
                    }
                }
            });
        }
    }

    private void setAsrSelectedBackground(AsrItem item, View view) {
        // Only a checked row that has children gets the highlighted background; every other row
        // gets the plain card background.
        if (mCheckedItem.mId == item.mId && AsrItem.isHasChild(item.mId)) {
            view.setBackgroundColor(mPopWindowStyle != null ? mPopWindowStyle.getDisableColor() :
                    CommonUtils.getColorResource(mContext, R.color.magic_control_normal_2));
        } else {
            view.setBackgroundColor(CommonUtils.getColorResource(mContext, R.color.magic_listcard_bg));
        }
    }

    private void setItemDesContent(HwTextView desTextView, AsrItem item) {
        AsrItem childItem = AsrItem.getShowChild(mCheckedId, item.mId);
        if (mCheckedItem.mId == item.mId && childItem != null) {
            desTextView.setText(childItem.mTitle);
        }
    }

    /**
     * An exact id match in dataList wins. Otherwise the first item is used when children are
     * shown. When not overseas, the fallback is the Chinese child item for a Chinese-child id,
     * else a close-ASR item. When overseas, it is the parent's child item for a child id, else a
     * close-ASR item.
     */
    private AsrItem getCheckedItem(int id) {
        AsrItem item = null;
        int parentId = AsrItem.getParentIdFroChild(id);
        boolean checkedChildLanguage = AsrItem.isChildItem(id);
        boolean isInTW = AsrItem.isChineseChild(id);

        if (isInTW) {
            item = AsrItem.getChildItem(AsrItem.CHINESE_ID);
        } else {
            item = new AsrItem(AsrItem.CLOSE_ASR_ID, R.string.close_asr);
        }
        AsrItem selectItem;
        if (checkedChildLanguage) {
            selectItem = AsrItem.getChildItem(parentId);
        } else {
            selectItem = new AsrItem(AsrItem.CLOSE_ASR_ID, R.string.close_asr);
        }

        Optional<AsrItem> checkedItem = dataList.stream().filter(it -> it.mId == id).findAny();
        AsrItem defaultItem = null;
        if (mIsShowChild) {
            defaultItem = dataList.get(0);
        } else if (!AsrItem.isOverSea()) {
            defaultItem = item;
        } else {
            defaultItem = selectItem;
        }
        return checkedItem.orElse(defaultItem);
    }

    @Override
    public AsrItem getItem(int position) {
        return getItemData(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the item data, which also keys the view cache.
        return getItemData(position).mId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AsrItem item = getItemData(position);
        // convertView is ignored. The cached view for this id is returned, so edits made through
        // mViews stay visible.
        View view = getFromCache(item.mId);
        if (view != null) {
            return view;
        }

        switch (item.mId) {
            case 0:
                view = getAsrHeadView(parent, item, position);
                break;
            case 3:
                // This id draws its divider whenever AsrItem.isShow() or overseas mode is true,
                // regardless of its position.
                view = getItemView(item, parent, AsrItem.isShow() || AsrItem.isOverSea());
                break;
            case 1000:
                // Adapt divider bar of language
                view = getDividerView(parent);
                break;
            case 100:
                view = getAsrHeadView(parent, item, position);
                break;
            default:
                view = getItemView(item, parent, position < getCount() - 1);
                break;
        }
        // Every built view is cached, including headers and dividers.
        addToCache(item.mId, view);
        return view;
    }

    /**
     * 返回数据总个数
     *
     * @return int
     */
    @Override
    public int getCount() {
        return dataList.size();
    }

    /**
     * Shows the icon on the row with the given id. It sets the previously checked row's icon
     * visible only if that row has children. mCheckedItem is not changed here, so if
     * doUpdateCheckBgStatus has already moved the selection, the second call targets the new row
     * itself.
     */
    public void updateSelected(int id) {
        doUpdateCheckStatus(mViews.get(id), true);
        doUpdateCheckStatus(mViews.get(mCheckedItem.mId), AsrItem.isHasChild(mCheckedItem.mId));
    }

    /**
     * Acts only when isSelectOffline is true. The selection becomes the mandarin item for a
     * Chinese child, and the close item otherwise; cached views are not redrawn.
     */
    public void changeCheckItem(boolean isSelectOffline, boolean isChineseChild, AsrItem mandarinItem, AsrItem closeItem) {
        AsrItem item;
        if (isSelectOffline) {
            if (!isChineseChild) {
                item = closeItem;
            } else {
                item = mandarinItem;
            }
            mCheckedItem = item;
        }
    }

    /**
     * Rows that have not been built yet have no cached view and are skipped.
     */
    private void doUpdateCheckStatus(View view, boolean isSelected) {
        if (view == null) {
            return;
        }
        View checkView = view.findViewById(R.id.item_icon);
        if (checkView != null) {
            checkView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 删除/新增选中背景操作
     *
     * @param item item
     */
    public void doUpdateCheckBgStatus(AsrItem item) {
        // The old checked id is read here, before mCheckedItem is replaced at the end.
        View defaultViewBg = mViews.get(mCheckedItem.mId);
        if (defaultViewBg != null) {
            defaultViewBg.setBackgroundResource(R.color.magic_listcard_bg);
        }
        View selectViewBg = mViews.get(item.mId);
        if (selectViewBg != null) {
            selectViewBg.setBackgroundColor(mPopWindowStyle != null ? mPopWindowStyle.getDisableColor()
                : CommonUtils.getColorResource(mContext, R.color.magic_control_normal_2));
        }
        mCheckedItem = item;
    }

    /**
     * doUpdateTitleContent
     *
     * @param newItem newItem
     * @param viewId viewId
     */
    public void doUpdateTitleContent(AsrItem newItem, int viewId) {
        // viewId is an item id used as the cache key, not a resource id. The row's subtitle is
        // replaced and its icon becomes a visible right arrow.
        View tvView = mViews.get(viewId);
        if (tvView != null && newItem != null) {
            HwImageView imageView = tvView.findViewById(R.id.item_icon);
            TextView contentTextView = tvView.findViewById(R.id.item_des);

            if (contentTextView != null) {
                contentTextView.setText(newItem.mTitle);
            }
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.hwlistpattern_arrow_right);
            }
        }
    }

    public void setOfflineAsr(boolean isOfflineAsr) {
        this.isOfflineAsr = isOfflineAsr;
    }

    @Override
    public boolean isEnabled(int position) {
        return isEnabled(getItemData(position));
    }

    private boolean isEnabled(AsrItem item) {
        // The close-ASR row stays enabled without network. Every other row needs both support and
        // network permission.
        return AsrItem.isSupport(item.mId) && (AsrNetWorkUtils.isAllowConnectNetwork(mContext) || item.mId == AsrItem.CLOSE_ASR_ID);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private void updateImageViewDrawable(HwImageView imageView, Drawable drawable, int color) {
        if (drawable == null || imageView == null) {
            return;
        }
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        drawable.mutate();
        drawable.setTint(color);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        imageView.setImageDrawable(drawable);
    }

    public interface OnItemClickListener {
        void onClickItem(AsrItem data, View view);
    }
}
