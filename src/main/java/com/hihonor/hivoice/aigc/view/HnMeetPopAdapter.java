/*
 * Supplies the rows of a pop-up menu list. Each row's title, icon and the row count come from a
 * MeetDataAdapter, and the row layout is chosen once in the constructor from that adapter's
 * ItemStyle. getView inflates a row and fills a ViewHolder with whatever child views the layout
 * has. It then runs the divider, icon, title and background binders, and last hands the icon and
 * title views to the data adapter for its own changes. The selected position and the
 * change-enabled flag are set from outside, and each setter calls notifyDataSetChanged so visible
 * rows are rebound. Under the BG_NO_ICON_FORMAT style, rows 1 and 2 are drawn as a divider bar and
 * a subtitle instead of normal items.
 */
package com.hihonor.hivoice.aigc.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hihonor.hivoice.R;
import com.hihonor.uikit.hnlistpopupwindow.widget.ItemData;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

/**
 * List pop-up adapter
 */
public class HnMeetPopAdapter extends BaseAdapter {
    /**
     * 按钮灰色背景透明度
     */
    public static final float BOTTOM_SHEET_BUTTON_ALPHA = 0.38f;

    /**
     * Fixed row indices for the format style: row 0 is the original-format entry, row 1 the
     * divider bar and row 2 the subtitle. Positions 0 to 2 also stay enabled and fully opaque
     * whatever the change-enabled flag is, in any style.
     */
    private static final int ORIGINAL_FORMAT_POSITION = 0;

    private static final int DIVIDER_POSITION = 1;

    private static final int SUMMARY_FORMAT_POSITION = 2;

    /**
     * 当前选中的item
     */
    private int mCurPosition = -1;

    /**
     * When false, every row other than the selected one and positions 0 to 2 is disabled and
     * dimmed to BOTTOM_SHEET_BUTTON_ALPHA. It starts true, so nothing is dimmed until
     * setItemChangeEnabled(false) is called.
     */
    private boolean isChangeEnabled = true;

    private final MeetDataAdapter mDataAdapter;

    private final Context mContext;

    /**
     * True only for BG_NO_ICON_FORMAT. It turns on the divider-bar and subtitle rows at positions
     * 1 and 2, along with their special divider and title colouring.
     */
    private final boolean mIsFormatStyleChange;

    /**
     * Layout for ordinary rows. BG_NO_ICON_FORMAT has no case in the switch, so it falls to
     * default and shares the BG_NO_ICON layout.
     */
    private int mItemLayoutRes;

    /**
     * Constructor used for this adapter
     *
     * @param context context
     * @param dataAdapter data adapter
     */
    public HnMeetPopAdapter(Context context, MeetDataAdapter dataAdapter) {
        // dataAdapter is dereferenced right away to read its style, so it must be non-null.
        mDataAdapter = dataAdapter;
        mContext = context;
        mIsFormatStyleChange = dataAdapter.getItemStyle() == MeetListPopWindow.ItemStyle.BG_NO_ICON_FORMAT;
        switch (dataAdapter.getItemStyle()) {
            case NO_ICON:
                mItemLayoutRes = R.layout.menu_item_no_icon_layout;
                break;
            case NO_BG_ICON:
                mItemLayoutRes = R.layout.menu_item_icon_layout;
                break;
            case BG_ICON:
                mItemLayoutRes = R.layout.menu_item_bg_icon_layout;
                break;
            case BG_NO_ICON:
                mItemLayoutRes = R.layout.menu_item_set_bg_layout;
                break;
            default:
                mItemLayoutRes = R.layout.menu_item_set_bg_layout;
                break;
        }
    }

    /**
     * Hides the divider under the last row, and in format style also under row 0. Example with
     * four rows in format style: row 0 hidden, rows 1 and 2 shown, row 3 hidden. The standard
     * divider colour goes on every row except the format-style divider bar at position 1, which
     * keeps the colour from its layout.
     */
    private void binderDivider(int position, ViewHolder viewHolder) {
        if (viewHolder == null || viewHolder.itemDiviler == null) {
            return;
        }

        int maxIndex = mDataAdapter.getItemCount() - 1;
        if (position == maxIndex || (mIsFormatStyleChange && position == 0)) {
            viewHolder.itemDiviler.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.itemDiviler.setVisibility(View.VISIBLE);
        }
        if (!mIsFormatStyleChange || position != DIVIDER_POSITION) {
            viewHolder.itemDiviler.setBackgroundColor(
                    mContext.getResources().getColor(R.color.magic_color_divider_horizontal));
        }
    }

    /**
     * The selected row is enabled, and its alpha and background are left untouched. Other rows are
     * enabled and opaque if changes are allowed or they sit at positions 0 to 2; otherwise they
     * are disabled at 0.38 alpha. Either way their background is cleared. Each row then shows the
     * check icon only if it is selected. Its background view gets a 1 px bottom margin, except the
     * last row, which gets 0.
     */
    private void binderItemBackground(int position, ViewHolder viewHolder) {
        if (viewHolder == null || viewHolder.itemRoot == null) {
            return;
        }

        if (position == mCurPosition) {
            viewHolder.itemRoot.setEnabled(true);
        } else {
            viewHolder.itemRoot.setEnabled(isChangeEnabled
                    || position == DIVIDER_POSITION
                    || position == ORIGINAL_FORMAT_POSITION
                    || position == SUMMARY_FORMAT_POSITION);
            viewHolder.itemRoot.setAlpha(isChangeEnabled
                    || position == ORIGINAL_FORMAT_POSITION
                    || position == DIVIDER_POSITION
                    || position == SUMMARY_FORMAT_POSITION ? 1.0f: BOTTOM_SHEET_BUTTON_ALPHA);

            viewHolder.itemRoot.setBackground(null);
        }

        if (viewHolder.itemSelectIcon != null) {
            if (position == mCurPosition) {
                viewHolder.itemSelectIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.itemSelectIcon.setVisibility(View.GONE);
            }
        }
        if (viewHolder.itemBgView != null) {
            // The cast assumes the background view sits in a parent that gives it
            // MarginLayoutParams.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewHolder.itemBgView
                    .getLayoutParams();
            if (layoutParams != null) {
                if (position == getCount() - 1) {
                    layoutParams.bottomMargin = 0;
                } else {
                    layoutParams.bottomMargin = 1;
                }
                viewHolder.itemBgView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * The icon is replaced only when the item data carries an image, so a row without one keeps
     * what its layout supplies. The image is then tinted with the secondary colour.
     */
    private void binderItemIcon(int position, ViewHolder viewHolder) {
        if (viewHolder != null && viewHolder.itemIcon != null && mDataAdapter.getItemData(position).mImage != null) {
            viewHolder.itemIcon.setImageDrawable(mDataAdapter.getItemData(position).mImage);
            viewHolder.itemIcon.getDrawable().setTint(mContext.getResources().getColor(R.color.magic_color_secondary));
        }
    }

    /**
     * In format style the subtitle at position 2 gets the secondary text colour; every other row
     * gets primary.
     */
    private void binderItemTitle(int position, ViewHolder viewHolder) {
        if (viewHolder != null && viewHolder.itemTitle != null) {
            viewHolder.itemTitle.setText(mDataAdapter.getItemData(position).mTitle);
            if (mIsFormatStyleChange && position == SUMMARY_FORMAT_POSITION) {
                viewHolder.itemTitle
                                .setTextColor(mContext.getResources().getColor(
                                        R.color.magic_color_text_secondary, null));
            } else {
                viewHolder
                                .itemTitle.setTextColor(mContext.getResources().getColor(
                                        R.color.magic_color_text_primary));
            }
        }
    }

    @Override
    public int getCount() {
        return mDataAdapter.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return mDataAdapter.getItemData(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each call builds a new ViewHolder and inflates a fresh row; convertView is not read.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder = new ViewHolder();
        View layoutView;
        // In format style, positions 1 and 2 get their own divider-bar and subtitle layouts
        // instead of mItemLayoutRes.
        if (mIsFormatStyleChange && (position == DIVIDER_POSITION || position == SUMMARY_FORMAT_POSITION)) {
            if (position == DIVIDER_POSITION) {
                layoutView = LayoutInflater.from(mContext)
                        .inflate(R.layout.menu_item_set_bg_diver_bar_layout, parent, false);
            } else {
                layoutView = LayoutInflater.from(mContext)
                        .inflate(R.layout.menu_item_set_bg_subtitle_layout, parent, false);
            }
            layoutView.setSelected(false);
            // Tapping a divider bar or subtitle row disables that view rather than triggering an
            // item action.
            layoutView.setOnClickListener(v -> v.setEnabled(false));
        } else {
            layoutView = LayoutInflater.from(mContext).inflate(mItemLayoutRes, parent, false);
        }

        // findViewById returns null for any id the chosen layout lacks, which is why every binder
        // null-checks the views it touches.
        viewHolder.itemRoot = layoutView.findViewById(R.id.item_root_view);
        viewHolder.itemDiviler = layoutView.findViewById(R.id.item_divider);
        viewHolder.itemIcon = layoutView.findViewById(R.id.item_icon);
        viewHolder.itemTitle = layoutView.findViewById(R.id.item_textview);
        viewHolder.itemBgView = layoutView.findViewById(R.id.item_bg_view);
        viewHolder.itemSelectIcon = layoutView.findViewById(R.id.item_select_icon);
        layoutView.setTag(viewHolder);
        binderDivider(position, viewHolder);
        binderItemIcon(position, viewHolder);
        binderItemTitle(position, viewHolder);
        binderItemBackground(position, viewHolder);
        // The data adapter's callbacks run after the binders, so whatever they set on the icon or
        // title overrides the default binding.
        if (mDataAdapter != null) {
            if (viewHolder.itemIcon != null) {
                mDataAdapter.getIconImageView(position, viewHolder.itemIcon);
            }
            if (viewHolder.itemTitle != null) {
                mDataAdapter.getTitleTextView(position, viewHolder.itemTitle);
            }
        }
        return layoutView;
    }

    /**
     * 设置item能否可以点击
     *
     * @param enabled true：可点击；false：不可点击
     */
    public void setItemChangeEnabled(boolean enabled) {
        // Rebinds all rows so their enabled state and alpha reflect the new flag.
        isChangeEnabled = enabled;
        notifyDataSetChanged();
    }

    /**
     * The initial value, -1, means no row is selected. Rebinding moves the check icon and the
     * forced-enabled state to the new row.
     */
    public void setSelected(int position) {
        mCurPosition = position;
        notifyDataSetChanged();
    }

    /**
     * The interface provided for customizing the default data adapter.
     */
    public interface MeetDataAdapter {
        /**
         * Get the item count.
         *
         * @return the item count
         */
        int getItemCount();

        /**
         * Get the item data.
         *
         * @param position position
         * @return the item data
         */
        ItemData getItemData(int position);

        /**
         * Called when the library need a ImageView for the position.
         *
         * @param position position
         * @param imageView ImageView in HnMeetPopAdapter
         */
        void getIconImageView(int position, HwImageView imageView);

        /**
         * The library needs a specific TextView corresponding to the position.
         *
         * @param position position
         * @param textView HnMeetPopAdapter maintains their own TextViews.
         */
        void getTitleTextView(int position, HwTextView textView);

        /**
         * 获取菜单Item样式
         *
         * @return 菜单Item样式
         */
        MeetListPopWindow.ItemStyle getItemStyle();
    }

    /**
     * MeetListPopupWindow subitem holder class
     */
    public class ViewHolder {
        public View itemRoot;

        /**
         * Any of these fields stays null when the inflated layout has no view with the matching
         * id.
         */
        public View itemDiviler;

        public HwImageView itemIcon;

        public HwTextView itemTitle;

        public View itemBgView;

        public HwImageView itemSelectIcon;
    }
}
