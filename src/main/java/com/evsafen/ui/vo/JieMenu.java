package com.evsafen.ui.vo;

/**
 * A row of the home menu. An activity menu opens its target class when it is a Class.
 */
public class JieMenu {
    public static final int TYPE_ACTIVITY = 0;

    public int type;
    public String title;
    public String desc;
    public Object target;
    public int iconResource;
    public int color;
}
