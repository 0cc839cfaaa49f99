package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Firebase database path (see FirebaseDatabase).
 */
public class DatabaseReference {

    private final FirebaseDatabase database;
    final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /**
     * No key check here; Firebase's child throws DatabaseException on '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String key) {
        return new DatabaseReference(database, path.isEmpty() ? key : path + "/" + key);
    }

    /**
     * Stores the value; objects become maps of their fields, ServerValue.TIMESTAMP the time now.
     */
    public void setValue(Object value) {
        database.setValue(path, toStored(value));
    }

    private static Object toStored(Object value) {
        if (value == ServerValue.TIMESTAMP) return System.currentTimeMillis();
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) return value;
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(toStored(item));
            return list;
        }
        Gson gson = new Gson();
        // Gson makes object numbers Doubles (3 becomes 3.0); Firebase returns whole numbers as
        // Long.
        return FirebaseDatabase.copy(gson.fromJson(gson.toJson(value), Map.class));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listeners.computeIfAbsent(path, key -> new ArrayList<>()).add(listener);
        database.notify(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        List<ValueEventListener> list = database.listeners.get(path);
        if (list != null) list.remove(listener);
    }
}
