/*
 * Wraps HnListPopupWindow for a menu. setDataAdapter builds an HnMeetPopAdapter around the
 * caller's data source, installs it, and fixes the popup width by measuring every row once. The
 * selection and enabled-state setters forward to that adapter and do nothing until one is set.
 * show clips the list to rounded corners and zeroes the list's own divider, leaving row separators
 * to the adapter's divider views.
 */
package com.hihonor.hivoice.aigc.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.hihonor.hivoice.R;
import com.hihonor.uikit.hnlistpopupwindow.widget.HnListPopupWindow;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;

/**
 * List popup window
 */
public class MeetListPopWindow extends HnListPopupWindow {

    /**
     * Null until setDataAdapter receives a non-null source; each later non-null call replaces it.
     */
    private HnMeetPopAdapter mMeetPopAdapter;

    /**
     * Set by every constructor. Measuring, clipping and setDataAdapter all read it.
     */
    private Context mContext;

    /**
     * Constructor method with parameters.
     *
     * @param context the Context.
     * @param attrs the AttributeSet.
     */
    public MeetListPopWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    /**
     * Constructor method with parameters.
     *
     * @param context the Context.
     * @param attrs the AttributeSet.
     * @param defStyleAttr the defStyleAttr.
     */
    public MeetListPopWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Constructor method with parameters.
     *
     * @param context the Context.
     * @param attrs the AttributeSet.
     * @param defStyleAttr the defStyleAttr.
     * @param defStyleRes the defStyleRes.
     */
    public MeetListPopWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    /**
     * Constructor method with parameters.
     *
     * @param context the Context.
     */
    public MeetListPopWindow(Context context) {
        // Only this constructor sets the menu background drawable. The attribute-based
        // constructors leave the background to the base class and its style.
        this(context, null, 0, 0);
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.menu_layout_background));
    }

    /**
     * Inflates each row with unspecified width and height specs to get its natural width, keeps
     * the widest, and clamps it to the column system's min and max. Example: rows of 120, 260 and
     * 180 px give 260. With limits 200 and 240 the menu is 240; with limits 300 and 400 it is 300.
     * If min exceeds max, min wins.
     */
    private int measureIndividualMenuWidth(HnMeetPopAdapter adapter, ViewGroup listViewParent) {
        HwColumnSystem columnSystem = new HwColumnSystem(mContext);
        columnSystem.setColumnType(10);
        int minColumnWidth = columnSystem.getMinColumnWidth();
        int maxColumnWidth = columnSystem.getMaxColumnWidth();
        final int width = 0;
        final int height = 0;
        int measureWidth = width;
        View view = null;
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < mMeetPopAdapter.getCount(); i++) {
            view = mMeetPopAdapter.getView(i, view, listViewParent);
            view.measure(widthMeasureSpec, heightMeasureSpec);
            int tempLen = view.getMeasuredWidth();
            // Works as a running maximum: measureWidth starts at 0, so the first row always sets
            // it, and later rows replace it only when they are at least as wide.
            if ((tempLen >= measureWidth || measureWidth <= 0)) {
                measureWidth = Math.max(height, tempLen);
            }
        }
        // 菜单的宽度 = min(max(item最大宽, 最小宽度), 最大宽度）
        return Math.max(minColumnWidth, Math.min(maxColumnWidth, measureWidth));
    }

    /**
     * Clips the list to a rounded rectangle the size of the list, with the large corner radius, so
     * row backgrounds are cut at the popup's corners.
     */
    private void updateListClip(ListView listView) {
        listView.setClipToOutline(true);
        int radius = mContext.getResources().getDimensionPixelSize(R.dimen.magic_corner_radius_large);
        listView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
    }

    /**
     * 设置数据源
     *
     * @param adapter 数据源适配器
     */
    public void setDataAdapter(HnMeetPopAdapter.MeetDataAdapter adapter) {
        if (adapter == null) {
            return;
        }
        // The adapter is built with mContext, which relies on a constructor having set it. The
        // width is computed once here and is not recomputed if the data later changes.
        mMeetPopAdapter = new HnMeetPopAdapter(mContext, adapter);
        setAdapter(mMeetPopAdapter);
        setContentWidth(measureIndividualMenuWidth(mMeetPopAdapter, null));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 设置item能否可以点击
     *
     * @param enabled true：可点击；false：不可点击
     */
    public void setItemChangeEnabled(boolean enabled) {
        if (mMeetPopAdapter != null) {
            mMeetPopAdapter.setItemChangeEnabled(enabled);
        }
    }

    public void setSelected(int position) {
        if (mMeetPopAdapter != null) {
            mMeetPopAdapter.setSelected(position);
        }
    }

    @Override
    public void show() {
        // Clipping and divider changes come after super.show(), once the list view can be
        // obtained; a null list skips them.
        super.show();
        ListView listView = getListView();
        if (listView != null) {
            updateListClip(listView);
            // The divider height is zeroed only when it is non-zero, followed by the base class's
            // postShow. Later shows find the height already 0 and skip both steps.
            if (listView.getDividerHeight() != 0) {
                getListView().setDividerHeight(0);
                postShow();
            }
        }
    }

    /**
     * ItemStyle 菜单项样式
     */
    public enum ItemStyle {
        /**
         * Plain row with no icon, using the no-icon layout.
         */
        NO_ICON,

        /**
         * 无背景图有icon
         */
        NO_BG_ICON,
        /**
         * 有背景图和icon
         */
        BG_ICON,

        /**
         * Background row with no icon; the adapter uses the set-bg layout.
         */
        BG_NO_ICON,

        /**
         * Shares BG_NO_ICON's layout but also enables the format-style rows: a divider bar at
         * position 1 and a subtitle at position 2.
         */
        BG_NO_ICON_FORMAT
    }
}
