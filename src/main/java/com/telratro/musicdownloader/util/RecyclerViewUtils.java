/*
 * Attaches a boundary decider to a refresh layout, so pull-to-refresh and load-more start only at
 * the real top or bottom of the list.
 */
package com.telratro.musicdownloader.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telratro.library.widget.refresh.MdRefreshLayout;
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider;

/**
 * RecyclerView工具类
 */
public class RecyclerViewUtils {

    /**
     * 判断是否到底
     */
    public static void setNoMore(MdRefreshLayout refreshLayout, RecyclerView recyclerView) {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canRefresh(View content) {
                // 是否允许下拉
                if (recyclerView == null) {
                    return false;
                }
                // Refresh is allowed only when the list is scrolled fully to the top, with an
                // offset of 0.
                return recyclerView.computeVerticalScrollOffset() == 0;
            }

            @Override
            public boolean canLoadMore(View content) {
                // 是否允许加载更多
                if (recyclerView == null) {
                    return false;
                }
                int totalHeight = recyclerView.computeVerticalScrollRange(); // 全部高度
                int scrollOffset = recyclerView.computeVerticalScrollOffset(); // 滑动距离
                int visibleHeight = recyclerView.computeVerticalScrollExtent(); // 可以看到的部分
                // 如果全部高度小于屏幕高度 则禁止加载刷新
                if (recyclerView.getHeight() > totalHeight) {
                    return false;
                }else {
                    // 如果全部高度小于可见高度和滑动距离之和，就说明可以判断已经滑动到底了
                    return totalHeight <= scrollOffset + visibleHeight;
                }
            }
        });
    }

}
