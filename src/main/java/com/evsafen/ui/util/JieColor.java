/*
 * Named colours for the framework to use in code instead of colour resources.
 */
package com.evsafen.ui.util;

/**
 * The framework's colour palette, as ARGB ints.
 */
public class JieColor {
    /**
     * Each value is 0xAARRGGBB with alpha FF, so all are fully opaque; names ending in Dark or
     * Light are a darker or lighter shade of the plain colour of the same name, where one is
     * present.
     */
    public static final int primary = 0xFF3F51B5;
    public static final int primaryDark = 0xFF303F9F;
    public static final int accent = 0xFFFF4081;
    public static final int white = 0xFFFFFFFF;
    public static final int red = 0xFFF44336;
    public static final int pink = 0xFFE91E63;
    public static final int purple = 0xFF9C27B0;
    public static final int purpleDark = 0xFF6A1B9A;
    public static final int blue = 0xFF2196F3;
    public static final int blueDark = 0xFF1565C0;
    public static final int cyan = 0xFF00BCD4;
    public static final int cyanDark = 0xFF00838F;
    public static final int green = 0xFF4CAF50;
    public static final int greenDark = 0xFF2E7D32;
    public static final int lightGreen = 0xFF8BC34A;
    public static final int yellowDark = 0xFFF9A825;
    public static final int orange = 0xFFFF9800;
    public static final int orangeDark = 0xFFE65100;
    public static final int brown = 0xFF795548;
    public static final int gray = 0xFF9E9E9E;
    public static final int grayLight = 0xFFE0E0E0;
    public static final int grayDark = 0xFF616161;
}
