/*
 * Adds load-more to pull-to-refresh. After setView makes this the ListView's scroll listener,
 * reaching the last item fires onLoadMore once and shows a footer. The caller must call
 * setLoading(false) when the page arrives, or no further load fires. It must call
 * setMoreData(false) at the last page to stop further loads.
 */
package com.ralvalor.feedbacksdk.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新 + 上拉加载更多：列表滚到底部、允许加载更多且不在加载中时，触发一次 onLoadMore。
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    private ListView listView;
    private TextView footerView;
    private OnLoadListener onLoadListener;
    /**
     * Starts true, so loading more is allowed until the caller says otherwise.
     */
    private boolean moreData = true;
    private boolean loading = false;

    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before any load can fire. It replaces whatever scroll listener the list already
     * had.
     */
    public void setView(Context context, ListView listView) {
        this.listView = listView;
        footerView = new TextView(context);
        footerView.setText("正在加载…");
        footerView.setGravity(android.view.Gravity.CENTER);
        // Converts 12 dp to pixels; at density 3 that is 36 px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        footerView.setPadding(padding, padding, padding, padding);
        listView.setOnScrollListener(this);
    }

    /**
     * 首次进入页面时显示刷新圈
     */
    public void setFirstEnterLoading(boolean loading) {
        setRefreshing(loading);
    }

    public void setMoreData(boolean moreData) {
        this.moreData = moreData;
    }

    public void setLoading(boolean loading) {
        // Returning when the value is unchanged keeps the footer from being added twice, or
        // removed when it isn't there.
        if (this.loading == loading) {
            return;
        }
        this.loading = loading;
        if (listView != null) {
            if (loading) {
                // The footer is added as not selectable, so tapping it does nothing.
                listView.addFooterView(footerView, null, false);
            } else {
                listView.removeFooterView(footerView);
            }
        }
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True once the last item is at least partly visible, and totalItemCount includes the
        // footer. Example: first 7, visible 3, total 10 gives 10 >= 10. An empty list never
        // triggers.
        boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (atEnd && moreData && !loading && !isRefreshing() && onLoadListener != null) {
            // Setting loading before calling out means scroll events during the load see loading
            // == true and don't fire again. No load starts while a pull-to-refresh is running.
            setLoading(true);
            onLoadListener.onLoadMore();
        }
    }

    public interface OnLoadListener {
        void onLoadMore();
    }
}
