/*
 * Shows the saved quick-booking entries as tabbed pages, one per list content returned by
 * JieRailFastDAO, and tracks which page is current. initView stores the pass object and adds every
 * content to the body. Once loading completes, it refreshes the first page and, when the default
 * query type is "ALL" and slot 0 is "THSR", switches to page 1. A page change leaves delete mode
 * on the old page and then refreshes the new one. Toolbar menu 1 toggles delete mode, and its
 * colour shows the state. After init, onResume reloads the lists from the DAO, so entries added or
 * removed elsewhere appear on return.
 */
package com.evsafen.rail.activity;

import com.evsafen.rail.content.JieRailFastListContent;
import com.evsafen.rail.data.JieRailFastDAO;
import com.evsafen.rail.data.JieRailQueryTypeDAO;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUITabActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUINativeAdViewHolder;

import java.util.ArrayList;

/**
 * 搶票快手主Activity(僅負責顯示)
 */
public class JieRailFastActivity extends JieUITabActivity {

    //搶票快手相關資訊
    private ArrayList<JieRailFastListContent> fastListContentList = new ArrayList<JieRailFastListContent>();
    /**
     * This is the page that toolbar actions, the ad layout choice and refreshes act on; it starts
     * at index 0 and follows page changes.
     */
    private JieRailFastListContent currentFastListContent = null;

    private boolean isInitComplete = false;     //初始化是否完成
    /**
     * The pass object is kept because checkDefaultPage reads slot 0 later, from the body-complete
     * callback.
     */
    private JiePassObject passObject = null;    //原始傳來的物件

    @Override
    protected void initView(JiePassObject passObject) {
        this.passObject = passObject;

        super.initView(passObject);

        loadInterstitialAd();   //開始準備進場廣告

        setTitle("搶票快手");

        //搶票快手內容列表
        fastListContentList = JieRailFastDAO.getFastListContentList();
        // The DAO must return at least one content, because index 0 is taken as the first page.
        currentFastListContent = fastListContentList.get(0); //顯示第一頁

        //遍歷所有快手內容
        for(JieRailFastListContent fastListContent: fastListContentList) {
            //傳遞進Body顯示
            addBodyContent(fastListContent);
        }

        //載入完畢更新列表
        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject newPassObject) {
                currentFastListContent.update();

                //檢查是否要開啟高鐵快手
                checkDefaultPage();

                isInitComplete = true;
            }
        });

        //頁面切換
        addBodyContentChangePageCallback(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject newPassObject) {
                // Delete mode is switched off on the outgoing page first, which also resets menu
                // 1's colour before the current page changes.
                if(currentFastListContent.isDeleteMode) { //移除編輯模式
                    changeDeleteMode();
                }

                //切換搶票快手內容
                int position = getInt(object.toString());
                currentFastListContent = fastListContentList.get(position);
                currentFastListContent.update(); //更新列表
            }
        });
    }

    @Override
    protected void setUpTabLayout() {
        //查詢類型為ALL才顯示分頁
        if(JieRailQueryTypeDAO.defaultQueryType.equals("ALL")) {
            // Without "ALL" no tabs are built, though every content is still added to the body.
            super.setUpTabLayout();
        }
    }

    //檢查是否需要顯示高鐵快手
    private void checkDefaultPage() {
        //查詢類型為ALL才顯示分頁
        if(JieRailQueryTypeDAO.defaultQueryType.equals("ALL")) {
            if(passObject.contains(0) && passObject.getString(0).equals("THSR")) {
                // The switch to page 1 is done through JieDelayCall with a 0.1 delay rather than
                // directly inside the completion callback.
                JieDelayCall.delay(0.1, new JieCallback() {
                    @Override
                    public void onComplete(Object object, JiePassObject newPassObject) {
                        bodyContentViewPager.setCurrentItem(1); //顯示高鐵快手
                    }
                });
            }
        }
    }

    @Override
    protected void addToolbarMenu() {
        super.addToolbarMenu();
        addToolbarMenu("排序搶票快手", R.drawable.ic_up_down_arrows); //排序搶票快手
        // Added second, this item sits at index 1, the index changeDeleteMode recolours.
        addToolbarMenu("取消搶票快手", R.drawable.ic_delete);    //取消搶票快手
    }

    @Override
    protected void clickToolbarMenu(int menuIndex, String menuTitle) {
        super.clickToolbarMenu(menuIndex, menuTitle);

        switch (menuTitle) {
            case "排序搶票快手":
                //提示排序方式
                JieTips.show("排序搶票快手\n(長按上下拖拉即可排序搶票快手)");
                break;
            case "取消搶票快手":
                if(currentFastListContent != null) {
                    // Delete mode is toggled only when the current page has entries; an empty page
                    // just shows a tip.
                    if(currentFastListContent.fastList.size() > 0) { //存在搶票快手
                        changeDeleteMode();
                    } else {
                        JieTips.show("目前沒有搶票快手", JieColor.orange);
                    }
                }
                break;
        }
    }

    //更換刪除模式
    private void changeDeleteMode() {
        // The menu colour mirrors the mode: white in normal mode, primaryDark while deleting.
        if(currentFastListContent.isDeleteMode) {
            currentFastListContent.enableDeleteMode(false);  //取消刪除模式
            updateToolbarMenuColor(1, JieColor.white);   //回到一般工具列模式
        } else {
            currentFastListContent.enableDeleteMode(true);  //打開刪除模式
            updateToolbarMenuColor(1, JieColor.primaryDark); //標示刪除模式
        }
    }

    @Override
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder adViewHolder) {
        super.setBodyBannerAdViewHolder(adViewHolder);

        //沒有快手才顯示廣告大圖
        if(currentFastListContent.fastList.size() == 0) {
            adViewHolder.enableTopMedia();   //顯示廣告大圖
        } else {
            adViewHolder.disableMedia();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(isInitComplete) {
            if(fastListContentList.size() > 0 && currentFastListContent != null) {
                //重新載入快手列表
                fastListContentList = JieRailFastDAO.updateFastList(fastListContentList);
                currentFastListContent.update(); //更新搶票快手
            }
        }
    }
}
