package com.telbenex.main.common.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that asks its listener for more rows when it is scrolled down to its last row.
 */
public class BaseRecyclerView extends RecyclerView {

    public interface OnLoadMoreListener {
        /**
         * This view never calls onRefresh; BaseRefreshLayout calls it on a pull.
         */
        void onRefresh();

        void onLoadMore();
    }

    private OnLoadMoreListener loadListener;

    public BaseRecyclerView(Context context) {
        this(context, null);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The listener runs on every downward scroll event while the last row is visible, so
        // onLoadMore can arrive many times in a row. Listeners must ignore calls while a load is
        // running.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // GridLayoutManager is a LinearLayoutManager too.
                if (dy > 0 && loadListener != null && getLayoutManager() instanceof LinearLayoutManager
                        && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() >= getLayoutManager().getItemCount() - 1) {
                    loadListener.onLoadMore();
                }
            }
        });
    }

    public OnLoadMoreListener getLoadListener() {
        return loadListener;
    }

    public void setLoadListener(OnLoadMoreListener loadListener) {
        this.loadListener = loadListener;
    }
}
