/*
 * Wraps org.json values so callers read fields with fixed fallbacks instead of exceptions. An
 * instance built from text holds either an object or an array, with the other left empty; nested
 * objects and array items are wrapped through the private constructor, whose array part always
 * stays empty.
 */
package com.evsafen.ui.util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;

/**
 * A JSON object or array (lenient: unquoted keys are accepted). Missing keys read as "", 0, false
 * or an empty list; nothing here throws a checked exception.
 */
public class JieJSONObject {

    private JSONObject jsonObject = new JSONObject();
    private JSONArray jsonArray = new JSONArray();

    public JieJSONObject(String json) {
        try {
            // Text that parses to a number or a string, or does not parse, leaves both parts
            // empty; a parse error is only printed.
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONObject) jsonObject = (JSONObject) value;
            if (value instanceof JSONArray) jsonArray = (JSONArray) value;
        } catch (Exception e) {
            JiePrint.print(e);
        }
    }

    private JieJSONObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public boolean contains(String key) {
        return jsonObject.has(key);
    }

    public JieJSONObject getObject(String key) {
        JSONObject object = jsonObject.optJSONObject(key);
        // Never null: a missing or non-object value gives an empty wrapper, so chained lookups
        // keep working.
        return new JieJSONObject(object == null ? new JSONObject() : object);
    }

    public String getString(String key) {
        // isNull is true both for a missing key and for a JSON null, so both give ""; numbers come
        // back as text, e.g. 5 as "5".
        return jsonObject.isNull(key) ? "" : jsonObject.optString(key, "");
    }

    public int getInt(String key) {
        // optInt also converts numeric strings, e.g. "12" to 12, and truncates 3.7 to 3.
        return jsonObject.optInt(key, 0);
    }

    public double getDouble(String key) {
        return jsonObject.optDouble(key, 0);
    }

    public boolean getBoolean(String key) {
        return jsonObject.optBoolean(key, false);
    }

    public ArrayList<JieJSONObject> getJSONArrayList(String key) {
        return toList(jsonObject.optJSONArray(key));
    }

    public ArrayList<JieJSONObject> getJSONArrayList() {
        return toList(jsonArray);
    }

    private static ArrayList<JieJSONObject> toList(JSONArray array) {
        ArrayList<JieJSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            // Items that are not objects become empty wrappers, so the list has one entry per
            // array element; e.g. [1, {"a":2}] gives two entries, the first empty.
            list.add(new JieJSONObject(object == null ? new JSONObject() : object));
        }
        return list;
    }
}
