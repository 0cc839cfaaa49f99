/*
 * Stacks pages in a FrameLayout and shows one at a time by setting every other page to GONE, with
 * no swipe between pages. setCurrentItem changes the visible page and then notifies listeners.
 * dispatchTouchEvent watches vertical drags, before passing each event on, to detect a pull-down
 * on a page already scrolled to its top.
 */
package com.evsafen.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * The body's pages, one shown at a time. Listeners hear of each change of the current page, and
 * the pull-down listener hears of a downward drag while the current page is scrolled to its top.
 */
public class JieUIViewPager extends FrameLayout {

    private final ArrayList<View> pageList = new ArrayList<>();
    private final ArrayList<OnPageChangeListener> listenerList = new ArrayList<>();
    private int currentItem = 0;
    private Runnable pullDownListener;
    /**
     * Y position of the latest ACTION_DOWN; each move is measured against it.
     */
    private float downY;

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    public JieUIViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPage(View page) {
        // Only a page added at the current index is shown: with currentItem 0, the first page is
        // visible and later ones start hidden.
        page.setVisibility(pageList.size() == currentItem ? VISIBLE : GONE);
        pageList.add(page);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        // Out-of-range indexes and the page already shown are ignored, so listeners hear only real
        // changes.
        if (item < 0 || item >= pageList.size() || item == currentItem) return;
        currentItem = item;
        for (int i = 0; i < pageList.size(); i++) pageList.get(i).setVisibility(i == item ? VISIBLE : GONE);
        // Listeners are called on a copy so one may add another while being notified.
        for (OnPageChangeListener listener : new ArrayList<>(listenerList)) listener.onPageSelected(item);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listenerList.add(listener);
    }

    public void setOnPullDownListener(Runnable listener) {
        pullDownListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pullDownListener != null && currentItem < pageList.size()
                && event.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop() && !canScrollUp(pageList.get(currentItem))) {
            pullDownListener.run();
        }
        // The event is always passed on, so the pages still scroll and receive taps.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Whether the view or one of its children is scrolled down from its top.
     */
    private static boolean canScrollUp(View view) {
        // Direction -1 asks whether the view can still scroll toward its top.
        if (view.canScrollVertically(-1)) return true;
        if (view instanceof ViewGroup) {
            // Any scrollable descendant counts, so a list nested inside a page blocks the
            // pull-down until it too is at its top.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (canScrollUp(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }
}
