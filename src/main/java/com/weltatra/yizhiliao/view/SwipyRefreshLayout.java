/*
 * Lays out a ProgressBar and the first other child, and turns vertical drags into a content offset
 * and, past a threshold, a refresh at the dragged edge. onInterceptTouchEvent watches the gesture
 * and steals it once startDragIfPulled sees a pull; after that, onTouchEvent moves the content by
 * pulledDistance. Both handlers share the start point, the drag state and the edge. onLayout
 * places the spinner from currentEdge, so setRefreshing requests a layout.
 */
package com.weltatra.yizhiliao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh around one content child (a list). Pulling down while the list is at its top
 * refreshes Edge.TOP; pulling up while it is at its bottom refreshes Edge.BOTTOM. setDirection
 * limits which edges react (BOTH by default). A pull longer than the trigger distance, released,
 * shows the spinner at that edge and calls the listener; setRefreshing(false) hides it again.
 * While refreshing, pulls are ignored.
 */
public class SwipyRefreshLayout extends ViewGroup {

    private final ProgressBar spinner;
    /**
     * Pixels the finger must move before a pull counts, taken from the system's touch settings.
     */
    private final int touchSlop;
    private final int triggerDistance;
    private final int spinnerSize;

    private Edge direction = Edge.BOTH;
    private OnRefreshListener listener;
    private boolean refreshing;
    /** Edge of the current pull, and of the spinner while refreshing. */
    private Edge currentEdge = Edge.TOP;

    private float downY;
    private boolean dragging;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64dp of content offset; because the offset is half the finger movement, the finger must
        // travel 128dp.
        triggerDistance = (int) (64 * density);
        spinnerSize = (int) (40 * density);
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(GONE);
        // The spinner is added first, and getContent skips it rather than relying on child order.
        addView(spinner);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setDirection(Edge direction) {
        this.direction = direction;
    }

    /** Shows or hides the spinner; the listener is not called. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        spinner.setVisibility(refreshing ? VISIBLE : GONE);
        // A layout is requested so that the spinner moves to the edge of the latest pull.
        requestLayout();
    }

    /**
     * Returns the first child that isn't the spinner, or null when there is none; any further
     * children are never measured or laid out.
     */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != spinner) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        View content = getContent();
        if (content != null) {
            // The content fills the area inside the padding exactly, whatever its own layout
            // params ask for.
            content.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        spinner.measure(MeasureSpec.makeMeasureSpec(spinnerSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(spinnerSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getContent();
        if (content != null) {
            content.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + content.getMeasuredWidth(),
                    getPaddingTop() + content.getMeasuredHeight());
        }
        int left = (getWidth() - spinnerSize) / 2;
        // With height 1000 and a spinner of 120, a bottom spinner's top is 1000 - 120 - 30 = 850;
        // at the top edge it is 30.
        int top = currentEdge == Edge.BOTTOM ? getHeight() - spinnerSize - spinnerSize / 4 : spinnerSize / 4;
        spinner.layout(left, top, left + spinnerSize, top + spinnerSize);
    }

    private boolean allows(Edge edge) {
        return direction == Edge.BOTH || direction == edge;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContent();
        // No interception while disabled, refreshing or without content, so the list scrolls
        // normally.
        if (!isEnabled() || refreshing || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev, content);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent and the child gets
        // a cancel.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (!isEnabled() || refreshing || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                // Claiming the down keeps the gesture here when no child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Reached when no child took the down, so the drag can start here instead.
                if (!dragging) {
                    startDragIfPulled(ev, content);
                }
                if (dragging) {
                    // The offset follows every move but is only checked against the threshold on
                    // release.
                    content.setTranslationY(pulledDistance(ev));
                }
                return true;
            case MotionEvent.ACTION_UP:
                content.setTranslationY(0);
                // The check uses the halved offset: with density 2, triggerDistance is 128 px and
                // the finger must travel 256 px towards the pulled edge.
                if (dragging && Math.abs(pulledDistance(ev)) >= triggerDistance) {
                    // The spinner is shown before the listener runs, so a listener that calls
                    // setRefreshing(false) at once leaves it hidden.
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh(currentEdge);
                    }
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                content.setTranslationY(0);
                dragging = false;
                return true;
        }
        return true;
    }

    /** A pull past the touch slop towards an allowed edge the list can't scroll past starts a drag. */
    private void startDragIfPulled(MotionEvent ev, View content) {
        float dy = ev.getY() - downY;
        // canScrollVertically(-1) being false means the list is at its top; a downward move with
        // dy above the slop then pulls Edge.TOP.
        if (dy > touchSlop && allows(Edge.TOP) && !content.canScrollVertically(-1)) {
            currentEdge = Edge.TOP;
            dragging = true;
        } else if (dy < -touchSlop && allows(Edge.BOTTOM) && !content.canScrollVertically(1)) {
            currentEdge = Edge.BOTTOM;
            dragging = true;
        }
    }

    /** The content follows half of the pull, only towards the pulled edge. */
    private float pulledDistance(MotionEvent ev) {
        float pulled = (ev.getY() - downY) / 2;
        // Moves past the start point in the other direction clamp to 0: downY 100 and y 300 give
        // 100 for TOP and 0 for BOTTOM.
        return currentEdge == Edge.TOP ? Math.max(0, pulled) : Math.min(0, pulled);
    }

    public interface OnRefreshListener {
        void onRefresh(Edge direction);
    }
}
