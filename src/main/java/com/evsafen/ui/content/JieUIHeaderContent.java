/*
 * Builds the header from its own layout and keeps the icon, title and description views for
 * subclasses to fill in, usually in initView.
 */
package com.evsafen.ui.content;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsafen.ui.R;

/**
 * A header with an icon, a title and a description on a coloured background.
 */
public class JieUIHeaderContent extends JieUIContent {

    protected ImageView headerIconImageView;
    protected TextView headerTitleTextView;
    protected TextView headerDescTextView;
    private View headerLayout;

    @Override
    protected View createContentView(ViewGroup parent) {
        headerLayout = activity.getLayoutInflater().inflate(R.layout.jie_ui_layout_header, parent, false);
        headerIconImageView = headerLayout.findViewById(R.id.headerIconImageView);
        headerTitleTextView = headerLayout.findViewById(R.id.headerTitleTextView);
        headerDescTextView = headerLayout.findViewById(R.id.headerDescTextView);
        return headerLayout;
    }

    /**
     * Needs createContentView to have run first, since headerLayout is null until attach builds
     * the view.
     */
    protected void setHeaderBackgroundColor(int color) {
        headerLayout.setBackgroundColor(color);
    }
}
