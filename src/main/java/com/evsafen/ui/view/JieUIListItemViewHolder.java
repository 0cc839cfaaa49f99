package com.evsafen.ui.view;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsafen.ui.R;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieResource;

/**
 * The views of one list row, found by the framework's ids. A row layout of the app reuses those
 * ids; a view that a layout lacks stays null.
 */
public class JieUIListItemViewHolder {

    public final View itemView;
    public View itemLayout, iconLayout, iconImageLayout, textLayout, lineLayout;
    public ImageView iconImageView, arrowImageView;
    public TextView titleTextView, descTextView, valueTextView, tagTextView;

    public JieUIListItemViewHolder(View itemView) {
        this.itemView = itemView;
        itemLayout = itemView.findViewById(R.id.itemLayout);
        iconLayout = itemView.findViewById(R.id.iconLayout);
        iconImageLayout = itemView.findViewById(R.id.iconImageLayout);
        textLayout = itemView.findViewById(R.id.textLayout);
        lineLayout = itemView.findViewById(R.id.lineLayout);
        iconImageView = itemView.findViewById(R.id.iconImageView);
        arrowImageView = itemView.findViewById(R.id.arrowImageView);
        titleTextView = itemView.findViewById(R.id.titleTextView);
        descTextView = itemView.findViewById(R.id.descTextView);
        valueTextView = itemView.findViewById(R.id.valueTextView);
        tagTextView = itemView.findViewById(R.id.tagTextView);
    }

    /**
     * A rounded pill behind the value text; 0 (transparent) removes it.
     */
    public void setValueTextViewBackgroundColor(int color) {
        setRadiusBackground(valueTextView, color);
    }

    public void setTagTextViewBackgroundColor(int color) {
        setRadiusBackground(tagTextView, color);
    }

    private static void setRadiusBackground(TextView textView, int color) {
        textView.setBackground(color == Color.TRANSPARENT ? null : JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(14), color));
    }
}
