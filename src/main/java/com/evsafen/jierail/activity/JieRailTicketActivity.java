/*
 * Shows the saved rail booking records as pager pages, one list content per page, loaded from
 * JieRailTicketDAO and added in list order. initView adds the pages and registers two callbacks.
 * Once all body content is added, the first page is refreshed, the default page may be switched,
 * and isInitComplete is set, which gates the refresh in onResume. On a page change,
 * currentTicketListContent is swapped to the list entry at that index and refreshed. The status
 * footer button opens an online lookup URL chosen by the current page's label.
 */
package com.evsafen.jierail.activity;

import com.evsafen.jierail.R;
import com.evsafen.jierail.content.JieRailTicketListContent;
import com.evsafen.jierail.data.JieRailQueryTypeDAO;
import com.evsafen.jierail.data.JieRailTicketDAO;
import com.evsafen.jierail.data.THSR.JieRailTicketTHSRDAO;
import com.evsafen.jierail.data.TRA.JieRailTicketTRADAO;
import com.evsafen.ui.activity.JieUITabActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUINativeAdViewHolder;
import com.evsafen.ui.view.JieUIStatusFooter;

import java.util.ArrayList;

public class JieRailTicketActivity extends JieUITabActivity {
    private ArrayList<JieRailTicketListContent> ticketListContentList = new ArrayList<>();
    private JieRailTicketListContent currentTicketListContent = null;
    private boolean isInitComplete = false;
    private JiePassObject passObject = null;
    private JieUIStatusFooter statusFooter = null;

    @Override
    protected void initView(JiePassObject passObject) {
        this.passObject = passObject;
        super.initView(passObject);

        getSupportActionBar().setTitle("訂票紀錄");
        setUpStatusFooter();

        ticketListContentList = JieRailTicketDAO.getTicketListContentList();
        // Requires at least one list content; an empty list makes get(0) throw, and no page would
        // exist for the callbacks to refresh.
        currentTicketListContent = ticketListContentList.get(0);
        for (JieRailTicketListContent ticketListContent: ticketListContentList) {
            addBodyContent(ticketListContent);
        }

        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                currentTicketListContent.update();
                checkDefaultPage();
                // Set only after the first refresh, so any onResume before this point skips the
                // reload.
                isInitComplete = true;
            }
        });

        addBodyContentChangePageCallback(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                // The callback's object is parsed as the page index, which lines up with
                // ticketListContentList because pages were added in that same order.
                int page = getInt(object.toString());
                currentTicketListContent = ticketListContentList.get(page);

                currentTicketListContent.update();
            }
        });
    }

    private void checkDefaultPage() {
        // Only applies when tabs exist (query type "ALL") and pass object slot 0 is "THSR"; the
        // pager then moves to page 1 through JieDelayCall instead of switching inline.
        if (JieRailQueryTypeDAO.defaultQueryType.equals("ALL") && passObject.contains(0) && passObject.getString(0).equals("THSR")) {
            JieDelayCall.delay(0.1, new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject passObject) {
                    bodyContentViewPager.setCurrentItem(1);
                }
            });
        }
    }

    @Override
    protected void setUpTabLayout() {
        // With any other default query type no tab layout is built, leaving only the pager pages.
        if (JieRailQueryTypeDAO.defaultQueryType.equals("ALL")) {
            super.setUpTabLayout();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always routes to the main activity instead of the default back behaviour.
        backToMainActivity();
    }

    @Override
    protected void addToolbarMenu() {
        super.addToolbarMenu();
        addToolbarMenu("排序訂票紀錄", R.drawable.ic_up_down_arrows);
    }

    @Override
    protected void clickToolbarMenu(int menu) {
        super.clickToolbarMenu(menu);

        if (getMenuTitle(menu).equals("排序訂票紀錄")) {
            // This menu entry only shows a tip; sorting itself happens by long-press dragging in
            // the list.
            JieTips.show("排序訂票紀錄\n(長按上下拖拉即可排序訂票紀錄)");
        }
    }

    @Override
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder nativeAdViewHolder) {
        super.setBodyBannerAdViewHolder(nativeAdViewHolder);

        // Reads the current page's ticket list, so an empty page gets top media and a non-empty
        // one has media disabled.
        if (currentTicketListContent.ticketList.size() == 0) {
            nativeAdViewHolder.enableTopMedia();
        } else {
            nativeAdViewHolder.disableMedia();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isInitComplete == false) {
            return;
        }

        if (ticketListContentList.size() > 0 && currentTicketListContent != null) {
            // Replaces the whole list with the DAO's updated version before refreshing the page
            // the user is on.
            ticketListContentList = JieRailTicketDAO.updateTicketList(ticketListContentList);
            currentTicketListContent.update();
        }
    }

    /* Status Footer */

    private void setUpStatusFooter() {
        statusFooter = new JieUIStatusFooter(this);

        statusFooter.descTextView.setText("※ 誤刪或遺失訂票紀錄了嗎？");
        statusFooter.valueTextView.setText("   按此查詢線上訂票紀錄   ");
        statusFooter.enableValueButton(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                JiePrint.print(currentTicketListContent.label);
                // Only the two known labels map to a lookup URL; a page with any other label makes
                // the button do nothing beyond printing the label.
                if (currentTicketListContent.label.equals("台鐵訂票紀錄")) {
                    EvsaFenTools.openURL(JieRailTicketTRADAO.getCancelTicketUrl());
                } else if (currentTicketListContent.label.equals("高鐵訂票紀錄")) {
                    EvsaFenTools.openURL(JieRailTicketTHSRDAO.getCancelTicketUrl());
                }
            }
        });
    }
}
