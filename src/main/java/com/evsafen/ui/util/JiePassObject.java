package com.evsafen.ui.util;

/**
 * Positional values handed between screens and callbacks. Slot i holds the i-th value given to
 * openActivity, returnActivity or a JieCallback constructor. Reading a slot that was not given
 * answers null (or 0) instead of throwing.
 */
public class JiePassObject {

    private final Object[] objects;

    public JiePassObject(Object... objects) {
        this.objects = objects == null ? new Object[0] : objects;
    }

    public boolean contains(int index) {
        return getObject(index) != null;
    }

    public Object getObject(int index) {
        return index >= 0 && index < objects.length ? objects[index] : null;
    }

    public String getString(int index) {
        Object object = getObject(index);
        return object == null ? null : String.valueOf(object);
    }

    public int getInt(int index) {
        Object object = getObject(index);
        if (object instanceof Number) return ((Number) object).intValue();
        try {
            return Integer.parseInt(String.valueOf(object).trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
