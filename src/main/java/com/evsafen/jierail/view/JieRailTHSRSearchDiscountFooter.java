package com.evsafen.jierail.view;

import com.evsafen.jierail.content.JieRailTrainListContent;
import com.evsafen.jierail.data.JieRailTrainDAO;
import com.evsafen.jierail.vo.JieRailTrain;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.view.JieUIStatusFooter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Footer that re-prices every listed train for the ticket type picked from discountTypeArray. The
 * entries' order must match the order of the comma-separated prices inside each train's priceData.
 */
public class JieRailTHSRSearchDiscountFooter extends JieUIStatusFooter {
    /**
     * The string comparisons in updateDiscount use these exact texts, so an entry changed here
     * must be changed there too.
     */
    private String[] discountTypeArray = {"全票", "孩童/敬老/愛心票", "團體票"};
    public ArrayList<JieRailTrainListContent> trainListContentList = null;

    public JieRailTHSRSearchDiscountFooter(JieUIActivity activity) {
        super(activity);

        this.statusFooterLayout.setBackgroundColor(JieColor.accent);

        this.descTextView.setText("目前顯示票價：全票");
        this.valueTextView.setText("   按此查詢優惠票價   ");
        this.enableValueButton(new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {
                JieAlert.showItems("請選擇查詢票價", discountTypeArray, new JieCallback() {
                    @Override
                    public void onComplete(Object data, JiePassObject passObject) {
                        updateDiscount(Integer.parseInt(data.toString()));
                    }
                });
            }
        });
    }

    /**
     * Index -1 means no item was chosen, and then an interstitial ad is shown instead.
     * trainListContentList must be assigned before the button is tapped.
     */
    private void updateDiscount(int discountTypeIndex) {
        if (discountTypeIndex != -1) {
            final String discountType = discountTypeArray[discountTypeIndex];
            this.descTextView.setText("目前顯示票價：" + discountType);
            for (int i = 0; i < this.trainListContentList.size(); i++) {
                JieRailTrainListContent content = this.trainListContentList.get(i);
                // The price group is the page's own car class (standard, business, free seat), not
                // its position: the business-only return list has business trains on page 0.
                int group = Arrays.asList(JieRailTrainDAO.getTrainListContentLabelArray("THSR", 0)).indexOf(content.label);
                for (JieRailTrain train : content.trainList) {
                    // priceData holds one "&"-separated group per car class, and each group holds
                    // comma-separated prices per ticket type. Example:
                    // "100,50,90&120,60,110" with group 1 and "團體票" (index 2) gives price 110.
                    String[] prices = train.priceData.split("&")[group].split(",");
                    if (discountType.equals("全票")) {
                        train.status = "";
                    } else if (discountType.equals("孩童/敬老/愛心票")) {
                        train.status = discountType;
                    } else if (discountType.equals("團體票")) {
                        // Free-seat cars (group 2) never sell group tickets, so their trains get a
                        // status saying so instead.
                        if (group == 2) {
                            train.status = "無販售團體票";
                        } else {
                            train.status = discountType;
                        }
                    }
                    train.price = prices[discountTypeIndex];
                }
                // Trains of every page are changed in place, but only the visible page is redrawn
                // here.
                if (this.activity.bodyContentViewPager.getCurrentItem() == i) {
                    content.update();
                }
            }
        } else {
            this.activity.showInterstitialAd();
        }
    }
}
