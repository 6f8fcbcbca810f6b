/*
 * Frame layout drawn at 96% opacity. Its children still get touches through super, but the parent
 * is told that every touch was consumed.
 */
package com.cyralix.design.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public final class ActivityBarLayout extends FrameLayout {
    public ActivityBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);

        // 0.96 leaves a slight see-through effect over content behind the bar.
        this.setAlpha(0.96F);
    }

    // Always consumes the event so touches never reach views underneath.
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        return true;
    }
}
