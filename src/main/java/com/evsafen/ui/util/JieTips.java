/*
 * Shows a message bar by adding a horizontal layout straight into the current activity's decor
 * view, aligned to the bottom. Only one bar is kept: the static field remembers the last one so
 * the next call can detach it first. A main-thread handler removes the bar after a delay, and an
 * optional action text removes it at once and runs the callback.
 */
package com.evsafen.ui.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.handler.JieCallback;

/**
 * A short message bar at the bottom of the current screen, with an optional action. It goes away
 * by itself after a few seconds, or when the next one is shown.
 */
public class JieTips {

    /**
     * The most recent bar, kept across calls so the next show can take it off its parent.
     */
    private static LinearLayout tipsLayout;

    public static void show(String message) {
        show(message, JieColor.grayDark);
    }

    public static void show(String message, int color) {
        show(message, null, color, null);
    }

    public static void show(String message, String actionTitle, int color, final JieCallback callback) {
        Activity activity = JieActivity.currentActivity;
        // With no current activity there is no window to attach to, so the message is dropped.
        if (activity == null) return;
        if (tipsLayout != null && tipsLayout.getParent() != null) ((ViewGroup) tipsLayout.getParent()).removeView(tipsLayout);

        final LinearLayout layout = new LinearLayout(activity);
        layout.setBackgroundColor(color);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = EvsaFenTools.dpToPx(14);
        layout.setPadding(padding, padding, padding, padding);
        TextView messageTextView = new TextView(activity);
        messageTextView.setText(message);
        messageTextView.setTextColor(Color.WHITE);
        // Width 0 with weight 1 lets the message take all width the action text leaves over.
        layout.addView(messageTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // The action is built only when both a title and a callback are given.
        if (actionTitle != null && callback != null) {
            TextView actionTextView = new TextView(activity);
            actionTextView.setText(actionTitle);
            actionTextView.setTextColor(JieColor.yellowDark);
            actionTextView.setPadding(padding, 0, 0, 0);
            // Tapping detaches the bar before running the callback, so the callback sees the
            // screen without it.
            actionTextView.setOnClickListener(view -> {
                ((ViewGroup) layout.getParent()).removeView(layout);
                callback.onComplete(null);
            });
            layout.addView(actionTextView);
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        tipsLayout = layout;
        // The delay is chosen by the title alone: 3 seconds without one, 6 with one. The parent
        // check skips a bar already removed by a tap or by a newer show.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (layout.getParent() != null) ((ViewGroup) layout.getParent()).removeView(layout);
        }, actionTitle == null ? 3000 : 6000);
    }
}
