/*
 * Finds, filters and sorts lists of objects by reading a named public field through reflection.
 * getField is the single lookup that every search and the sort rely on; it turns a missing,
 * non-public or unreadable field into null.
 */
package com.evsafen.ui.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * List helpers that find and sort objects by the value of a public field.
 */
public class JieArrayListTools {

    /**
     * Class.getField also finds public fields declared in superclasses.
     */
    private static Object getField(String key, Object object) {
        try {
            return object.getClass().getField(key).get(object);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the first match in list order, or null when none matches.
     */
    public static <T> T getObjectByKey(String key, Object value, List<T> list) {
        int index = getObjectIndexByKey(key, value, list);
        return index < 0 ? null : list.get(index);
    }

    public static <T> ArrayList<T> getObjectArrayListByKey(String key, Object value, List<T> list) {
        ArrayList<T> result = new ArrayList<>();
        for (T object : list) {
            // A null value never matches, so searching for null gives an empty list here and -1
            // from getObjectIndexByKey.
            if (value != null && value.equals(getField(key, object))) result.add(object);
        }
        return result;
    }

    public static int getObjectIndexByKey(String key, Object value, List<?> list) {
        for (int i = 0; i < list.size(); i++) {
            if (value != null && value.equals(getField(key, list.get(i)))) return i;
        }
        return -1;
    }

    public static int getObjectIndex(Object object, List<?> list) {
        return list.indexOf(object);
    }

    /**
     * A new list in ascending order of the field: numbers by value, anything else as text. The
     * sort is stable and the given list is left as it was.
     */
    public static <T> ArrayList<T> orderByKeyList(String key, List<T> list) {
        ArrayList<T> result = new ArrayList<>(list);
        result.sort((a, b) -> {
            Object first = getField(key, a);
            Object second = getField(key, b);
            if (first instanceof Number && second instanceof Number) {
                return Double.compare(((Number) first).doubleValue(), ((Number) second).doubleValue());
            }
            // Pairs that are not both numbers compare as text, so a field holding 10 against one
            // holding "9" puts 10 first, and a missing field sorts as the text "null".
            return String.valueOf(first).compareTo(String.valueOf(second));
        });
        return result;
    }

    public static void swap(List<?> list, int i, int j) {
        Collections.swap(list, i, j);
    }

    public static <T> ArrayList<T> arrayToList(T[] array) {
        // Copies into a resizable ArrayList, unlike the fixed-size view that Arrays.asList
        // returns.
        return new ArrayList<>(Arrays.asList(array));
    }

    public static String[] listToStringArray(List<String> list) {
        return list.toArray(new String[0]);
    }
}
