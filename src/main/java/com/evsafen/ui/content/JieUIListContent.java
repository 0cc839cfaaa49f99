package com.evsafen.ui.content;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evsafen.ui.R;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.view.JieUINativeAdViewHolder;

import java.util.ArrayList;

/**
 * A scrolling list of rows, one per item. Subclasses bind each row in setItemViewHolder and handle
 * taps in clickItemViewHolder. With long-press drag on, a row held down can be dragged up or down;
 * each step swaps it with its neighbour through swapItemViewHolder.
 */
public class JieUIListContent extends JieUIContent {

    private final ArrayList<Object> itemList = new ArrayList<>();
    private final ArrayList<JieUIListItemViewHolder> holderList = new ArrayList<>();
    private ScrollView scrollView;
    private LinearLayout listLayout;
    private boolean longPressDrag = false;
    private int dragPosition = -1;

    /**
     * The row layout. Its views carry the ids that JieUIListItemViewHolder looks up.
     */
    protected int getItemViewSource() {
        return R.layout.jie_ui_layout_list_item;
    }

    protected void setItemViewHolder(JieUIListItemViewHolder itemViewHolder, int position) {
    }

    protected void clickItemViewHolder(JieUIListItemViewHolder itemViewHolder, int position) {
    }

    /**
     * A drag moved the row at fromPosition one step to toPosition. The base swaps its own items;
     * a subclass mirrors the swap in its data. Both rows are bound again afterwards.
     */
    protected void swapItemViewHolder(JieUIListItemViewHolder fromItemViewHolder, JieUIListItemViewHolder toItemViewHolder, int fromPosition, int toPosition) {
        JieArrayListTools.swap(itemList, fromPosition, toPosition);
    }

    /**
     * Stand-in hook: ads are not carried, so no ad row is ever bound.
     */
    protected void setNativeAdViewHolder(JieUINativeAdViewHolder nativeAdViewHolder, int position) {
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        scrollView = new ScrollView(activity);
        listLayout = new LinearLayout(activity);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listLayout);
        return scrollView;
    }

    protected void addItem(Object item) {
        itemList.add(item);
        refreshAllItems();
    }

    protected void addAllItems(ArrayList<?> list) {
        itemList.addAll(list);
        refreshAllItems();
    }

    /**
     * Replaces every item with a copy of the list.
     */
    protected void updateAllItems(ArrayList<?> list) {
        itemList.clear();
        itemList.addAll(list);
        refreshAllItems();
    }

    protected void removeItem(int position) {
        itemList.remove(position);
        refreshAllItems();
    }

    protected Object getItem(int position) {
        return itemList.get(position);
    }

    protected int getItemListSize() {
        return itemList.size();
    }

    /**
     * Makes or drops rows to match the items, then binds every row again once the caller has
     * finished, as an adapter-backed list binds on its next layout pass.
     */
    protected void refreshAllItems() {
        if (listLayout == null) return;
        while (holderList.size() > itemList.size()) {
            listLayout.removeView(holderList.remove(holderList.size() - 1).itemView);
        }
        while (holderList.size() < itemList.size()) {
            View itemView = activity.getLayoutInflater().inflate(getItemViewSource(), listLayout, false);
            final JieUIListItemViewHolder holder = new JieUIListItemViewHolder(itemView);
            itemView.setOnClickListener(view -> clickItemViewHolder(holder, holderList.indexOf(holder)));
            itemView.setOnLongClickListener(view -> startDrag(holder));
            itemView.setOnTouchListener((view, event) -> dragItem(holder, event));
            holderList.add(holder);
            listLayout.addView(itemView);
        }
        listLayout.post(() -> {
            for (int position = 0; position < itemList.size(); position++) setItemViewHolder(holderList.get(position), position);
        });
    }

    /**
     * Stand-in: ads are not carried, so no ad row is added.
     */
    protected void addAdItem() {
    }

    /**
     * Stand-in: ads are not carried, so no ad rows are added.
     */
    protected void insertRepeatAdItem() {
    }

    protected void enableLongPressDrag(boolean enable) {
        longPressDrag = enable;
    }

    private boolean startDrag(JieUIListItemViewHolder holder) {
        if (!longPressDrag) return false;
        dragPosition = holderList.indexOf(holder);
        holder.itemView.getParent().requestDisallowInterceptTouchEvent(true);
        holderList.get(dragPosition).itemView.setAlpha(0.6f);
        return true;
    }

    /**
     * While a row is held, moves it one row at a time to the row under the finger.
     */
    private boolean dragItem(JieUIListItemViewHolder holder, MotionEvent event) {
        if (dragPosition < 0) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float y = holder.itemView.getTop() + event.getY();
            int target = dragPosition;
            for (int i = 0; i < holderList.size(); i++) {
                View itemView = holderList.get(i).itemView;
                if (y >= itemView.getTop() && y < itemView.getBottom()) target = i;
            }
            while (target != dragPosition) {
                int next = dragPosition + (target > dragPosition ? 1 : -1);
                holderList.get(dragPosition).itemView.setAlpha(1f);
                swapItemViewHolder(holderList.get(dragPosition), holderList.get(next), dragPosition, next);
                setItemViewHolder(holderList.get(dragPosition), dragPosition);
                setItemViewHolder(holderList.get(next), next);
                dragPosition = next;
                holderList.get(dragPosition).itemView.setAlpha(0.6f);
            }
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            holderList.get(dragPosition).itemView.setAlpha(1f);
            dragPosition = -1;
            return true;
        }
        return false;
    }

    /**
     * Scrolls so that the row is in the middle of the list.
     */
    protected void scrollToCenter(final int position, final boolean animated) {
        scrollView.post(() -> {
            if (position < 0 || position >= holderList.size()) return;
            View itemView = holderList.get(position).itemView;
            int y = Math.max(0, itemView.getTop() - (scrollView.getHeight() - itemView.getHeight()) / 2);
            if (animated) scrollView.smoothScrollTo(0, y);
            else scrollView.scrollTo(0, y);
        });
    }
}
