/*
 * Adapts a caller-supplied HnDataAdapter to a BaseAdapter for a popup menu list, with an optional
 * header view at position 0. When the header is present, every later position is shifted down by
 * one before the data adapter is asked. The constructor picks one of three item layouts from the
 * data adapter's item style. getView inflates that layout for each new row, caches its divider,
 * icon and text views in a ViewHolder, and colours them by the theme style. The header is tagged
 * so a recycled header view is never bound as an item row.
 */
package com.hihonor.uikit.hnlistpopupwindow.widget;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.RequiresApi;

import com.hihonor.uikit.hnlistpopupwindow.R;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class HnListPopAdapter extends BaseAdapter {
    /**
     * When non-null, this view takes position 0: getCount adds one for it, and getItem and getView
     * subtract one from every later position before reaching dataAdapter.
     */
    protected View mHeader;

    private HnDataAdapter dataAdapter;

    /**
     * Chosen once in the constructor from the item style and not reassigned anywhere in this
     * class, so every row inflates the same layout.
     */
    private int itemLayoutRes;

    // 当前PopupWindow展示的主题风格
    private HnListPopupWindow.ThemeStyle themeStyle;

    // 当前PopupWindow item展示的样式
    private HnListPopupWindow.ItemStyle itemStyle;

    private Context context;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param dataAdapter 数据项
     * @param themeStyle 弹窗主题
     */
    public HnListPopAdapter(Context context,
                            HnDataAdapter dataAdapter, HnListPopupWindow.ThemeStyle themeStyle) {
        this.context = context;
        this.dataAdapter = dataAdapter;
        this.themeStyle = themeStyle;
        // The item style is read only here, so the layout choice below is fixed for this adapter's
        // lifetime.
        this.itemStyle = dataAdapter.getItemStyle();
        switch (itemStyle) {
            case BG_ICON:
                itemLayoutRes = R.layout.menu_item_bg_icon_layout;
                break;
            case NO_BG_ICON:
                itemLayoutRes = R.layout.menu_item_icon_layout;
                break;
            // Any style other than BG_ICON and NO_BG_ICON falls back to the layout without an
            // icon.
            default:
                itemLayoutRes = R.layout.menu_item_no_icon_layout;
                break;
        }
    }

    @Override
    public int getCount() {
        if (mHeader != null) {
            // For example, three data items plus a header give four rows.
            return dataAdapter.getItemCount() + 1;
        }
        return dataAdapter.getItemCount();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Object getItem(int position) {
        if (mHeader != null) {
            if (position == 0) {
                return mHeader;
            } else {
                // Converts a list position to a data index, so list position 1 becomes data item
                // 0.
                position--;
            }
        }
        return dataAdapter.getItemData(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the raw list position, header included, so it changes whenever the header is
        // added or removed.
        return position;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mHeader != null) {
            if (position == 0) {
                // The tag is set only once, on first display, and marks the shared header instance
                // so the recycling check below can reject it.
                if (mHeader.getTag(R.id.magic_menu_header_tag) == null) {
                    // mark the header view so it is not reused as an item view
                    mHeader.setTag(R.id.magic_menu_header_tag, "isHeader");
                }
                return mHeader;
            } else {
                position--;
            }
        }

        View view;
        ViewHolder viewHolder;
        // 如果是不重用该条目，则新建item视图
        if (convertView == null || "isHeader".equals(convertView.getTag(R.id.magic_menu_header_tag))) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(itemLayoutRes, parent, false);
            viewHolder.divider = view.findViewById(R.id.item_divider);
            viewHolder.icon = view.findViewById(R.id.item_icon);
            viewHolder.textView = view.findViewById(R.id.item_textview);
            view.setTag(viewHolder);
        }
        // 否则重用convertView
        else {
            view = convertView;
            if (view.getTag() instanceof ViewHolder) {
                viewHolder = (ViewHolder) view.getTag();
            } else {
                // A recycled view without a ViewHolder tag skips all binding below and is returned
                // unchanged.
                viewHolder = null;
            }
        }
        if (viewHolder != null && viewHolder.divider != null) {
            // Position is already a data index here, so only the last data item hides its divider.
            // With three items, index 2 hides it. INVISIBLE keeps the divider's space, so row
            // heights stay equal.
            if (position == dataAdapter.getItemCount() - 1) {
                viewHolder.divider.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
            // DARK and TRANSLUCENT have their own divider colours; any other theme uses the
            // default colour.
            switch (themeStyle) {
                case DARK:
                    viewHolder.divider.setBackgroundColor(context.getResources()
                            .getColor(R.color.magic_color_divider_horizontal_dark));
                    break;
                case TRANSLUCENT:
                    viewHolder.divider.setBackgroundColor(context.getResources()
                            .getColor(R.color.magic_color_divider_horizontal_translucent));
                    break;
                default:
                    viewHolder.divider.setBackgroundColor(context.getResources()
                            .getColor(R.color.magic_color_divider_horizontal));
                    break;
            }
        }

        if (viewHolder != null && viewHolder.icon != null) {
            // The icon is replaced and tinted only when the item has an image. Otherwise the
            // icon is cleared.
            if (dataAdapter.getItemData(position).mImage != null) {
                viewHolder.icon.setImageDrawable(dataAdapter.getItemData(position).mImage);
                switch (themeStyle) {
                    case DARK:
                        viewHolder.icon.getDrawable()
                                .setTint(context.getResources().getColor(R.color.magic_color_secondary_dark));
                        break;
                    case TRANSLUCENT:
                        viewHolder.icon.getDrawable()
                                .setTint(context.getResources().getColor(R.color.magic_color_secondary_translucent));
                        break;
                    default:
                        viewHolder.icon.getDrawable()
                                .setTint(context.getResources().getColor(R.color.magic_color_secondary));
                        break;
                }
            } else {
                viewHolder.icon.setImageDrawable(null);
            }
            // This runs after the default icon binding, so the data adapter can replace or adjust
            // the drawable. Its return value is ignored.
            dataAdapter.getImageView(position, viewHolder.icon);
        }

        // The title is always rebound and recoloured, so a recycled row never keeps the previous
        // item's text or theme colour.
        if (viewHolder != null && viewHolder.textView != null) {
            viewHolder.textView.setText(dataAdapter.getItemData(position).mTitle);
            switch (themeStyle) {
                case DARK:
                    viewHolder.textView.setTextColor(context.getResources()
                            .getColor(R.color.magic_color_text_primary_dark));
                    break;
                case TRANSLUCENT:
                    viewHolder.textView.setTextColor(context.getResources()
                            .getColor(R.color.magic_color_text_primary_translucent));
                    break;
                default:
                    viewHolder.textView.setTextColor(context.getResources()
                            .getColor(R.color.magic_color_text_primary));
                    break;
            }
        }
        return view;
    }

    /**
     * 数据项的适配器接口，使用者自定义的数据适配器（非系统的）需继承下接口，按需实现对应的方法。
     *
     */
    public interface HnDataAdapter {
        /**
         * 返回每一个 menu 项的数据实体
         *
         * @param position Data at the position requested
         * @return Return the item data at the position
         */
        ItemData getItemData(int position);

        /**
         * 返回数据实体的条目数
         *
         * @return Return the number of data
         */
        int getItemCount();

        /**
         * 设置每个 menu 项中的 Icon 图标
         *
         * @param position Data at the position requested
         * @param imageView The imageView corresponding to the position
         * @return Return view object, you can operate this imageView
         */
        HwImageView getImageView(int position, HwImageView imageView);

        /**
         * 返回 HnListPopMenu 中的 item 样式
         *
         * @return Return HnListPopMenu item style
         */
        HnListPopupWindow.ItemStyle getItemStyle();
    }

    /**
     * Caches the views found in an inflated item row, so recycled rows skip findViewById. Each
     * field can be null when the chosen layout lacks that id, which is why every binding step
     * checks its own field.
     */
    class ViewHolder {
        HwTextView textView;

        HwImageView icon;

        View divider;
    }
}
