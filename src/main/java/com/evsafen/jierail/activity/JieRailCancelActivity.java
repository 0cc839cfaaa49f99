/*
 * Cancels one stored rail ticket through a web content view, then reports the outcome in an alert.
 * initView takes the ticket from the pass object and gives it to a JieRailCancelWebContent. Once
 * the body content reports that it is complete, initView asks that content to load the cancel URL.
 * The response goes to cancelTicketSuccess or cancelTicketFail, and each of these shows an alert
 * whose button finishes the activity, after an interstitial ad when one is shown. The ticket field
 * is shared by both handlers and by openHotelSiteActivity.
 */
package com.evsafen.jierail.activity;

import com.evsafen.jierail.content.JieRailCancelWebContent;
import com.evsafen.jierail.data.JieRailTicketDAO;
import com.evsafen.jierail.vo.JieRailStation;
import com.evsafen.jierail.vo.JieRailTicket;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUINativeAdViewHolder;
import com.evsafen.ui.vo.JieLocation;

public class JieRailCancelActivity extends JieUIActivity {

    private JieRailCancelWebContent cancelWebContent = null;
    /**
     * Set once in initView, before any callback can run; the handlers and openHotelSiteActivity
     * read it and do not check it for null.
     */
    private JieRailTicket ticket = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        loadInterstitialAd();
        getSupportActionBar().setTitle("\u53d6\u6d88/\u522a\u9664\u8a02\u7968");

        // The pass object must hold a JieRailTicket at index 0, or this cast throws a
        // ClassCastException.
        ticket = (JieRailTicket) passObject.getObject(0);

        cancelWebContent = new JieRailCancelWebContent();
        cancelWebContent.ticket = ticket;

        // When the ticket code equals this fixed marker string, no web content is added and no
        // cancel request is made; the failure alert appears at once with a preset message. A null
        // code would throw here.
        if (cancelWebContent.ticket.code.equals("\u7dda\u4e0a\u8a02\u7968\u7d00\u9304")) {
            cancelTicketFail("\u8acb\u5148\u67e5\u770b\u7dda\u4e0a\u8a02\u7968\u7d00\u9304");
        } else {
            addBodyContent(cancelWebContent);
            // The cancel URL is loaded only after the body content reports that it has finished,
            // not when the content is added.
            addBodyContentCompleteCallback(new JieCallback() {
                @Override
                public void onComplete(Object data, JiePassObject passObject) {
                    cancelWebContent.loadCancelTicketUrl(new JieResponse() {
                        @Override
                        public void onSuccess(Object data, JiePassObject passObject) {
                            cancelTicketSuccess(data.toString());
                            // Both outcomes close the loading indicator after their alert is
                            // shown.
                            closeLoading();
                        }

                        @Override
                        public void onFailure(String error, JiePassObject passObject) {
                            cancelTicketFail(error);
                            closeLoading();
                        }
                    });
                }
            });
        }

        // The banner is enabled on both branches, including the early failure path.
        enableBodyBannerAd();
    }

    /**
     * The stored ticket is removed before the alert opens, so the record is gone whichever way the
     * alert is dismissed.
     */
    private void cancelTicketSuccess(String msg) {
        JieRailTicketDAO.removeTicket(ticket);

        JieAlert.show(
                "\u53d6\u6d88\u8a02\u7968\u6210\u529f",
                msg,
                null,
                "\u8fd4\u56de\u8a02\u7968\u7d00\u9304",
                new JieCallback() {
                    @Override
                    public void onComplete(Object data, JiePassObject passObject) {
                        // showInterstitialAd returns false when no ad is shown; finish is then
                        // called directly. Otherwise finish runs from the ad's completion
                        // callback, so each path finishes exactly once.
                        if (showInterstitialAd(new JieCallback() {
                            @Override
                            public void onComplete(Object data, JiePassObject passObject) {
                                finish();
                            }
                        }) == false) {
                            finish();
                        }
                    }
                });
    }

    private void cancelTicketFail(String msg) {
        // The alert offers two buttons, and a fixed guidance text is appended to the error
        // message.
        JieAlert.show(
                "\u53d6\u6d88\u8a02\u7968\u5931\u6557",
                msg + "\n\n\u5982\u679c\u60a8\u7684\u8eca\u7968\u662f\u300e\u5df2\u9818\u53d6\u300f\u3001\u300e\u5df2\u53d6\u6d88\u300f\u6216\u662f\u300e\u5df2\u903e\u671f\u300f\u5373\u53ef\u76f4\u63a5\u522a\u9664\u3002\n\n\u63d0\u9192\u60a8\uff1a\u82e5\u903e\u671f\u672a\u53d6\u6b21\u6578\u904e\u591a\u53ef\u80fd\u6703\u88ab\u7cfb\u7d71\u505c\u6b0a\u3002\n\n\u662f\u5426\u8981\u76f4\u63a5\u522a\u9664\u6b64\u7b46\u7d00\u9304?",
                "\u76f4\u63a5\u522a\u9664",
                "\u8fd4\u56de\u8a02\u7968\u7d00\u9304",
                new JieCallback() {
                    @Override
                    public void onComplete(Object data, JiePassObject passObject) {

                        // The stored ticket is removed only when the alert result parses to 0. Any
                        // other result keeps the record, and both cases then finish as on success.
                        if (getInt(data.toString()) == 0) {
                            JieRailTicketDAO.removeTicket(ticket);
                        }

                        if (showInterstitialAd(new JieCallback() {
                            @Override
                            public void onComplete(Object data, JiePassObject passObject) {
                                finish();
                            }
                        }) == false) {
                            finish();
                        }
                    }
                });
    }

    @Override
    public void openHotelSiteActivity(JieLocation toLocation) {
        // The incoming location is ignored and replaced by the ticket's destination station name
        // and coordinates.
        JieRailStation toStation = this.ticket.getToStation();
        toLocation = new JieLocation(toStation.name, toStation.lat, toStation.lng);
        super.openHotelSiteActivity(toLocation);
    }

    @Override
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder adViewHolder) {
        super.setBodyBannerAdViewHolder(adViewHolder);
        adViewHolder.enableTopMedia();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key does not leave the activity while the cancel is
        // running; it only shows an orange tip.
        JieTips.show("\u6b63\u5728\u53d6\u6d88\u8a02\u7968\u4e2d\uff0c\u8acb\u7a0d\u5019...", JieColor.orange);
    }
}
