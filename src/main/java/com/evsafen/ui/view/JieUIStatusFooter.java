package com.evsafen.ui.view;

import android.view.View;
import android.widget.TextView;

import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;

/**
 * A status line under the body: a description on the left and a value on the right. It appends
 * itself to the screen's footer when made.
 */
public class JieUIStatusFooter {

    protected JieUIActivity activity;
    protected View statusFooterLayout;
    public TextView descTextView;
    public TextView valueTextView;

    public JieUIStatusFooter(JieUIActivity activity) {
        this.activity = activity;
        statusFooterLayout = activity.getLayoutInflater().inflate(R.layout.jie_ui_layout_status_footer, activity.footerLayout, false);
        descTextView = statusFooterLayout.findViewById(R.id.descTextView);
        valueTextView = statusFooterLayout.findViewById(R.id.valueTextView);
        activity.footerLayout.addView(statusFooterLayout);
    }

    /**
     * The value becomes a button that calls back on each tap.
     */
    public void enableValueButton(final JieCallback callback) {
        valueTextView.setOnClickListener(view -> callback.onComplete(null));
    }
}
