package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Firebase realtime database (not served here): an in-memory tree of maps,
 * lists and values under slash-separated paths, with value listeners called on the main thread.
 * Its first content is read from stubs/firebase.json when that file exists.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    final Map<String, Object> root = new LinkedHashMap<>();
    final Map<String, List<ValueEventListener>> listeners = new HashMap<>();
    final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            File file = new File("stubs/firebase.json");
            try {
                // Gson reads every number in this file as a Double, so 3 comes back as 3.0, where
                // Firebase gives a Long.
                if (file.exists()) instance.root.putAll(new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Map.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        // Paths are not checked here; Firebase's getReference throws DatabaseException on '.',
        // '#', '$', '[' or ']'.
        return new DatabaseReference(this, path.replaceAll("^/+|/+$", ""));
    }

    @SuppressWarnings("unchecked")
    Object getValue(String path) {
        Object node = root;
        for (String key : split(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(key);
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    void setValue(String path, Object value) {
        String[] keys = split(path);
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = node.get(keys[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                node.put(keys[i], child);
            }
            node = (Map<String, Object>) child;
        }
        if (value == null) node.remove(keys[keys.length - 1]);
        else node.put(keys[keys.length - 1], value);
        for (Map.Entry<String, List<ValueEventListener>> entry : listeners.entrySet()) {
            String listenPath = entry.getKey();
            if (path.equals(listenPath) || path.startsWith(listenPath + "/") || listenPath.startsWith(path + "/") || listenPath.isEmpty()) {
                for (ValueEventListener listener : new ArrayList<>(entry.getValue())) notify(listenPath, listener);
            }
        }
    }

    /**
     * Nothing here ever calls onCancelled; Firebase calls it when a read is refused, for example
     * by security rules.
     */
    void notify(final String path, final ValueEventListener listener) {
        handler.post(() -> {
            List<ValueEventListener> list = listeners.get(path);
            if (list != null && list.contains(listener)) listener.onDataChange(new DataSnapshot(getValue(path)));
        });
    }

    private static String[] split(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /**
     * A deep copy, so that callers never change the stored tree.
     */
    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) map.put(entry.getKey(), copy(entry.getValue()));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) value) list.add(copy(item));
            return list;
        }
        return value;
    }
}
