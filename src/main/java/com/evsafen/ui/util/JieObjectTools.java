package com.evsafen.ui.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Map;

/**
 * JSON of value objects through Gson: the keys are the Java field names.
 */
public class JieObjectTools {

    private static final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public static String objectToJSON(Object object) {
        return gson.toJson(object);
    }

    /**
     * A new object from the JSON, or null for "null", "" or null.
     */
    public static <T> T JSONToObject(String json, Class<T> cls) {
        if (json == null || json.isEmpty()) return null;
        return gson.fromJson(json, cls);
    }

    /**
     * True for a non-empty text of ASCII digits only.
     */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("[0-9]+");
    }

    /**
     * The keys of a map, or the public field names of any other object.
     */
    public static String[] getKeyArray(Object data) {
        ArrayList<String> keys = new ArrayList<>();
        if (data instanceof Map) {
            for (Object key : ((Map<?, ?>) data).keySet()) keys.add(String.valueOf(key));
        } else if (data != null) {
            for (Field field : data.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) keys.add(field.getName());
            }
        }
        return keys.toArray(new String[0]);
    }

    public static Object getValueByKey(String key, Object data) {
        if (data instanceof Map) return ((Map<?, ?>) data).get(key);
        try {
            return data.getClass().getField(key).get(data);
        } catch (Exception e) {
            return null;
        }
    }
}
