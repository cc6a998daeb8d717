package com.telbenex.main.common.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh around a BaseRecyclerView: a pull calls the listener's onRefresh, and the
 * listener is handed to the list for load-more.
 */
public class BaseRefreshLayout extends SwipeRefreshLayout {

    private BaseRecyclerView.OnLoadMoreListener loadListener;

    public BaseRefreshLayout(Context context) {
        super(context);
    }

    public BaseRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecyclerView.OnLoadMoreListener getLoadListener() {
        return loadListener;
    }

    public void setLoadListener(final BaseRecyclerView.OnLoadMoreListener loadListener) {
        this.loadListener = loadListener;
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The listener must be non-null; a null one throws here on the first pull.
                loadListener.onRefresh();
            }
        });
        // Only direct children present at call time are searched, so the list must already be
        // inflated as a direct child.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BaseRecyclerView) {
                ((BaseRecyclerView) getChildAt(i)).setLoadListener(loadListener);
            }
        }
    }
}
