/*
 * Shows one list page per content object supplied by JieRailFastDAO in a tab view, tracks the
 * visible page, and toggles delete mode from a toolbar button. initView adds the pages. Its
 * completion callback refreshes the first page, may jump to the second page, and then sets
 * isInitComplete. Each page change leaves delete mode on the page being left before
 * currentFastListContent is switched. onResume reloads data only after initialization has
 * completed.
 */
package com.evsafen.jierail.activity;

import com.evsafen.jierail.R;
import com.evsafen.jierail.content.JieRailFastListContent;
import com.evsafen.jierail.data.JieRailFastDAO;
import com.evsafen.jierail.data.JieRailQueryTypeDAO;
import com.evsafen.ui.activity.JieUITabActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUINativeAdViewHolder;

import java.util.ArrayList;

public class JieRailFastActivity extends JieUITabActivity {

    /**
     * The list order must match the page order, because page-change indexes are used directly as
     * positions in this list.
     */
    private ArrayList<JieRailFastListContent> fastListContentList = new ArrayList<>();
    private JieRailFastListContent currentFastListContent = null;
    /**
     * Stays false until the body content completes, so onResume does no refresh before the pages
     * exist.
     */
    private boolean isInitComplete = false;

    private JiePassObject passObject = null;

    @Override
    protected void initView(JiePassObject passObject) {
        this.passObject = passObject;
        super.initView(passObject);

        loadInterstitialAd();
        getSupportActionBar().setTitle("\u6436\u7968\u5feb\u624b");

        fastListContentList = JieRailFastDAO.getFastListContentList();

        // Assumes the DAO returns at least one page; an empty list makes get(0) throw.
        currentFastListContent = fastListContentList.get(0);
        for (JieRailFastListContent content : fastListContentList) {
            addBodyContent(content);
        }

        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {
                currentFastListContent.update();
                checkDefaultPage();
                isInitComplete = true;
            }
        });

        addBodyContentChangePageCallback(new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {
                // Delete mode is switched off on the outgoing page so that the toolbar colour is
                // reset before the current page changes.
                if (currentFastListContent.isDeleteMode) {
                    changeDeleteMode();
                }
                // The callback data carries the new page index as text. For example, "1" selects
                // the second content in the list.
                currentFastListContent = fastListContentList.get(getInt(data.toString()));
                currentFastListContent.update();
            }
        });
    }

    @Override
    protected void setUpTabLayout() {
        // The tab bar is set up only when the default query type is "ALL"; any other type shows no
        // tabs.
        if (JieRailQueryTypeDAO.defaultQueryType.equals("ALL")) {
            super.setUpTabLayout();
        }
    }

    private void checkDefaultPage() {
        if (JieRailQueryTypeDAO.defaultQueryType.equals("ALL")) {
            // With type "ALL" and "THSR" passed at index 0, the view pager moves to page 1 after a
            // 0.1 delay.
            if (this.passObject.contains(0) && this.passObject.getString(0).equals("THSR")) {
                JieDelayCall.delay(0.1, new JieCallback() {
                    @Override
                    public void onComplete(Object data, JiePassObject passObject) {
                        bodyContentViewPager.setCurrentItem(1);
                    }
                });
            }
        }
    }

    @Override
    protected void addToolbarMenu() {
        super.addToolbarMenu();
        addToolbarMenu("\u6392\u5e8f\u6436\u7968\u5feb\u624b", R.drawable.ic_up_down_arrows);
        addToolbarMenu("\u53d6\u6d88\u6436\u7968\u5feb\u624b", R.drawable.ic_delete);
    }

    @Override
    protected void clickToolbarMenu(int position) {
        super.clickToolbarMenu(position);
        String menuTitle = getMenuTitle(position);
        if (menuTitle.equals("\u6392\u5e8f\u6436\u7968\u5feb\u624b")) {
            JieTips.show("\u6392\u5e8f\u6436\u7968\u5feb\u624b\n(\u9577\u6309\u4e0a\u4e0b\u62d6\u62c9\u5373\u53ef\u6392\u5e8f\u6436\u7968\u5feb\u624b)");
        } else if (menuTitle.equals("\u53d6\u6d88\u6436\u7968\u5feb\u624b")) {
            if (currentFastListContent != null) {
                // The toggle runs only when the current page has entries; an empty page shows a
                // tip instead.
                if (currentFastListContent.fastList.size() > 0) {
                    changeDeleteMode();
                } else {
                    JieTips.show("\u76ee\u524d\u6c92\u6709\u6436\u7968\u5feb\u624b", JieColor.orange);
                }
            }
        }
    }

    private void changeDeleteMode() {
        if (currentFastListContent.isDeleteMode) {
            currentFastListContent.enableDeleteMode(false);
            // Menu index 2 is coloured primaryDark while delete mode is on and white when it is
            // off.
            updateToolbarMenuColor(2, JieColor.white);
        } else {
            currentFastListContent.enableDeleteMode(true);
            updateToolbarMenuColor(2, JieColor.primaryDark);
        }
    }

    @Override
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder adViewHolder) {
        super.setBodyBannerAdViewHolder(adViewHolder);
        // Banner media is shown only when the current page has no entries.
        if (currentFastListContent.fastList.size() == 0) {
            adViewHolder.enableTopMedia();
        } else {
            adViewHolder.disableMedia();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isInitComplete) {
            if (fastListContentList.size() > 0 && currentFastListContent != null) {
                // The list is replaced with the DAO result, but currentFastListContent is not
                // reassigned here, so it keeps the object it held before. update still runs when
                // the guard fails.
                fastListContentList = JieRailFastDAO.updateFastList(fastListContentList);
            }
            currentFastListContent.update();
        }
    }
}
