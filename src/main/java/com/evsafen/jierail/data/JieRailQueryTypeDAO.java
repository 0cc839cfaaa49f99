/*
 * Defines the query type keys and the default type, which is read once from a string resource when
 * the class loads.
 */
package com.evsafen.jierail.data;

import com.evsafen.jierail.R;
import com.evsafen.ui.util.JieResource;

public class JieRailQueryTypeDAO {
	public static final String ALL = "ALL";
	public static final String TRA = "TRA";
	public static final String THSR = "THSR";
	public static String defaultQueryType = JieResource.getString(R.string.defaultQueryType);

	public static String getQueryTypeName(String queryType){
		// Only THSR maps to the high-speed rail name; TRA, ALL and any other value get the TRA
		// name.
		return queryType.equals(THSR) ? "高鐵" : "台鐵";
	}
	
}
