/*
 * Holds a city's code and display name, both empty by default.
 */
package com.evsafen.jierail.vo;

public class JieRailCity {
    public String code = "";
    public String name = "";

    public JieRailCity(){}
}
