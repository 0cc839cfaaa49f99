/*
 * Shows one list page per content object supplied by JieRailFavoriteDAO in a tab view, tracks the
 * visible page, and toggles delete mode from a toolbar button. initView adds the pages. Its
 * completion callback refreshes the first page, may jump to the second page, and then sets
 * isInitComplete. Each page change leaves delete mode on the page being left before
 * currentFavoriteListContent is switched. onResume reloads the lists only after initialization has
 * completed.
 */
package com.evsafen.jierail.activity;

import com.evsafen.jierail.R;
import com.evsafen.jierail.content.JieRailFavoriteListContent;
import com.evsafen.jierail.data.JieRailFavoriteDAO;
import com.evsafen.jierail.data.JieRailQueryTypeDAO;
import com.evsafen.ui.activity.JieUITabActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUINativeAdViewHolder;

import java.util.ArrayList;

public class JieRailFavoriteActivity extends JieUITabActivity {

    /**
     * Page-change indexes are used directly as positions in this list, so its order must match the
     * page order.
     */
    private ArrayList<JieRailFavoriteListContent> favoriteListContentList = new ArrayList<>();
    private JieRailFavoriteListContent currentFavoriteListContent = null;
    /**
     * Stays false until the body content completes, so onResume does no reload before the pages
     * exist.
     */
    private boolean isInitComplete = false;

    private JiePassObject passObject = null;

    @Override
    protected void initView(JiePassObject passObject) {
        this.passObject = passObject;
        super.initView(passObject);

        loadInterstitialAd();
        getSupportActionBar().setTitle("\u6700\u611b\u8def\u7dda");

        favoriteListContentList = JieRailFavoriteDAO.getFavoriteListContentList();

        // Assumes at least one page; an empty list from the DAO makes get(0) throw.
        currentFavoriteListContent = favoriteListContentList.get(0);
        for (JieRailFavoriteListContent content : favoriteListContentList) {
            addBodyContent(content);
        }

        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {
                currentFavoriteListContent.update();
                checkDefaultPage();
                isInitComplete = true;
            }
        });

        addBodyContentChangePageCallback(new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {
                // Delete mode is switched off on the outgoing page so that the toolbar colour
                // resets before the current page changes.
                if (currentFavoriteListContent.isDeleteMode) {
                    changeDeleteMode();
                }
                // The callback data holds the new page index as text. For example, "0" selects the
                // first favorite content.
                currentFavoriteListContent = favoriteListContentList.get(getInt(data.toString()));
                currentFavoriteListContent.update();
            }
        });
    }

    @Override
    protected void setUpTabLayout() {
        // Tabs are set up only when the default query type is "ALL".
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
        addToolbarMenu("\u6392\u5e8f\u6700\u611b\u8def\u7dda", R.drawable.ic_up_down_arrows);
        addToolbarMenu("\u53d6\u6d88\u6700\u611b\u8def\u7dda", R.drawable.ic_delete);
    }

    @Override
    protected void clickToolbarMenu(int position) {
        super.clickToolbarMenu(position);
        String menuTitle = getMenuTitle(position);
        if (menuTitle.equals("\u6392\u5e8f\u6700\u611b\u8def\u7dda")) {
            JieTips.show("\u6392\u5e8f\u6700\u611b\u8def\u7dda\n(\u9577\u6309\u4e0a\u4e0b\u62d6\u62c9\u5373\u53ef\u6392\u5e8f\u8def\u7dda)");
        } else if (menuTitle.equals("\u53d6\u6d88\u6700\u611b\u8def\u7dda")) {
            if (currentFavoriteListContent != null) {
                // Delete mode is toggled only when the current page has favorites; an empty page
                // shows a tip instead.
                if (currentFavoriteListContent.favoriteList.size() > 0) {
                    changeDeleteMode();
                } else {
                    JieTips.show("\u76ee\u524d\u6c92\u6709\u6700\u611b\u8def\u7dda", JieColor.orange);
                }
            }
        }
    }

    private void changeDeleteMode() {
        if (currentFavoriteListContent.isDeleteMode) {
            currentFavoriteListContent.enableDeleteMode(false);
            // Menu index 2 is coloured primaryDark in delete mode and white when delete mode is
            // off.
            updateToolbarMenuColor(2, JieColor.white);
        } else {
            currentFavoriteListContent.enableDeleteMode(true);
            updateToolbarMenuColor(2, JieColor.primaryDark);
        }
    }

    @Override
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder adViewHolder) {
        super.setBodyBannerAdViewHolder(adViewHolder);
        // Banner media is shown only when the current page has no favorites.
        if (currentFavoriteListContent.favoriteList.size() == 0) {
            adViewHolder.enableTopMedia();
        } else {
            adViewHolder.disableMedia();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isInitComplete) {
            if (favoriteListContentList.size() > 0) {
                if (currentFavoriteListContent != null) {
                    // The list is replaced with the DAO result, and the current page is refreshed
                    // only inside both guards. currentFavoriteListContent is not reassigned, so it
                    // keeps the object it held before.
                    favoriteListContentList = JieRailFavoriteDAO.updateFavoriteList(favoriteListContentList);
                    currentFavoriteListContent.update();
                }
            }
        }
    }
}
