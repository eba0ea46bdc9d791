// Stand-in for SwipeBackLayout (com.liuguangqiang.swipeback), which no registry here serves: its
// child follows a drag from its edge once the scroll child is at its top, and, released far
// enough, the activity finishes; else the child settles back.
package com.liuguangqiang.swipeback;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    /** TOP drags the child down, away from the top edge; BOTTOM drags it up. */
    public enum DragEdge {
        TOP,
        BOTTOM
    }

    public interface SwipeBackListener {
        void onViewPositionChanged(float fractionAnchor, float fractionScreen);
    }

    /** Released past this part of the height, the drag finishes the activity. */
    private static final float FINISH_ANCHOR = 0.25f;

    private final int touchSlop;
    private DragEdge dragEdge = DragEdge.TOP;
    private View scrollChild;
    private SwipeBackListener listener;
    private float downY;
    private boolean dragging = false;

    public SwipeBackLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnSwipeBackListener(SwipeBackListener listener) {
        this.listener = listener;
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
    }

    public void setScrollChild(View scrollChild) {
        this.scrollChild = scrollChild;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) return false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            dragging = startsDrag(ev);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) return false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = dragging || startsDrag(ev);
                if (dragging) moveTo(distance(ev));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) release(distance(ev));
                dragging = false;
                break;
        }
        return true;
    }

    private boolean startsDrag(MotionEvent ev) {
        boolean childCanScroll = scrollChild != null
                && scrollChild.canScrollVertically(dragEdge == DragEdge.TOP ? -1 : 1);
        return distance(ev) > touchSlop && !childCanScroll;
    }

    private float distance(MotionEvent ev) {
        float distance = dragEdge == DragEdge.TOP ? ev.getY() - downY : downY - ev.getY();
        return Math.max(0f, distance);
    }

    private void moveTo(float distance) {
        getChildAt(0).setTranslationY(dragEdge == DragEdge.TOP ? distance : -distance);
        float fractionScreen = distance / getHeight();
        if (listener != null) listener.onViewPositionChanged(fractionScreen / FINISH_ANCHOR, fractionScreen);
    }

    private void release(float distance) {
        if (distance > getHeight() * FINISH_ANCHOR) {
            ((Activity) getContext()).finish();
            return;
        }
        ValueAnimator settle = ValueAnimator.ofFloat(distance, 0f);
        settle.addUpdateListener(animator -> moveTo((float) animator.getAnimatedValue()));
        settle.start();
    }
}
