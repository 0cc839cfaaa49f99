/*
 * Shows a web page that cancels a stored ticket and deletes the ticket record when the page
 * reports success. initView takes the ticket from slot 0. A ticket whose code is "線上訂票紀錄" goes
 * straight to the failure path; otherwise the web content is added and loads the cancel URL once
 * the body is ready. For THSR tickets an order header is also built, and its send callback hands
 * the entered person id and the web content to the THSR ticket DAO. Success and failure end in
 * alerts whose button index chooses between retrying, deleting the record and finishing, with an
 * interstitial ad shown first when available.
 */
package com.evsafen.rail.activity;

import com.evsafen.rail.content.JieRailCancelWebContent;
import com.evsafen.rail.content.JieRailOrderHeaderContent;
import com.evsafen.rail.data.JieRailTicketDAO;
import com.evsafen.rail.data.thsr.JieRailTicketTHSRDAO;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTicket;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUINativeAdViewHolder;
import com.evsafen.ui.vo.JieLocation;

/**
 * 取消車票流程主Activity(僅負責顯示)
 */
public class JieRailCancelActivity extends JieUIActivity {

    //取消車票相關資訊
    private JieRailCancelWebContent cancelWebContent = null;
    /**
     * Set once in initView and read later by the record deletions and by the hotel lookup.
     */
    private JieRailTicket ticket = null;

    //訂單資訊(高鐵車票)
    public JieRailOrderHeaderContent orderHeaderContent = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        if(checkPassObjectNotNull(passObject.getObject(0))) {
            loadInterstitialAd();

            setTitle("取消/刪除訂票");  //設定標題

            //取出要取消的車票
            ticket = (JieRailTicket)passObject.getObject(0);

            // The cast ticket is checked again before use, because every later step dereferences
            // it.
            if(checkPassObjectNotNull(ticket)) {
                //初始化取消車票資訊內容
                cancelWebContent = new JieRailCancelWebContent();
                cancelWebContent.ticket = ticket;

                //檢查是否為線上訂票紀錄
                if(cancelWebContent.ticket.code.equals("線上訂票紀錄")) {
                    // The page is never loaded for this ticket. The message lacks "檢測碼輸入錯誤", so
                    // cancelTicketFail offers direct deletion instead of a retry.
                    cancelTicketFail("請先查看線上訂票紀錄");
                } else {
                    //載入進入內容
                    addBodyContent(cancelWebContent);
                    addBodyContentCompleteCallback(new JieCallback() {
                        @Override
                        public void onComplete(Object object, JiePassObject newPassObject) {
                            loadCancelTicketUrl();  //載入取消車票網址
                        }
                    });
                }

                //高鐵車票顯示訂單Header
                if(ticket.queryType.equals("THSR")) {
                    // The header order reuses the ticket's stations, trains, person id and ticket
                    // count under the "取消訂票" label.
                    JieRailOrder order = new JieRailOrder("取消訂票", ticket.getFromStation(), ticket.getToStation(),
                            ticket.getGoTrain(), ticket.getBackTrain(), ticket.personId, "",
                            ticket.ticketCount, 0);

                    // The header height is set before the header content is added.
                    setHeaderContentHeight(125); //設定Header顯示高度
                    //初始化訂單Header內容
                    orderHeaderContent = new JieRailOrderHeaderContent();
                    orderHeaderContent.order = order;
                    //傳遞進入Header顯示
                    addHeaderContent(orderHeaderContent);
                    addHeaderContentCompleteCallback(new JieCallback() {
                        @Override
                        public void onComplete(Object object, JiePassObject newPassObject) {
                            // The send handler is registered inside the header's completion
                            // callback, so it is attached only after the header content has
                            // finished loading.
                            orderHeaderContent.addClickSendCallback(new JieCallback() {
                                @Override
                                public void onComplete(Object object, JiePassObject passObject) {
                                    String personId = getString(object);
                                    // The web content is passed along with the person id, so the
                                    // DAO acts on the same page that is loading the cancel URL.
                                    JieRailTicketTHSRDAO.sendOrder(cancelWebContent, personId);
                                }
                            });
                        }
                    });
                }

                enableBodyBannerAd();   //嘗試載入Body廣告
            }
        }
    }

    //載入取消車票網址
    private void loadCancelTicketUrl() {
        // Both outcomes show their dialog and then close the loading animation, so the spinner
        // never outlives a result.
        cancelWebContent.loadCancelTicketUrl(new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                // The success payload's toString() becomes the dialog message.
                cancelTicketSuccess(object.toString());
                closeLoading(); //關閉載入動畫
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                cancelTicketFail(message);
                closeLoading(); //關閉載入動畫
            }
        });
    }

    //取消車票成功顯示
    private void cancelTicketSuccess(String message) {
        //移除車票紀錄
        JieRailTicketDAO.removeTicket(ticket);

        // The first button is null, so "返回訂票紀錄" is the only action, and it finishes the screen
        // after any ad.
        JieAlert.show("取消訂票成功", message, null, "返回訂票紀錄",
                new JieCallback() {
                    @Override
                    public void onComplete(Object object, JiePassObject passObject) {
                        if(!showInterstitialAd(new JieCallback() {
                            @Override
                            public void onComplete(Object object, JiePassObject passObject) {
                                finish();
                            }
                        })) {
                            finish();
                        }
                    }
                });
    }

    //取消車票失敗顯示
    private void cancelTicketFail(String message) {
        // Only a message containing "檢測碼輸入錯誤" offers a retry; every other failure leads to the
        // delete-record dialog.
        if(message.contains("檢測碼輸入錯誤")) {
            JieAlert.show("取消訂票失敗", message, "返回", "再試一次",
                    new JieCallback() {
                        @Override
                        public void onComplete(Object object, JiePassObject passObject) {
                            // Button index 0 ("返回") finishes the screen; any other index reloads
                            // the cancel URL on the same web content.
                            final int response = getInt(object.toString());

                            if(response == 0) { //沒有重試
                                if(!showInterstitialAd(new JieCallback() {
                                    @Override
                                    public void onComplete(Object object, JiePassObject passObject) {
                                        finish();
                                    }
                                })) {
                                    finish();
                                }
                            } else {
                                loadCancelTicketUrl();  //重新載入取消車票網址
                            }
                        }
                    });
        } else { //其他錯誤時詢問是否直接刪除紀錄
            JieAlert.show("取消訂票失敗", message + "\n\n如果您的車票是『已領取』、『已取消』或是『已逾期』即可直接刪除。\n\n提醒您：若逾期未取次數過多可能會被系統停權。\n\n是否要直接刪除此筆紀錄?", "直接刪除", "返回訂票紀錄",
                    new JieCallback() {
                        @Override
                        public void onComplete(Object object, JiePassObject passObject) {
                            // Index 0 ("直接刪除") opens a second confirmation; any other index
                            // finishes without touching the record.
                            final int response = getInt(object.toString());

                            if(response == 0) { //刪除票卷紀錄
                                JieAlert.show("請務必確認", "您的車票是否確定『已領取』、『已取消』或是『已逾期』？\n(確定刪除後將無法恢復紀錄)", "確定刪除", "不確定，再想一下",
                                        new JieCallback() {
                                            @Override
                                            public void onComplete(Object object, JiePassObject passObject) {
                                                final int response = getInt(object.toString());

                                                // Only "確定刪除" (index 0) deletes the record; either
                                                // answer then finishes the screen.
                                                if(response == 0) { //移除訂票紀錄
                                                    JieRailTicketDAO.removeTicket(ticket);
                                                }

                                                if(!showInterstitialAd(new JieCallback() {
                                                    @Override
                                                    public void onComplete(Object object, JiePassObject passObject) {
                                                        finish();
                                                    }
                                                })) {
                                                    finish();
                                                }
                                            }
                                        });
                            } else {
                                if(!showInterstitialAd(new JieCallback() {
                                    @Override
                                    public void onComplete(Object object, JiePassObject passObject) {
                                        finish();
                                    }
                                })) {
                                    finish();
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void openHotelSiteActivity(JieLocation site) {
        JieRailStation station = ticket.getToStation(); //取得目的地資訊
        super.openHotelSiteActivity(new JieLocation(station.name, station.lat, station.lng));
    }

    @Override
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder adViewHolder) {
        super.setBodyBannerAdViewHolder(adViewHolder);
        // On this screen the banner ad always shows its large top image.
        adViewHolder.enableTopMedia();   //顯示廣告大圖
    }

    @Override
    public void onBackPressed() {
        // A screen without its web page (no ticket passed, or an online-record ticket) has nothing
        // to wait for and is left at once.
        if(cancelWebContent == null || cancelWebContent.webView == null) {
            super.onBackPressed();
            return;
        }
        // String.valueOf turns a null URL into the text "null", so the contains check below never
        // runs on null.
        String url = String.valueOf(cancelWebContent.webView.getUrl());
        JiePrint.print(url);
        // Back leaves only when the web view's URL contains this marker. On any other page, or
        // before the first page loads, it shows a wait tip instead.
        if(url.contains("wicket:bookmarkablePage=:tw.com.mitac.webapp.thsr.viewer.History")) {
            super.onBackPressed();  //按下返回鍵
        } else {
            JieTips.show("正在取消訂票中，請稍候...", JieColor.orange);
        }
    }
}
