package com.evsafen.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * The body's pages, one shown at a time. Listeners hear of each change of the current page.
 */
public class JieUIViewPager extends FrameLayout {

    private final ArrayList<View> pageList = new ArrayList<>();
    private final ArrayList<OnPageChangeListener> listenerList = new ArrayList<>();
    private int currentItem = 0;

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    public JieUIViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPage(View page) {
        page.setVisibility(pageList.size() == currentItem ? VISIBLE : GONE);
        pageList.add(page);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        if (item < 0 || item >= pageList.size() || item == currentItem) return;
        currentItem = item;
        for (int i = 0; i < pageList.size(); i++) pageList.get(i).setVisibility(i == item ? VISIBLE : GONE);
        for (OnPageChangeListener listener : new ArrayList<>(listenerList)) listener.onPageSelected(item);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listenerList.add(listener);
    }
}
