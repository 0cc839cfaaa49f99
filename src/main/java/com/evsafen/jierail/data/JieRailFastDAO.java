/*
 * Stores the quick-booking entries for each query type, each type in its own JieLocalData file,
 * and groups them into list sections for display. getFastData creates the store for a type on
 * first use and reuses it from fastDataMap after that, so every method for one type works on the
 * same object. getFastListContentList builds the sections in an order fixed by defaultQueryType,
 * and updateFastList refills them in that same order.
 */
package com.evsafen.jierail.data;

import com.evsafen.jierail.content.JieRailFastListContent;
import com.evsafen.jierail.vo.JieRailFast;
import com.evsafen.ui.util.JieLocalData;

import java.util.ArrayList;
import java.util.HashMap;

public class JieRailFastDAO {
	private static HashMap<String,JieLocalData> fastDataMap = new HashMap<String,JieLocalData>();
	
	private static JieLocalData getFastData(String queryType){
		if(!fastDataMap.containsKey(queryType)){
			// The file name is the type plus a suffix, e.g. TRA gives "TRAFast.data".
			fastDataMap.put(queryType, new JieLocalData(queryType + "Fast.data"));
		}
		return fastDataMap.get(queryType);
	}
	
	public static ArrayList<JieRailFast> getFastList(String queryType){
		return getFastData(queryType).getDataList(JieRailFast.class);
	}
	//判斷是否已加入
	public static boolean contains(JieRailFast fast){
		// Each entry carries its own queryType, which selects the store it is checked in, added to
		// or removed from.
		JieLocalData fastData = getFastData(fast.queryType);
		return fastData.contains(fast);
	}
	public static void insert(JieRailFast fast){
		JieLocalData fastData = getFastData(fast.queryType);
		fastData.insert(fast);
	}
	public static void remove(JieRailFast fast){
		JieLocalData fastData = getFastData(fast.queryType);
		fastData.remove(fast);
	}
	public static void swap(String queryType, int position1, int position2){
		JieLocalData fastData = getFastData(queryType);
		fastData.swap(position1, position2);
	}
	
	public static ArrayList<JieRailFastListContent> getFastListContentList(){
		ArrayList<JieRailFastListContent> fastListContentList = new ArrayList<JieRailFastListContent>();
		// ALL gives two sections, TRA first and THSR second; THSR or TRA alone gives one section;
		// any other value gives an empty list.
		if(JieRailQueryTypeDAO.defaultQueryType.equals(JieRailQueryTypeDAO.ALL)){
			fastListContentList.add(getFastListContent(JieRailQueryTypeDAO.TRA));
			fastListContentList.add(getFastListContent(JieRailQueryTypeDAO.THSR));
		}else if(JieRailQueryTypeDAO.defaultQueryType.equals(JieRailQueryTypeDAO.THSR)){
			fastListContentList.add(getFastListContent(JieRailQueryTypeDAO.THSR));
		}else if(JieRailQueryTypeDAO.defaultQueryType.equals(JieRailQueryTypeDAO.TRA)){
			fastListContentList.add(getFastListContent(JieRailQueryTypeDAO.TRA));
		}
		return fastListContentList;
	}
	private static JieRailFastListContent getFastListContent(String queryType){
		JieRailFastListContent listContent = new JieRailFastListContent();
		// The label is the type's display name followed by the quick-booking suffix.
		listContent.label = JieRailQueryTypeDAO.getQueryTypeName(queryType) + "搶票快手";
		listContent.fastList = getFastList(queryType);
		return listContent;
	}
	/**
	 * The list passed in must have been built by getFastListContentList under the same
	 * defaultQueryType, because sections are refilled by index; with ALL it needs two entries or
	 * get(1) throws. The same list is returned after its fastList fields are replaced.
	 */
	public static ArrayList<JieRailFastListContent> updateFastList(ArrayList<JieRailFastListContent> listContentList){
		if(JieRailQueryTypeDAO.defaultQueryType.equals(JieRailQueryTypeDAO.ALL)){
			listContentList.get(0).fastList = getFastList(JieRailQueryTypeDAO.TRA);
			listContentList.get(1).fastList = getFastList(JieRailQueryTypeDAO.THSR);
		}else if(JieRailQueryTypeDAO.defaultQueryType.equals(JieRailQueryTypeDAO.THSR)){
			listContentList.get(0).fastList = getFastList(JieRailQueryTypeDAO.THSR);
		}else if(JieRailQueryTypeDAO.defaultQueryType.equals(JieRailQueryTypeDAO.TRA)){
			listContentList.get(0).fastList = getFastList(JieRailQueryTypeDAO.TRA);
		}
		return listContentList;
	}
}
