/*
 * Returns the city list for a query type, first from the in-memory cityMap and, on a miss for TRA,
 * from JieRailCityTRADAO. Other types get whatever the map holds, which may be null.
 */
package com.evsafen.jierail.data;

import com.evsafen.jierail.data.TRA.JieRailCityTRADAO;
import com.evsafen.jierail.vo.JieRailCity;

import java.util.ArrayList;
import java.util.HashMap;

public class JieRailCityDAO {
	private static HashMap<String,ArrayList<JieRailCity>> cityMap = new HashMap<String, ArrayList<JieRailCity>>();
	

	public static ArrayList<JieRailCity> getCityList(String queryType){
		ArrayList<JieRailCity> cityList = cityMap.get(queryType);
		if(cityList == null){
			if(queryType.equals(JieRailQueryTypeDAO.TRA)){
				cityList = JieRailCityTRADAO.getCityList();
			}else if(queryType.equals(JieRailQueryTypeDAO.THSR)){
			}		
			
		}
		return cityList ;
	}
	

}
