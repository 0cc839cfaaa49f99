/*
 * Train search result holding display strings, a color int, and the raw priceData and stationData
 * strings.
 */
package com.evsafen.jierail.vo;

public class JieRailTrain implements Cloneable {
    public String queryType = "";
    public String code = "";
    public String line = "";
    public String type = "";
    public int color = 0;
    public String path = "";
    public String status = "";
    public String date = "";
    public String departureTime = "";
    public String arrivalTime = "";
    public String time = "";
    public String price = "";
    public String tips = "";
    public String orderStatus = "";
    public String tipsIcons = "";
    public String priceData = "";
    public String stationData = "";

    /**
     * A shallow copy through Object.clone. Every field is a String or an int, so reassigning a
     * field such as price on the copy leaves the original untouched.
     */
    @Override
    public JieRailTrain clone() throws CloneNotSupportedException {
        return (JieRailTrain) super.clone();
    }
}
