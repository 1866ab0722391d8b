package com.ixdadex.triad.rsobaseomron.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout whose pull-to-refresh asks a given view, not its direct child, whether the
 * content can still scroll up. Used around a DragListView, whose list is a RecyclerView inside it.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    private View mScrollingView;

    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingView(View scrollingView) {
        mScrollingView = scrollingView;
    }

    @Override
    public boolean canChildScrollUp() {
        // Without a scrolling view the default check on the direct child applies.
        if (mScrollingView != null) {
            return mScrollingView.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }
}
