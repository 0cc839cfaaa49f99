/*
 * Keeps recent station-pair queries and builds the date and time choices for the query form.
 * insertQuery writes to a single shared "query.data" store that holds every type, while
 * getQueryList filters that store by queryType. Dates cover the 45 days from today, and the time
 * slots depend on the type.
 */
package com.evsafen.jierail.data;

import com.evsafen.jierail.vo.JieRailQuery;
import com.evsafen.jierail.vo.JieRailStation;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieLocalData;

import java.util.ArrayList;

public class JieRailQueryDAO {
	private static JieLocalData queryLocalData = new JieLocalData("query.data");
	
	public static void insertQuery(String queryType, JieRailStation fromStation, JieRailStation toStation){
		JieRailQuery query = new JieRailQuery(queryType, fromStation, toStation);
		// Removing an equal query first keeps the pair from being stored twice when it is searched
		// again.
		if(queryLocalData.contains(query)){
			queryLocalData.remove(query);
		}
		queryLocalData.insert(query);
		ArrayList<JieRailQuery> queryList = getQueryList(queryType);
		// The cap of 10 counts only queries of this type; once it is exceeded, the last entry of
		// that filtered list is removed.
		if(queryList.size() > 10){
			queryLocalData.remove(queryList.get(queryList.size() - 1));
		}
	}
	
	
	public static ArrayList<JieRailQuery> getQueryList(String queryType){
		return JieArrayListTools.getObjectArrayListByKey("queryType", queryType, 
													queryLocalData.getDataList(JieRailQuery.class));
	}
	public static ArrayList<String> getQueryDateList(String queryType){
		ArrayList<String> dateList = new ArrayList<String>();
		// Offsets run from 0 to 44, so today is the first entry and the list holds 45 dates.
		for(int i = 0 ; i < 45 ; i ++){
			dateList.add(JieDateTools.getDateFromToday(i, "yyyy/MM/dd"));
		}
		return dateList;
	}

	public static ArrayList<String> getQueryDateListFromStartDate(String queryType, String startDate){
		ArrayList<String> dateList = getQueryDateList(queryType);
		ArrayList<String> newDateList = new ArrayList<String>();
		boolean isStartDate = false;
		for(String date :dateList){
			// Dates are kept from the first match onward; if startDate is not in the 45-day list,
			// the result is empty.
			if(date.equals(startDate)){
				isStartDate = true;
			}
			if(isStartDate){
				newDateList.add(date);
			}
			
		}
		return newDateList;
	}

	public static ArrayList<String> getQueryTimeList(String queryType){
		ArrayList<String> timeList = new ArrayList<String>();
		// THSR has half-hour slots from 05:00 to 23:30, 38 in all; other types get 24 hourly slots
		// from 00:00 to 23:00.
		if(queryType.equals(JieRailQueryTypeDAO.THSR)){
			for(int i = 5 ; i < 24 ; i ++){
				if(i < 10){
					timeList.add("0" + i + ":00");
					timeList.add("0" + i + ":30");
				}else{
					timeList.add("" + i + ":00");
					timeList.add("" + i + ":30");
				}
				
			}
		}else{
			for(int i = 0 ; i < 24 ; i ++){
				if(i < 10){
					timeList.add("0" + i + ":00");
				}else{
					timeList.add("" + i + ":00");
				}
				
			}
		}
		return timeList;
	}
	public static String getCurrentQueryTime(String queryType){
		String time = JieDateTools.getTodayString("HH");
		if(queryType.equals(JieRailQueryTypeDAO.THSR)){
			int i = Integer.parseInt(JieDateTools.getTodayString("HH"));
			// Hours 0 through 5 map to "05:00", the first THSR slot, so 05:40 also gives "05:00".
			// Otherwise, 14:45 gives "14:30" and 14:10 gives "14:00".
			if(i >= 0 && i <= 5){
				time = "05:00";
			}else if(Integer.parseInt(JieDateTools.getTodayString("mm")) >= 30){
				time = time + ":30";
			}else{
				time = time + ":00";
			}
			
		}else{
			// Other types round down to the hour, e.g. "14:00".
			time = time + ":00";
		}
		return time;
	}
	public static void clear(){
		queryLocalData.clear();
	}

	
}
