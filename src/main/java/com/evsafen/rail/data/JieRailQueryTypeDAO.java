/*
 * Defines the query type keys and maps each one to a display name; the default type comes from a
 * string resource read when the class loads.
 */
package com.evsafen.rail.data;

import com.evsafen.rail.R;
import com.evsafen.ui.util.JieResource;

public class JieRailQueryTypeDAO {
    public static final String ALL = "ALL";
    public static final String THSR = "THSR";
    public static final String TRA = "TRA";

    public static String defaultQueryType = JieResource.getString(R.string.defaultQueryType);

    public static String getQueryTypeName(String queryType) {
        // Anything other than THSR, ALL included, is named 台鐵.
        String queryTypeName = "台鐵";
        if (queryType.equals(THSR)) {
            queryTypeName = "高鐵";
        }
        return queryTypeName;
    }
}
