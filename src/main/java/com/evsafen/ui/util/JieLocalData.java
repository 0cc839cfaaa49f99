/*
 * Keeps a newest-first list of JSON strings for each file name, shared through a static map so
 * that all instances for one name see the same list. getStore loads the file on first use, and
 * every change then rewrites the whole file as one JSON array. Objects are converted in and out by
 * JieObjectTools, and lookups compare the stored JSON text.
 */
package com.evsafen.ui.util;

import org.json.JSONArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A list of objects kept as JSON strings in an app-private file, newest first. Every instance of
 * the same file name shares one list, read from the file on first use and written on each change.
 */
public class JieLocalData {

    /**
     * Keyed by file name and never emptied, so a loaded list stays in memory for the life of the
     * process.
     */
    private static final HashMap<String, ArrayList<String>> stores = new HashMap<>();

    private final String fileName;

    public JieLocalData(String fileName) {
        this.fileName = fileName;
    }

    private File getFile() {
        return new File(JieResource.context().getFilesDir(), fileName);
    }

    private ArrayList<String> getStore() {
        synchronized (stores) {
            ArrayList<String> store = stores.get(fileName);
            if (store == null) {
                store = new ArrayList<>();
                try {
                    File file = getFile();
                    if (file.exists()) {
                        // An unreadable or malformed file is printed and leaves an empty list
                        // cached, which the next change then writes over the file.
                        JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                        for (int i = 0; i < array.length(); i++) store.add(array.getString(i));
                    }
                } catch (Exception e) {
                    JiePrint.print(e);
                }
                stores.put(fileName, store);
            }
            return store;
        }
    }

    private void save() {
        try {
            Files.write(getFile().toPath(), new JSONArray(getStore()).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            JiePrint.print(e);
        }
    }

    public <T> ArrayList<T> getDataList(Class<T> cls) {
        ArrayList<T> list = new ArrayList<>();
        for (String json : getStore()) list.add(JieObjectTools.JSONToObject(json, cls));
        return list;
    }

    public ArrayList<String> getDataList() {
        // A copy, so callers can change it without touching the stored list.
        return new ArrayList<>(getStore());
    }

    public void insert(Object object) {
        // Index 0 keeps the newest entry first; the same object can be inserted more than once.
        getStore().add(0, JieObjectTools.objectToJSON(object));
        save();
    }

    public boolean contains(Object object) {
        return getStore().contains(JieObjectTools.objectToJSON(object));
    }

    public void remove(Object object) {
        remove(JieObjectTools.objectToJSON(object));
    }

    /**
     * Removes the entries stored as exactly this JSON text.
     */
    public void remove(String json) {
        // Every matching entry goes, so duplicates all disappear; the file is rewritten even when
        // nothing matched.
        getStore().removeIf(json::equals);
        save();
    }

    public void swap(int i, int j) {
        // Indices are positions in the newest-first list; an index out of range throws before
        // anything is saved.
        JieArrayListTools.swap(getStore(), i, j);
        save();
    }

    public void clear() {
        getStore().clear();
        save();
    }
}
