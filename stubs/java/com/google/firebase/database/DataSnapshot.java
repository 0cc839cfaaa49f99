package com.google.firebase.database;

import com.google.gson.Gson;

/**
 * Stand-in for a Firebase snapshot: the value at a path when it was read.
 */
public class DataSnapshot {

    private final Object value;

    public DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> cls) {
        Gson gson = new Gson();
        return value == null ? null : gson.fromJson(gson.toJson(value), cls);
    }
}
