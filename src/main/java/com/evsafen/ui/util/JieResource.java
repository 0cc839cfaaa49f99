package com.evsafen.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.evsafen.ui.activity.JieActivity;

/**
 * Resources of the app package. Works before any screen exists, as static initialisers call it.
 */
public class JieResource {

    /**
     * The application context: the current screen's, or the process's before any screen exists.
     */
    static Context context() {
        if (JieActivity.currentActivity != null) return JieActivity.currentActivity.getApplicationContext();
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getString(int resource) {
        return context().getString(resource);
    }

    /**
     * The id of the drawable of that name, or 0 when there is none.
     */
    public static int getDrawableByName(String name) {
        Context context = context();
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static Drawable getRadiusDrawable(int radius, int color) {
        return getRadiusDrawable(radius, color, 0, color);
    }

    public static Drawable getRadiusDrawable(int radius, int color, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        if (strokeWidth > 0) drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }
}
