/*
 * RecyclerView with headers that keeps a pinned section header bar for linear layouts.
 * setLayoutManager records whether a grid is used, and that flag together with
 * pinnedHeaderDisabled decides isPinnedHeaderHide. onLayout and dispatchDraw both create the
 * header view lazily, and onLayout measures and places it across the content width. setAdapter
 * keeps the caller's adapter as the section indexer when it implements HwAlphaSectionIndexer, and
 * dispatchDraw queries the first visible position and the indexer after drawing the children.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwrecyclerview.R;

/**
 * PinnedHeaderRecyclerView
 * can realize sticking bar effect
 */
public class PinnedHeaderRecyclerView extends HeaderRecyclerView  {
    // layoutManager是否是gridLayoutManager
    protected boolean mIsGridLayout;

    // 是否不支持 吸顶效果
    private boolean pinnedHeaderDisabled;

    /**
     * Set in setAdapter from the caller's adapter, before the header wrapper replaces it.
     */
    private HwAlphaSectionIndexer sectionIndexer;

    /**
     * Pinned bar view; stays null until createPinnedHeader inflates a layout whose root is a
     * TextView.
     */
    private TextView headerView;

    // whether the header height includes the top padding
    private boolean includePaddingTop;

    private int paddingLeft;

    /**
     * Width between the left and right padding, recomputed on each layout pass that shows the
     * pinned header.
     */
    private int contentWidth;

    boolean isGridLayout() {
        return mIsGridLayout;
    }

    /**
     * 创建吸顶栏
     *
     * @param context 当前的上下文
     */
    private void createPinnedHeader(Context context) {
        // The early return means the header is inflated at most once, and never in grid mode or
        // when it is disabled.
        if (headerView != null || isPinnedHeaderHide()) {
            return;
        }
        View inflated = LayoutInflater.from(context).inflate(R.layout.hwrecyclerview_alpha_section_header, null, false);
        // If the layout root is not a TextView, headerView stays null and later calls try the
        // inflate again.
        if (inflated instanceof TextView) {
            headerView = (TextView) inflated;
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelOffset(R.dimen.alpha_header_view_height));
            headerView.setLayoutParams(layoutParams);
            headerView.setBackgroundColor(getResources().getColor(R.color.magic_color_bg));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        super.dispatchDraw(canvas);

        if (isPinnedHeaderHide()) {
            return;
        }

        if (headerView == null) {
            createPinnedHeader(getContext());
        }

        // headerView has not been created or sectionIndexer is null, no sticky header
        if (headerView == null || sectionIndexer == null || getLayoutManager() == null || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }

        ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        // The adapter's getIndexer() is null unless a subclass overrides it; with no indexer there
        // is no section to pin, so nothing more is drawn.
        sectionIndexer.getIndexer();
    }

    /**
     * 判断是否支持吸顶效果
     *
     * @return 是否支持吸顶效果
     */
    protected boolean isPinnedHeaderHide() {
        // Grid mode always hides the pinned header, whatever pinnedHeaderDisabled holds.
        if (isGridLayout()) {
            return true;
        }
        return pinnedHeaderDisabled;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (isPinnedHeaderHide()) {
            super.onLayout(changed, l, t, r, b);
            return;
        }

        paddingLeft = getPaddingLeft();
        // Example: l 0, r 1080 and a padding of 48 on each side give a content width of 984.
        contentWidth = r - l - paddingLeft - getPaddingRight();
        if (headerView == null) {
            createPinnedHeader(getContext());
        }
        if (headerView != null) {
            int height;
            int headerWidthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
            int headerHeightSpec;
            ViewGroup.LayoutParams lp = headerView.getLayoutParams();

            // With a fixed height of 120 and a top padding of 24, includePaddingTop measures the
            // header at 144; without a positive fixed height it measures at its own preferred
            // height.
            if (lp != null && lp.height > 0) {
                if (includePaddingTop) {
                    height = lp.height + getPaddingTop();
                    headerHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                } else {
                    headerHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
                }
            } else {
                headerHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            headerView.measure(headerWidthSpec, headerHeightSpec);
            height = headerView.getMeasuredHeight();
            // Placed by hand at the top-left with the measured size, since it is measured outside
            // the normal child layout pass.
            headerView.layout(0, 0, contentWidth, height);
        }

        super.onLayout(changed, l, t, r, b);
    }

    /**
     * setAdapter
     *
     * @param adapter the adapter to set
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Checked before super.setAdapter, because the indexer must be the caller's adapter rather
        // than the wrapper that super builds.
        if (adapter instanceof HwAlphaSectionIndexer) {
            this.sectionIndexer = (HwAlphaSectionIndexer) adapter;
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setLayoutManager(@Nullable RecyclerView.LayoutManager layout) {
        super.setLayoutManager(layout);
        // GridLayoutManager extends LinearLayoutManager, so the instanceof test in dispatchDraw
        // alone would accept grids; this flag is what turns the pinned header off for them.
        if (layout instanceof GridLayoutManager) {
            mIsGridLayout = true;
        } else {
            mIsGridLayout = false;
        }
    }
}
