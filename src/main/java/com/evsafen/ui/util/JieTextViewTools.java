/*
 * Small TextView helpers that set size in sp, toggle bold while keeping the current font, and
 * configure uniform auto-sizing.
 */
package com.evsafen.ui.util;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

public class JieTextViewTools {

    public static void setSize(TextView textView, int size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public static void setBlod(TextView textView) {
        setBlod(textView, true);
    }

    public static void setBlod(TextView textView, boolean bold) {
        // Typeface.create keeps the view's current family and changes only the style.
        textView.setTypeface(Typeface.create(textView.getTypeface(), bold ? Typeface.BOLD : Typeface.NORMAL));
    }

    /**
     * Shrinks the text to fit: from maxSize down to minSize sp in steps of maxSize - stepSize.
     */
    public static void setAutoSize(TextView textView, int maxSize, int stepSize, int minSize) {
        // With maxSize 20 and stepSize 18 the granularity is 2 sp; when stepSize is maxSize or
        // larger, Math.max keeps the granularity at 1.
        textView.setAutoSizeTextTypeUniformWithConfiguration(minSize, maxSize, Math.max(1, maxSize - stepSize), TypedValue.COMPLEX_UNIT_SP);
    }
}
