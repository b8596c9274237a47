package com.sf.flat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A transparent view over the game that takes every touch while a listened-to ad loads and plays.
 */
public class AssistView extends View {
    private static AssistView sView;

    AssistView(Context context) {
        super(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch, so none reaches the game below while this view is visible.
        return true;
    }

    /** Shows or hides the blocking view; called on the main thread. */
    public static void setNeedBlock(boolean block) {
        MainActivity activity = MainActivity.getMainActivity();
        if (activity == null) return;
        // A new view is made when the activity has changed, because the old one sits in the
        // previous activity's layout.
        if (sView == null || sView.getContext() != activity) {
            sView = new AssistView(activity);
            activity.addAdView(sView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        sView.setVisibility(block ? VISIBLE : GONE);
    }
}
