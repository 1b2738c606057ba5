/*
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library), written
 * for this app. A vertical LinearLayout that wraps a refreshable view T: a drag down while T is
 * at its top, or up while T is at its bottom (as the Mode allows), calls the refresh listener
 * when the finger is lifted past a short distance. A line of text shows above (or below) the
 * content until onRefreshComplete(). Only the members the app calls are public.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pulls start a refresh. */
    public enum Mode {
        /** No pull starts a refresh. */
        DISABLED,
        /** Only a pull down at the top (the default). */
        PULL_FROM_START,
        /** A pull down at the top and a pull up at the bottom. */
        BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == BOTH;
        }
    }

    /** Called for any pull that starts a refresh. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Tells a pull down at the top from a pull up at the bottom. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int DIRECTION_NONE = 0;
    private static final int DIRECTION_START = 1;
    private static final int DIRECTION_END = -1;

    private final T refreshableView;
    private final FrameLayout contentFrame;
    private final TextView headerLabel;
    private final TextView footerLabel;
    private final int touchSlop;
    private final int threshold;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    private float downY;
    private int dragDirection = DIRECTION_NONE;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = Math.min(100, Math.max(touchSlop * 2, (int) (48 * density)));

        headerLabel = label(context, "\u6b63\u5728\u5237\u65b0\u2026");   // 正在刷新…
        footerLabel = label(context, "\u6b63\u5728\u52a0\u8f7d\u2026");   // 正在加载…

        refreshableView = createRefreshableView(context, attrs);
        // The view was made from the same XML attributes as this wrapper: it must not share the
        // wrapper's id (saved state would clash), padding or visibility.
        refreshableView.setId(View.NO_ID);
        refreshableView.setPadding(0, 0, 0, 0);
        refreshableView.setVisibility(View.VISIBLE);

        contentFrame = new FrameLayout(context);
        contentFrame.addView(refreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        super.addView(headerLabel, -1, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.addView(contentFrame, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footerLabel, -1, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Makes the wrapped view; called once from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the wrapped view shows its first content, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the wrapped view shows its last content, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    public final void setMode(Mode mode) {
        this.mode = mode == null ? Mode.PULL_FROM_START : mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /** Ends the refresh that a pull started: hides the refreshing line. */
    public final void onRefreshComplete() {
        headerLabel.setVisibility(View.GONE);
        footerLabel.setVisibility(View.GONE);
        contentFrame.setTranslationY(0f);
    }

    // ---------------------------------------------------------------------------------------

    protected final T getRefreshableView() {
        return refreshableView;
    }

    /** The frame around the wrapped view, where an empty view also goes. */
    FrameLayout getContentFrame() {
        return contentFrame;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = DIRECTION_NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == DIRECTION_NONE) {
                    decideDirection(ev.getY());
                }
                return dragDirection != DIRECTION_NONE;
            case MotionEvent.ACTION_UP:
                // A gesture whose moves stayed with the child (or that had none) may still have
                // travelled far enough.
                finishDrag(ev.getY());
                return false;
            case MotionEvent.ACTION_CANCEL:
                resetDrag();
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = DIRECTION_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == DIRECTION_NONE) {
                    decideDirection(ev.getY());
                }
                if (dragDirection != DIRECTION_NONE) {
                    float dy = ev.getY() - downY;
                    float offset = dragDirection == DIRECTION_START ? Math.max(0f, dy) : Math.min(0f, dy);
                    float limit = threshold * 1.5f;
                    offset = Math.max(-limit, Math.min(limit, offset / 2f));
                    contentFrame.setTranslationY(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
                finishDrag(ev.getY());
                return true;
            case MotionEvent.ACTION_CANCEL:
                resetDrag();
                return true;
            default:
                return true;
        }
    }

    private void decideDirection(float y) {
        float dy = y - downY;
        if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
            dragDirection = DIRECTION_START;
        } else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
            dragDirection = DIRECTION_END;
        }
    }

    private void finishDrag(float y) {
        float dy = y - downY;
        int direction = dragDirection;
        resetDrag();
        if (direction == DIRECTION_NONE) {
            if (dy >= threshold && mode.permitsPullFromStart() && isReadyForPullStart()) {
                direction = DIRECTION_START;
            } else if (-dy >= threshold && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                direction = DIRECTION_END;
            }
        }
        if (direction == DIRECTION_START && dy >= threshold) {
            startRefresh(true);
        } else if (direction == DIRECTION_END && -dy >= threshold) {
            startRefresh(false);
        }
    }

    private void resetDrag() {
        dragDirection = DIRECTION_NONE;
        contentFrame.setTranslationY(0f);
    }

    private void startRefresh(boolean fromStart) {
        (fromStart ? headerLabel : footerLabel).setVisibility(View.VISIBLE);
        if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        } else if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    private static TextView label(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setTextColor(0xFF888888);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
        view.setPadding(pad, pad, pad, pad);
        view.setVisibility(View.GONE);
        return view;
    }
}
