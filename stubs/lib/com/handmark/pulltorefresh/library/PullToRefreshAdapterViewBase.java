/*
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library), written
 * for this app: the shared part of the list and grid wrappers. It passes the adapter, the empty
 * view and the item click listener on to the wrapped AbsListView, and tells when that view shows
 * its first or last row.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    private View emptyView;

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /**
     * Shows the view in place of the list while the adapter has no rows. The view is placed
     * inside this wrapper, so it need not be in a layout already.
     */
    public final void setEmptyView(View newEmptyView) {
        FrameLayout frame = getContentFrame();
        if (emptyView != null && emptyView.getParent() == frame) {
            frame.removeView(emptyView);
        }
        emptyView = newEmptyView;
        if (newEmptyView != null) {
            ViewParent parent = newEmptyView.getParent();
            if (parent instanceof ViewGroup && parent != frame) {
                ((ViewGroup) parent).removeView(newEmptyView);
            }
            if (newEmptyView.getParent() == null) {
                frame.addView(newEmptyView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        getRefreshableView().setEmptyView(newEmptyView);
    }

    public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        T view = getRefreshableView();
        if (hasNoRows(view)) {
            return true;
        }
        // Leading rows of no height may lie above the top edge while the list is at its top.
        if (view.getFirstVisiblePosition() > zeroHeightLeadingRows()) {
            return false;
        }
        View first = view.getChildAt(0);
        return first == null || first.getTop() >= view.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T view = getRefreshableView();
        if (hasNoRows(view)) {
            return true;
        }
        int last = view.getLastVisiblePosition();
        if (last < view.getCount() - 1) {
            return false;
        }
        View lastChild = view.getChildAt(last - view.getFirstVisiblePosition());
        return lastChild == null || lastChild.getBottom() <= view.getHeight() - view.getPaddingBottom();
    }

    /** How many rows of no height the wrapper puts before the adapter's rows. */
    protected int zeroHeightLeadingRows() {
        return 0;
    }

    private static boolean hasNoRows(AbsListView view) {
        ListAdapter adapter = view.getAdapter();
        return view.getVisibility() != View.VISIBLE || adapter == null || adapter.isEmpty()
                || view.getChildCount() == 0;
    }
}
