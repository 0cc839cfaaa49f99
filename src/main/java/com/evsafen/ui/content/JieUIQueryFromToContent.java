package com.evsafen.ui.content;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsafen.ui.R;

/**
 * A query header: a departure and an arrival circle with a swap arrow between them, a date, a
 * time and a tips line. Each tap goes to its click hook.
 */
public class JieUIQueryFromToContent extends JieUIContent {

    protected TextView tipsTextView, fromTextView, toTextView, dateTextView, timeTextView;

    @Override
    protected View createContentView(ViewGroup parent) {
        View view = activity.getLayoutInflater().inflate(R.layout.jie_ui_layout_query_from_to, parent, false);
        tipsTextView = view.findViewById(R.id.tipsTextView);
        fromTextView = view.findViewById(R.id.fromTextView);
        toTextView = view.findViewById(R.id.toTextView);
        dateTextView = view.findViewById(R.id.dateTextView);
        timeTextView = view.findViewById(R.id.timeTextView);
        view.findViewById(R.id.fromLayout).setOnClickListener(clicked -> clickFromCircle());
        view.findViewById(R.id.toLayout).setOnClickListener(clicked -> clickToCircle());
        view.findViewById(R.id.arrowImageView).setOnClickListener(clicked -> clickArrow());
        dateTextView.setOnClickListener(clicked -> clickDate());
        timeTextView.setOnClickListener(clicked -> clickTime());
        return view;
    }

    protected void clickFromCircle() {
    }

    protected void clickToCircle() {
    }

    protected void clickArrow() {
    }

    protected void clickDate() {
    }

    protected void clickTime() {
    }
}
