/*
 * Saved favorite route that stores the same type and station names as a query, adding nothing.
 */
package com.evsafen.jierail.vo;

public class JieRailFavorite extends JieRailQuery {
    public JieRailFavorite(String queryType, JieRailStation fromStation, JieRailStation toStation) {
        super(queryType, fromStation, toStation);
    }
}
