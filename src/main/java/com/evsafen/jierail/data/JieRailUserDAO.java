/*
 * Stores saved users in the local data file "user.data" and adds, removes, lists and looks them up
 * by person id.
 */
package com.evsafen.jierail.data;

import com.evsafen.jierail.vo.JieRailUser;
import com.evsafen.ui.util.JieLocalData;

import java.util.ArrayList;

public class JieRailUserDAO {

    private static JieLocalData userLocalData = new JieLocalData("user.data");

    public static ArrayList<JieRailUser> getUserList() {
        return userLocalData.getDataList(JieRailUser.class);
    }

    public static void insertUser(JieRailUser user) {
        userLocalData.insert(user);
    }

    public static void removeUser(JieRailUser user) {
        userLocalData.remove(user);
    }

    /**
     * Reloads the user list on every call and scans it for an exact personId match; an empty list
     * gives false.
     */
    public static boolean containsUser(String personId) {

        boolean result = false;
        ArrayList<JieRailUser> userArrayList = JieRailUserDAO.getUserList();

        for (JieRailUser user : userArrayList) {
            
            if (user.personId.equals(personId)) {
                result = true;
                break;
            }
            
        }

        return result;

    }

}
