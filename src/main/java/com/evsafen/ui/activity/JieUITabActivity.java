/*
 * Gives the body pages a row of equal-width tabs, one per content in bodyContentList, each titled
 * with that content's label, with the current page's tab highlighted. updateTabLayout throws the
 * row away and builds it again whenever a page is added, the page changes, or every content added
 * so far has finished its initView.
 */
package com.evsafen.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;

/**
 * A screen whose body pages are picked with tabs titled with each content's label.
 */
public class JieUITabActivity extends JieUIActivity {

    private LinearLayout tabLayout;
    private boolean isTabLayoutEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already run initView, so pages added there found tabLayout still null
        // and got no tabs; setUpTabLayout builds them now.
        tabLayout = findViewById(R.id.tabLayout);
        bodyContentViewPager.addOnPageChangeListener(position -> updateTabLayout());
        setUpTabLayout();
        // A label a content sets in its posted initView shows only after this rebuild, which runs
        // once, when every content added so far has finished.
        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {
                updateTabLayout();
            }
        });
    }

    /**
     * Shows the tabs. Without it the pages still change through bodyContentViewPager.
     */
    protected void setUpTabLayout() {
        isTabLayoutEnabled = true;
        updateTabLayout();
    }

    @Override
    protected void addBodyContent(JieUIContent content) {
        super.addBodyContent(content);
        updateTabLayout();
    }

    /**
     * The callback gets the new page index on each change of page, not for the first page.
     */
    protected void addBodyContentChangePageCallback(final JieCallback callback) {
        bodyContentViewPager.addOnPageChangeListener(position -> callback.onComplete(position));
    }

    private void updateTabLayout() {
        // Null while super.onCreate runs initView, because onCreate looks the row up only
        // afterwards.
        if (tabLayout == null || !isTabLayoutEnabled) return;
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.removeAllViews();
        for (int i = 0; i < bodyContentList.size(); i++) {
            final int position = i;
            TextView tabTextView = new TextView(this);
            tabTextView.setText(bodyContentList.get(i).label);
            tabTextView.setGravity(Gravity.CENTER);
            tabTextView.setPadding(0, EvsaFenTools.dpToPx(12), 0, EvsaFenTools.dpToPx(12));
            boolean selected = i == bodyContentViewPager.getCurrentItem();
            tabTextView.setTextColor(selected ? JieColor.white : JieColor.grayLight);
            tabTextView.setBackgroundColor(selected ? JieColor.primaryDark : JieColor.primary);
            tabTextView.setOnClickListener(view -> bodyContentViewPager.setCurrentItem(position));
            // Width 0 with weight 1 shares the row equally, so three tabs take a third each.
            tabLayout.addView(tabTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
