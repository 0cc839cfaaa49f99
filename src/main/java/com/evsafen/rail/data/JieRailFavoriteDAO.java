/*
 * Stores favorite routes for each query type and groups them into labelled sections for display.
 * Each type gets its own lazily opened JieLocalData named after the type, and the calls that take
 * a single entry are routed by the favorite's queryType. getFavoriteListContentList decides how
 * many sections to build from the default query type. updateFavoriteList refreshes those same
 * sections by index, so both methods must see the same default type.
 */
package com.evsafen.rail.data;

import com.evsafen.rail.content.JieRailFavoriteListContent;
import com.evsafen.rail.vo.JieRailFavorite;
import com.evsafen.ui.util.JieLocalData;

import java.util.ArrayList;
import java.util.HashMap;

public class JieRailFavoriteDAO {
    /**
     * Opened stores, one for each query type, kept in this static map once they are created.
     */
    private static final HashMap<String, JieLocalData> favoriteDataMap = new HashMap<>();

    private static JieLocalData getFavoriteData(String queryType) {
        if (!favoriteDataMap.containsKey(queryType)) {
            // A THSR store, for example, is opened under the name THSRFavorite.data.
            favoriteDataMap.put(queryType, new JieLocalData(queryType + "Favorite.data"));
        }
        return favoriteDataMap.get(queryType);
    }

    public static ArrayList<JieRailFavorite> getFavoriteList(String queryType) {
        return getFavoriteData(queryType).getDataList(JieRailFavorite.class);
    }

    public static boolean contains(JieRailFavorite favorite) {
        return getFavoriteData(favorite.queryType).contains(favorite);
    }

    public static void insert(JieRailFavorite favorite) {
        getFavoriteData(favorite.queryType).insert(favorite);
    }

    public static void remove(JieRailFavorite favorite) {
        getFavoriteData(favorite.queryType).remove(favorite);
    }

    public static void swap(String queryType, int from, int to) {
        getFavoriteData(queryType).swap(from, to);
    }

    public static ArrayList<JieRailFavoriteListContent> getFavoriteListContentList() {
        ArrayList<JieRailFavoriteListContent> favoriteListContentList = new ArrayList<>();
        String queryType = JieRailQueryTypeDAO.defaultQueryType;
        // Under ALL the TRA section comes first and the THSR section second; an unrecognized
        // default leaves the result empty.
        switch (queryType) {
            case JieRailQueryTypeDAO.ALL:
                favoriteListContentList.add(getFavoriteListContent(JieRailQueryTypeDAO.TRA));
                favoriteListContentList.add(getFavoriteListContent(JieRailQueryTypeDAO.THSR));
                break;
            case JieRailQueryTypeDAO.TRA:
                favoriteListContentList.add(getFavoriteListContent(JieRailQueryTypeDAO.TRA));
                break;
            case JieRailQueryTypeDAO.THSR:
                favoriteListContentList.add(getFavoriteListContent(JieRailQueryTypeDAO.THSR));
                break;
        }

        return favoriteListContentList;
    }

    private static JieRailFavoriteListContent getFavoriteListContent(String queryType) {
        JieRailFavoriteListContent content = new JieRailFavoriteListContent();
        // The label is the type's display name followed by 最愛路線, so THSR gets 高鐵最愛路線.
        content.label = JieRailQueryTypeDAO.getQueryTypeName(queryType) + "最愛路線";
        content.favoriteList = getFavoriteList(queryType);
        return content;
    }

    public static ArrayList<JieRailFavoriteListContent> updateFavoriteList(ArrayList<JieRailFavoriteListContent> list) {
        // The copy is shallow, so the sections passed in are updated along with the returned list.
        ArrayList<JieRailFavoriteListContent> favoriteListContentList = new ArrayList<>(list);
        String queryType = JieRailQueryTypeDAO.defaultQueryType;
        switch (queryType) {
            case JieRailQueryTypeDAO.ALL:
                favoriteListContentList.get(0).favoriteList = getFavoriteList(JieRailQueryTypeDAO.TRA);
                favoriteListContentList.get(1).favoriteList = getFavoriteList(JieRailQueryTypeDAO.THSR);
                break;
            case JieRailQueryTypeDAO.TRA:
                favoriteListContentList.get(0).favoriteList = getFavoriteList(JieRailQueryTypeDAO.TRA);
                break;
            case JieRailQueryTypeDAO.THSR:
                favoriteListContentList.get(0).favoriteList = getFavoriteList(JieRailQueryTypeDAO.THSR);
                break;
        }
        return favoriteListContentList;
    }
}
