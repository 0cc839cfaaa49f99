/*
 * Holds a user's person ID and phone number.
 */
package com.evsafen.jierail.vo;

public class JieRailUser {
    public String personId = "";
    public String phoneNumber = "";

    /**
     * Keeps characters 0–2 and those from index 7 on, and puts four stars in between. An ID
     * shorter than 7 characters throws.
     */
    public String getPersonIdWithStar(){
        return this.personId.substring(0, 3) + "****" +this.personId.substring(7);
    }
}
