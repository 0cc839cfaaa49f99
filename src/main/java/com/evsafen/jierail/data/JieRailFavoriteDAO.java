/*
 * Keeps favorite routes per query type, one JieLocalData file each, and turns them into labelled
 * sections for the favorites list. getFavoriteData opens a type's store on first request and
 * caches it in favoriteDataMap, so later calls for that type share one object.
 * getFavoriteListContentList decides the number and order of sections from defaultQueryType, and
 * updateFavoriteList reloads those sections in place by index.
 */
package com.evsafen.jierail.data;

import com.evsafen.jierail.content.JieRailFavoriteListContent;
import com.evsafen.jierail.vo.JieRailFavorite;
import com.evsafen.ui.util.JieLocalData;

import java.util.ArrayList;
import java.util.HashMap;

public class JieRailFavoriteDAO {
	private static HashMap<String,JieLocalData> favoriteDataMap = new HashMap<String,JieLocalData>();
	
	private static JieLocalData getFavoriteData(String queryType){
		if(!favoriteDataMap.containsKey(queryType)){
			// For example, THSR favorites are stored in "THSRFavorite.data".
			favoriteDataMap.put(queryType, new JieLocalData(queryType + "Favorite.data"));
		}
		return favoriteDataMap.get(queryType);
	}
	
	public static ArrayList<JieRailFavorite> getFavoriteList(String queryType){
		return getFavoriteData(queryType).getDataList(JieRailFavorite.class);
	}
	//判斷是否已加入最愛
	public static boolean contains(JieRailFavorite favorite){
		// The favorite's own queryType selects the store, so a favorite is only found in the store
		// for its type.
		JieLocalData favoriteData = getFavoriteData(favorite.queryType);
		return favoriteData.contains(favorite);
	}
	public static void insert(JieRailFavorite favorite){
		JieLocalData favoriteData = getFavoriteData(favorite.queryType);
		favoriteData.insert(favorite);
	}
	public static void remove(JieRailFavorite favorite){
		JieLocalData favoriteData = getFavoriteData(favorite.queryType);
		favoriteData.remove(favorite);
	}
	/**
	 * Positions refer to the list of the given type as read by getFavoriteList.
	 */
	public static void swap(String queryType, int position1, int position2){
		JieLocalData favoriteData = getFavoriteData(queryType);
		favoriteData.swap(position1, position2);
	}
	
	public static ArrayList<JieRailFavoriteListContent> getFavoriteListContentList(){
		ArrayList<JieRailFavoriteListContent> favoriteListContentList = new ArrayList<JieRailFavoriteListContent>();
		// With ALL, the TRA section comes first and THSR second; a single type gives one section,
		// and an unknown value returns no sections.
		if(JieRailQueryTypeDAO.defaultQueryType.equals(JieRailQueryTypeDAO.ALL)){
			favoriteListContentList.add(getFavoriteListContent(JieRailQueryTypeDAO.TRA));
			favoriteListContentList.add(getFavoriteListContent(JieRailQueryTypeDAO.THSR));
		}else if(JieRailQueryTypeDAO.defaultQueryType.equals(JieRailQueryTypeDAO.THSR)){
			favoriteListContentList.add(getFavoriteListContent(JieRailQueryTypeDAO.THSR));
		}else if(JieRailQueryTypeDAO.defaultQueryType.equals(JieRailQueryTypeDAO.TRA)){
			favoriteListContentList.add(getFavoriteListContent(JieRailQueryTypeDAO.TRA));
		}
		return favoriteListContentList;
	}
	private static JieRailFavoriteListContent getFavoriteListContent(String queryType){
		JieRailFavoriteListContent listContent = new JieRailFavoriteListContent();
		// The label is the display name of the type followed by the favorite-routes suffix.
		listContent.label = JieRailQueryTypeDAO.getQueryTypeName(queryType) + "最愛路線";
		listContent.favoriteList = getFavoriteList(queryType);
		return listContent;
	}
	/**
	 * Expects the sections from getFavoriteListContentList under an unchanged defaultQueryType.
	 * Index 0 and, for ALL, index 1 are overwritten with fresh lists, and the same list object
	 * comes back.
	 */
	public static ArrayList<JieRailFavoriteListContent> updateFavoriteList(ArrayList<JieRailFavoriteListContent> listContentList){
		if(JieRailQueryTypeDAO.defaultQueryType.equals(JieRailQueryTypeDAO.ALL)){
			listContentList.get(0).favoriteList = getFavoriteList(JieRailQueryTypeDAO.TRA);
			listContentList.get(1).favoriteList = getFavoriteList(JieRailQueryTypeDAO.THSR);
		}else if(JieRailQueryTypeDAO.defaultQueryType.equals(JieRailQueryTypeDAO.THSR)){
			listContentList.get(0).favoriteList = getFavoriteList(JieRailQueryTypeDAO.THSR);
		}else if(JieRailQueryTypeDAO.defaultQueryType.equals(JieRailQueryTypeDAO.TRA)){
			listContentList.get(0).favoriteList = getFavoriteList(JieRailQueryTypeDAO.TRA);
		}
		return listContentList;
	}
}
