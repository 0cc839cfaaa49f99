/*
 * Shows one booking, taken from slot 0 of the pass object, with a header content and a list
 * content that share the same ticket. After the body is added the DAO checks the ticket status,
 * and cancelTicket later reads that status from the list content to choose its dialog path. The
 * toolbar offers online payment and cancel/delete, each behind confirmation dialogs in which
 * declining shows an interstitial ad. openTrainDetail opens the train detail screen for the booked
 * train or trains. On resume the screen closes itself once the DAO no longer holds the ticket.
 */
package com.evsafen.jierail.activity;

import com.evsafen.jierail.R;
import com.evsafen.jierail.content.JieRailTicketDetailHeaderContent;
import com.evsafen.jierail.content.JieRailTicketDetailListContent;
import com.evsafen.jierail.data.JieRailQueryTypeDAO;
import com.evsafen.jierail.data.JieRailTicketDAO;
import com.evsafen.jierail.vo.JieRailStation;
import com.evsafen.jierail.vo.JieRailTicket;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

public class JieRailTicketDetailActivity extends JieUIActivity {
    private JieRailTicketDetailHeaderContent ticketDetailHeaderContent = null;
    private JieRailTicketDetailListContent ticketDetailListContent = null;
    private JieRailTicket ticket = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        loadInterstitialAd();

        // Slot 0 must hold a JieRailTicket; every later method dereferences this field.
        ticket = (JieRailTicket) passObject.getObject(0);
        getSupportActionBar().setTitle(JieRailQueryTypeDAO.getQueryTypeName(ticket.queryType) + "訂票紀錄");
        // Adds 120dp to the existing header height to make room for the ticket header content.
        updateHeaderContentHeight(getHeaderContentHeight() + EvsaFenTools.dpToPx(120));

        ticketDetailHeaderContent = new JieRailTicketDetailHeaderContent();
        ticketDetailHeaderContent.ticket = ticket;
        addHeaderContent(ticketDetailHeaderContent);

        ticketDetailListContent = new JieRailTicketDetailListContent();
        ticketDetailListContent.ticket = ticket;
        addBodyContent(ticketDetailListContent);

        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                // Runs only after the body content exists, because the status check writes into
                // ticketDetailListContent.
                JieRailTicketDAO.checkTicketStatus(ticketDetailListContent, ticket);
            }
        });
    }

    @Override
    protected void addToolbarMenu() {
        super.addToolbarMenu();

        addToolbarMenu("前往線上付款", R.drawable.ic_money);
        addToolbarMenu("取消/刪除訂票", R.drawable.ic_delete);
    }

    @Override
    protected void clickToolbarMenu(int menu) {
        super.clickToolbarMenu(menu);

        String menuTitle = getMenuTitle(menu);

        // Matches by substring against the titles added in addToolbarMenu, so renaming those
        // titles needs matching changes here.
        if (menuTitle.contains("線上付款")) {
            payTicket();
        } else if (menuTitle.contains("取消/刪除訂票")) {
            cancelTicket();
        }
    }

    @Override
    public void openHotelSiteActivity(JieLocation location) {
        // Ignores the passed location and always uses the ticket's destination station name and
        // coordinates.
        JieRailStation station = ticket.getToStation();
        super.openHotelSiteActivity(new JieLocation(station.name, station.lat, station.lng));
    }

    public void payTicket() {
        JieAlert.showConfirm("開啟線上訂票紀錄", "為避免不必要的糾紛，請先特別注意："
                + "這將會前往"+ JieRailQueryTypeDAO.getQueryTypeName(ticket.queryType) +"線上訂票紀錄網站，"
                + "本App不負責任何金流相關業務與法律責任，任何線上付款交易都與本App無關。"
                + "\n\n如果您付款之後需要退款，一樣必須在"
                + JieRailQueryTypeDAO.getQueryTypeName(ticket.queryType) +"線上訂票網站上或自行至實體車站辦理退款。"
                + "\n\n※在App中取消/刪除訂票無法幫您自動退款喔！"
                + "\n\n確定要開啟線上訂票紀錄嗎？"
                + "\n(確定表示您已完全理解並同意)", new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                // Index 1 is the confirming button; any other result, including dismissal, shows
                // an interstitial ad instead of opening payment.
                int index = getInt(object.toString());
                if (index == 1) {
                    JieRailTicketDAO.openPayTicket(ticket);
                } else {
                    showInterstitialAd();
                }
            }
        });
    }

    public void cancelTicket() {
        // Overdue, cancelled, collected or expired bookings skip the cancel flow and are only
        // deleted locally.
        if (ticketDetailListContent.status.equals("已逾期") ||
            ticketDetailListContent.status.equals("已取消") ||
            ticketDetailListContent.status.equals("已取票") ||
            ticketDetailListContent.status.equals("已過期")) {
            confirmCancelTicketDirectly();
        } else if (JieRailTicketDAO.checkExpired(ticket)) {
            // A ticket the DAO reports as expired goes straight to the cancel confirmation without
            // the payment questions.
            confirmCancelTicket();
        } else {
            JieAlert.show("取消/刪除訂票", "此訂票是否已經付款？", "尚未付款", "已經付款", new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject passObject) {
                    int index = getInt(object.toString());
                    // Index 1 means already paid, which leads to the pickup/refund question; index
                    // 0 (not paid) goes to confirmCancelTicket.
                    if (index == 1) {
                        JieAlert.show("取消/刪除訂票", "此訂票是否已經取票或退款？", "已取票或退款", "尚未取票或退款", new JieCallback() {
                            @Override
                            public void onComplete(Object object, JiePassObject passObject) {
                                int index = getInt(object.toString());
                                // Index 1 means not yet collected or refunded, so the user is told
                                // to refund first; index 0 (already done) may proceed to cancel.
                                if (index == 1) {
                                    JieAlert.show("取消/刪除訂票", "請先前往" + JieRailQueryTypeDAO.getQueryTypeName(ticket.queryType) + "訂票網站或實體車站辦理退款！", "前往訂票網站取消付款", "我知道了", new JieCallback() {
                                        @Override
                                        public void onComplete(Object object, JiePassObject passObject) {
                                            int index = getInt(object.toString());
                                            // Here index 1 is the acknowledge button and only
                                            // shows an ad; any other index opens the DAO's
                                            // cancel-payment page.
                                            if (index == 1) {
                                                showInterstitialAd();
                                            } else {
                                                JieRailTicketDAO.openCancelPayTicket(ticket);
                                            }
                                        }
                                    });
                                } else {
                                    confirmCancelTicket();
                                }
                            }
                        });
                    } else {
                        confirmCancelTicket();
                    }
                }
            });
        }
    }

    private void confirmCancelTicket() {
        JieAlert.show("取消/刪除訂票", "確定要取消/刪除訂票嗎？\n(取消/刪除後將無法恢復紀錄)", "不確定，再考慮一下", "確定取消/刪除", new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                int index = getInt(object.toString());
                if (index == 1) {
                    // Cancellation itself is delegated to JieRailCancelActivity, which receives
                    // the ticket.
                    openActivity(JieRailCancelActivity.class, ticket);
                } else {
                    showInterstitialAd();
                }
            }
        });
    }

    private void confirmCancelTicketDirectly() {
        JieAlert.show("刪除訂票紀錄", "確定要刪除訂票紀錄嗎？\n(刪除後將無法恢復紀錄)", "不確定，再考慮一下", "確定刪除", new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                int index = getInt(object.toString());
                if (index == 1) {
                    // The record is removed before the alert, so it is gone even if the user never
                    // taps return.
                    JieRailTicketDAO.removeTicket(ticket);
                    JieAlert.show("已刪除訂票紀錄", "", "", "返回", new JieCallback() {
                        @Override
                        public void onComplete(Object object, JiePassObject passObject) {
                            // showInterstitialAd returns false when no ad is shown; finishing in
                            // both branches closes the screen whether or not an ad appears.
                            if (showInterstitialAd(new JieCallback() {
                                @Override
                                public void onComplete(Object object, JiePassObject passObject) {
                                    finish();
                                }
                            }) == false)
                            {
                                finish();
                            }
                        }
                    });
                } else {
                    showInterstitialAd();
                }
            }
        });
    }

    public void openTrainDetail() {
        // Only THSR bookings with a return train offer a choice; the return option swaps from/to
        // stations because the train runs the other way.
        if (ticket.queryType.equals("THSR") && ticket.getBackTrain() != null) {
            String[] items = new String[]{"去程列車動態", "返程列車動態"};
            JieAlert.showItems("請選擇", items, new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject passObject) {
                    int index = getInt(object.toString());
                    if (index == 0) {
                        openActivity(JieRailTrainDetailActivity.class, ticket.getGoTrain(), ticket.getFromStation(), ticket.getToStation());
                    } else if (index == 1) {
                        openActivity(JieRailTrainDetailActivity.class, ticket.getBackTrain(), ticket.getToStation(), ticket.getFromStation());
                    } else {
                        showInterstitialAd();
                    }
                }
            });
        } else {
            openActivity(JieRailTrainDetailActivity.class, ticket.getGoTrain(), ticket.getFromStation(), ticket.getToStation());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ticket stays null until initView assigns it, so the check is skipped in that case.
        if (this.ticket == null) {
            return;
        }
        // Closes the screen when the ticket is no longer stored, so a deleted booking is not left
        // on display.
        if (JieRailTicketDAO.containsTicket(ticket) == false) {
            finish();
        }
    }
}
