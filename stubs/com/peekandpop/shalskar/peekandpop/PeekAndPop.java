// Stand-in for PeekAndPop (com.peekandpop.shalskar.peekandpop), which no registry here serves: a
// long press on a registered view shows the peek layout over the activity; moving the same finger
// onto a hold-and-release view holds it, off it leaves it, and lifting ends the peek.
package com.peekandpop.shalskar.peekandpop;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;

public class PeekAndPop {

    public interface OnGeneralActionListener {
        void onPeek(View longClickView, int position);

        void onPop(View longClickView, int position);
    }

    public interface OnHoldAndReleaseListener {
        void onHold(View view, int position);

        void onLeave(View view, int position);

        void onRelease(View view, int position);
    }

    public static class Builder {
        private final Activity activity;
        private int peekLayoutId;
        private ViewGroup parentViewGroup;
        private OnHoldAndReleaseListener onHoldAndReleaseListener;
        private OnGeneralActionListener onGeneralActionListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder peekLayout(int peekLayoutId) {
            this.peekLayoutId = peekLayoutId;
            return this;
        }

        public Builder parentViewGroupToDisallowTouchEvents(ViewGroup parentViewGroup) {
            this.parentViewGroup = parentViewGroup;
            return this;
        }

        public Builder onHoldAndReleaseListener(OnHoldAndReleaseListener listener) {
            this.onHoldAndReleaseListener = listener;
            return this;
        }

        public Builder onGeneralActionListener(OnGeneralActionListener listener) {
            this.onGeneralActionListener = listener;
            return this;
        }

        public PeekAndPop build() {
            return new PeekAndPop(this);
        }
    }

    private final Builder builder;
    private final FrameLayout peekLayout;
    private final View peekView;
    private final List<View> holdAndReleaseViews = new ArrayList<>();
    private View longClickView;
    private View heldView;
    private int position;

    private PeekAndPop(Builder builder) {
        this.builder = builder;
        peekLayout = new FrameLayout(builder.activity);
        peekLayout.setBackgroundColor(Color.argb(160, 0, 0, 0));
        peekView = LayoutInflater.from(builder.activity).inflate(builder.peekLayoutId, peekLayout, false);
        peekLayout.addView(peekView);
    }

    public View getPeekView() {
        return peekView;
    }

    public void addHoldAndReleaseView(int id) {
        holdAndReleaseViews.add(peekView.findViewById(id));
    }

    public void addLongClickView(View view, int position) {
        view.setOnLongClickListener(v -> {
            peek(v, position);
            return true;
        });
        view.setOnTouchListener((v, event) -> {
            if (v == longClickView) onPeekTouch(event);
            // The view still gets every touch, so a plain tap clicks and a press can turn long.
            return false;
        });
    }

    private void peek(View view, int position) {
        longClickView = view;
        this.position = position;
        builder.parentViewGroup.requestDisallowInterceptTouchEvent(true);
        builder.onGeneralActionListener.onPeek(view, position);
        ((ViewGroup) builder.activity.getWindow().getDecorView()).addView(peekLayout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void onPeekTouch(MotionEvent event) {
        View over = viewAt(event.getRawX(), event.getRawY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                builder.parentViewGroup.requestDisallowInterceptTouchEvent(true);
                if (over != heldView) {
                    if (heldView != null) builder.onHoldAndReleaseListener.onLeave(heldView, position);
                    if (over != null) builder.onHoldAndReleaseListener.onHold(over, position);
                    heldView = over;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (over != null) builder.onHoldAndReleaseListener.onRelease(over, position);
                pop();
                break;
            case MotionEvent.ACTION_CANCEL:
                pop();
                break;
        }
    }

    private void pop() {
        ((ViewGroup) peekLayout.getParent()).removeView(peekLayout);
        View view = longClickView;
        longClickView = null;
        heldView = null;
        builder.onGeneralActionListener.onPop(view, position);
    }

    private View viewAt(float rawX, float rawY) {
        int[] location = new int[2];
        for (View view : holdAndReleaseViews) {
            view.getLocationOnScreen(location);
            if (rawX >= location[0] && rawX < location[0] + view.getWidth()
                    && rawY >= location[1] && rawY < location[1] + view.getHeight()) {
                return view;
            }
        }
        return null;
    }
}
