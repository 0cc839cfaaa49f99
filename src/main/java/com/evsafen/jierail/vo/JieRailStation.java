/*
 * Station record with code, address and coordinates. The fields after the Train marker hold
 * departure, arrival, time description and status strings.
 */
package com.evsafen.jierail.vo;

public class JieRailStation {
    public String id = "";
    public String name = "";
    public String cityCode = "";
    public String ticketCode = "";
    public String address = "";
    public double lat = 0;
    public double lng = 0;
    public double dis = 0;
    //Train
    public String departureTime = "";
    public String arrivalTime = "";
    public String timeDesc = "";
    public String status = "";
}
