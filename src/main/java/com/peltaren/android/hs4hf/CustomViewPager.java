package com.peltaren.android.hs4hf;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    private float interceptX = 0;
    private boolean enabled = true;

// Swiping only starts within 10% of either side of the screen
    public CustomViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Uses the x stored by the last intercept, not this event's position.
        if (isWithinSwipeArea())
            return super.onTouchEvent(event);
        else
            return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int actionIndex = MotionEventCompat.getActionIndex(event);

        final int pointerIndex = MotionEventCompat.findPointerIndex(event, actionIndex);
        if (pointerIndex < 0) {
            // The pointer has gone out of bounds.
            return false;
        }

        // Touch x as a fraction of screen width; x=50 on a 1080-pixel screen gives about 0.046,
        // inside the left band.
        interceptX = event.getX() / ADPeltaRen.handler.screenWidth;

        if (isWithinSwipeArea())
            return super.onInterceptTouchEvent(event);
        else
            return false;
    }

    private boolean isWithinSwipeArea() {
        // Exactly 0 counts as outside, which also blocks swipes before any intercept. No swipe
        // while paging is disabled.
        return enabled && (interceptX < 0.1f || interceptX > 0.9f) && interceptX != 0;
    }
    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
