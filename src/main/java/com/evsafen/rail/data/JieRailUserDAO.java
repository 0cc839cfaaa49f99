/*
 * Stores rail users in one JieLocalData store named "user.data" and looks them up by personId.
 */
package com.evsafen.rail.data;

import com.evsafen.rail.vo.JieRailUser;
import com.evsafen.ui.util.JieLocalData;

import java.util.ArrayList;

public class JieRailUserDAO {

    private static final JieLocalData userLocalData = new JieLocalData("user.data");

    public static ArrayList<JieRailUser> getUserList() {
        return (ArrayList) userLocalData.getDataList(JieRailUser.class);
    }

    public static void insertUser(final JieRailUser user) {
        userLocalData.insert(user);
    }

    public static void removeUser(final JieRailUser user) {
        userLocalData.remove(user);
    }

    /**
     * Reloads the whole list and scans it, returning on the first personId match; every stored
     * user needs a non-null personId.
     */
    public static boolean containsUser(final String userPersonId) {
        final ArrayList<JieRailUser> userList = getUserList();
        for (final JieRailUser user : userList) {
            if (user.personId.equals(userPersonId)) {
                return true;
            }
        }
        return false;
    }

}
