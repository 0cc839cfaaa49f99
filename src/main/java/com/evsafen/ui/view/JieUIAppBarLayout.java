package com.evsafen.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The area above the body that holds the header. Collapsing it hides the header.
 */
public class JieUIAppBarLayout extends LinearLayout {

    public JieUIAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        setExpanded(expanded, false);
    }

    public void setExpanded(boolean expanded, boolean animate) {
        setVisibility(expanded && getChildCount() > 0 ? VISIBLE : GONE);
    }
}
