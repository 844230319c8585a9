/*
 * Adds a fixed bottom gap below every RecyclerView item except the last, so no trailing space
 * follows the list. With 5 items, positions 0 to 3 get the gap and position 4 gets none.
 */
package com.hihonor.hivoice.asr.views;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hivoice.log.LogUtils;

/**
 * VerticalSpaceItemDecoration
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "VerticalSpaceItemDecoration";
    /** 垂直间隔的高度*/
    private final int verticalSpaceHeight;

    /**
     * 构造方法，用于初始化垂直间隔的高度。
     *
     * @param verticalSpaceHeight 垂直间隔的高度，以像素为单位
     */
    public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
        this.verticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Without an adapter there is no item count to find the last position, so no offset is
        // applied.
        if (parent.getAdapter() == null) {
            LogUtils.logWarn(TAG, "getItemOffsets adapter is null");
            return;
        }
        // 如果不是最后一个item，那就需要设置item间距
        if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = verticalSpaceHeight; // 为item的底部添加指定像素的偏移量
        }
    }
}
