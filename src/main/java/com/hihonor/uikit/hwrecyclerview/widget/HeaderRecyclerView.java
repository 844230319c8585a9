/*
 * Wraps a RecyclerView adapter so that header views, the wrapped adapter's rows, footer views and
 * an optional placeholder appear as one list, in that order. HeaderRecyclerView replaces any
 * adapter given to setAdapter with a HeaderRecyclerAdapter built from its header, footer and
 * placeholder fields. The wrapper maps each outer position to a header key, an inner position, a
 * footer key or the placeholder type. It creates plain holders for the extra views and forwards
 * create, bind and lifecycle calls for inner rows. An observer on the inner adapter shifts its
 * change notifications by the header count so outer positions stay aligned.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwrecyclerview.card.HnWrapperAdapterCallBack;

/**
 * RecyclerView supporting headers.
 */
public class HeaderRecyclerView extends HwRecyclerView {
    private static final String TAG = "HeaderRecyclerView";

    private RecyclerView.Adapter wrappedAdapter;
    private Context context;
    private SparseArrayCompat<View> headerViews;
    private SparseArrayCompat<View> footerViews;
    private View placeholderView;

    protected HeaderRecyclerView() {
        super(null, null);
    }

    private RecyclerView.Adapter wrapAdapter(SparseArrayCompat<View> headerViews,
            SparseArrayCompat<View> footViews, View placeHolderView, RecyclerView.Adapter adapter,
            Context context) {
        return new HeaderRecyclerAdapter(headerViews, footViews, placeHolderView, adapter,
                context).setRecyclerView(this);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The wrapper copies the header, footer and placeholder references at call time, so they
        // must be in place before setAdapter; RecyclerView itself receives only the wrapper.
        this.wrappedAdapter = wrapAdapter(headerViews, footerViews, placeholderView,
                adapter, context);
        super.setAdapter(this.wrappedAdapter);
    }

    /**
     * Holder for header, footer, placeholder and filler rows; its type is how the lifecycle
     * callbacks below recognise these rows and keep them away from the wrapped adapter.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View itemView, boolean isFooterView) {
            super(itemView);
        }
    }

    /**
     * RecyclerView.Adapter that supporting headers.
     */
    public static class HeaderRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements HnWrapperAdapterCallBack {
        private RecyclerView.Adapter adapter;
        private SparseArrayCompat<View> headerViews;
        private SparseArrayCompat<View> footerViews;
        private View placeholderView;
        private HwRecyclerView recyclerView;
        private Context context;

        HeaderRecyclerAdapter(SparseArrayCompat<View> headers, SparseArrayCompat<View> footers,
                View placeholder, RecyclerView.Adapter adapter, Context context) {
            this.headerViews = headers;
            this.footerViews = footers;
            this.placeholderView = placeholder;
            this.context = context;
            // Field initializers run before the constructor body, so dataObserver already exists
            // when it is registered on the inner adapter here.
            if (this.adapter != null) {
                this.adapter.unregisterAdapterDataObserver(this.dataObserver);
            }
            this.adapter = adapter;
            if (this.adapter != null) {
                this.adapter.registerAdapterDataObserver(this.dataObserver);
            }
        }

        /**
         * Returns 1 or 0 so it can be summed straight into getItemCount.
         */
        private int hasPlaceholder() {
            return (placeholderView != null) ? 1 : 0;
        }

        @Override
        public RecyclerView.Adapter getAdapter() {
            return adapter;
        }

        /**
         * Return the number of headers.
         *
         * @return the number of headers.
         */
        public int getHeadersCount() {
            return headerViews != null ? headerViews.size() : 0;
        }

        @Override
        public int getItemCount() {
            // Example: 2 headers, 5 inner rows, 1 footer and a placeholder give 1 + 2 + 1 + 5 = 9
            // outer positions.
            return getFooterCount() + getHeadersCount() + hasPlaceholder() + getAdapterItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            int numHeaders = getHeadersCount();

            // Header rows use the header array's keys as view types, so those keys must not match
            // any inner view type or onCreateViewHolder would give inner rows a header view.
            if (position < numHeaders && headerViews != null) {
                return headerViews.keyAt(position);
            }

            int adjPosition = position - numHeaders;
            int adapterCount = 0;
            if (adapter != null) {
                adapterCount = adapter.getItemCount();
                if (adjPosition < adapterCount) {
                    return adapter.getItemViewType(adjPosition);
                }
            }

            // With 2 headers, 5 inner rows and 1 footer: position 4 maps to inner position 2,
            // position 7 gives footerPosition 0 and the footer key, and position 8 gives
            // footerPosition 1, past the footers, so it falls through to the placeholder type.
            int numFooters = getFooterCount();
            int footerPosition = adjPosition - adapterCount;
            if (footerPosition < numFooters && footerViews != null) {
                return footerViews.keyAt(footerPosition);
            }

            // Integer.MAX_VALUE marks the placeholder row; onCreateViewHolder matches the same
            // value.
            return Integer.MAX_VALUE;
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            // Only an HwAlphaIndexerRecyclerMainAdapter is told about the attach; for any other
            // inner adapter the default implementation runs instead.
            if (adapter instanceof HwAlphaIndexerRecyclerMainAdapter) {
                ((HwAlphaIndexerRecyclerMainAdapter) adapter).onAttachedToRecyclerView(recyclerView);
            } else {
                super.onAttachedToRecyclerView(recyclerView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int numHeaders = getHeadersCount();

            // Header rows are not bound because their views are fixed; footer and placeholder rows
            // are skipped too, since their adjusted position is not below the inner item count.
            if (position < numHeaders) {
                return;
            }

            int adjPosition = position - numHeaders;

            if (adapter != null && adjPosition < adapter.getItemCount()) {
                adapter.onBindViewHolder(holder, adjPosition);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            // Lookup order is header keys, footer keys, the placeholder type, then the inner
            // adapter, so a type found in the header or footer arrays never reaches the inner
            // adapter.
            if (headerViews != null && headerViews.get(viewType) != null) {
                viewHolder = new HeaderRecyclerView.HeaderViewHolder(headerViews.get(viewType),
                        false);
            } else if (footerViews != null && footerViews.get(viewType) != null) {
                viewHolder = new HeaderRecyclerView.HeaderViewHolder(footerViews.get(viewType),
                        true);
            } else if (viewType == Integer.MAX_VALUE) {
                viewHolder = new HeaderRecyclerView.HeaderViewHolder(placeholderView, false);
            } else {
                HnLogger.warning(TAG, "onCreateViewHolder, viewType no match header view.");
            }

            if (viewHolder == null && adapter != null) {
                viewHolder = adapter.onCreateViewHolder(parent, viewType);
            }
            HnLogger.warning(TAG, "onCreateViewHolder, viewType does not match.");

            // Adding a view that already has a parent throws, so when no holder was made or its
            // view is attached elsewhere, an empty View in the stored context takes its place.
            if (viewHolder == null || (viewHolder.itemView != null && viewHolder.itemView.getParent() != null)) {
                viewHolder = new HeaderRecyclerView.HeaderViewHolder(new View(this.context), false);
            }

            return viewHolder;
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            // Extra rows stop here so the inner adapter never receives a HeaderViewHolder; detach
            // and recycle below use the same check.
            if (holder instanceof HeaderRecyclerView.HeaderViewHolder) {
                return;
            }
            if (adapter != null) {
                adapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            if (holder instanceof HeaderRecyclerView.HeaderViewHolder) {
                return;
            }
            if (adapter != null) {
                adapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (holder instanceof HeaderRecyclerView.HeaderViewHolder) {
                return;
            }
            if (adapter != null) {
                adapter.onViewRecycled(holder);
            }
        }

        /**
         * Data observer.
         */
        private RecyclerView.AdapterDataObserver dataObserver =
                new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onItemRangeChanged(int positionStart, int itemCount) {
                        // Inner positions shift by the header count: with 2 headers, a change at
                        // inner position 3 is reported at outer position 5.
                        notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount);
                    }

                    @Override
                    public void onItemRangeInserted(int positionStart, int itemCount) {
                        notifyItemRangeInserted(positionStart + getHeadersCount(), itemCount);
                    }

                    @Override
                    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                        // Both ends of the move shift by the same header count and are reported as
                        // a single item move.
                        int headerViewsCount = getHeadersCount();
                        notifyItemMoved(fromPosition + headerViewsCount, toPosition + headerViewsCount);
                    }

                    @Override
                    public void onItemRangeRemoved(int positionStart, int itemCount) {
                        notifyItemRangeRemoved(positionStart + getHeadersCount(), itemCount);
                    }
                };

        /**
         * Set recyclerview.
         *
         * @param recyclerView RecyclerView.
         * @return HeaderRecyclerAdapter.
         */
        public HeaderRecyclerAdapter setRecyclerView(HeaderRecyclerView recyclerView) {
            // Stores the owning view and returns this so it can be chained after the constructor,
            // as wrapAdapter does.
            this.recyclerView = recyclerView;
            return this;
        }

        private int getFooterCount() {
            return footerViews != null ? footerViews.size() : 0;
        }

        private int getAdapterItemCount() {
            return (adapter != null) ? adapter.getItemCount() : 0;
        }
    }
}
