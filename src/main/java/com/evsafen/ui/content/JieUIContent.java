package com.evsafen.ui.content;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieColor;

/**
 * A part of a screen: the header or one page of the body. The screen sets activity, builds the
 * view, then calls initView with it. A placeholder (icon, title, description) can cover it.
 */
public class JieUIContent {

    public JieUIActivity activity;
    public String label = "";
    protected boolean isInitView = false;

    private View defaultLayout;
    private ImageView defaultIconImageView;
    private TextView defaultTitleTextView;
    private TextView defaultDescTextView;

    /**
     * The layout of a plain content; 0 for none.
     */
    protected int getContentViewSource() {
        return 0;
    }

    /**
     * Builds the view that initView receives.
     */
    protected View createContentView(ViewGroup parent) {
        int source = getContentViewSource();
        return source == 0 ? new FrameLayout(activity) : activity.getLayoutInflater().inflate(source, parent, false);
    }

    /**
     * Called once, with the view built for this content, after activity is set.
     */
    protected void initView(View view) {
    }

    /**
     * Framework entry: builds this content's view for the screen and, posted to the main thread,
     * runs initView on it and then onInit.
     */
    public View attach(JieUIActivity activity, ViewGroup parent, final Runnable onInit) {
        this.activity = activity;
        FrameLayout rootLayout = new FrameLayout(activity);
        final View contentView = createContentView(rootLayout);
        rootLayout.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        defaultLayout = activity.getLayoutInflater().inflate(R.layout.jie_ui_layout_default, rootLayout, false);
        defaultIconImageView = defaultLayout.findViewById(R.id.iconImageView);
        defaultTitleTextView = defaultLayout.findViewById(R.id.titleTextView);
        defaultDescTextView = defaultLayout.findViewById(R.id.descTextView);
        defaultLayout.setVisibility(View.GONE);
        rootLayout.addView(defaultLayout);
        new Handler(Looper.getMainLooper()).post(() -> {
            initView(contentView);
            isInitView = true;
            onInit.run();
        });
        return rootLayout;
    }

    /**
     * Sets the click listener of the view, replacing any earlier one.
     */
    protected void addClickListener(View view, final JieCallback callback) {
        view.setOnClickListener(clickedView -> callback.onComplete(clickedView));
    }

    protected void openActivity(Class<?> cls, Object... values) {
        activity.openActivity(cls, values);
    }

    protected void returnActivity(Object... values) {
        activity.returnActivity(values);
    }

    /**
     * Sets the placeholder's icon, title and description; its visibility stays as it is.
     */
    public void updateDefaultLayout(int iconResource, String title, String desc) {
        defaultIconImageView.setImageResource(iconResource);
        defaultIconImageView.setColorFilter(JieColor.primary);
        defaultTitleTextView.setText(title);
        defaultTitleTextView.setTextColor(JieColor.grayDark);
        defaultDescTextView.setText(desc);
        defaultDescTextView.setOnClickListener(null);
        defaultDescTextView.setBackground(null);
        defaultDescTextView.setTextColor(JieColor.gray);
    }

    public void showDefaultLayout() {
        defaultLayout.setVisibility(View.VISIBLE);
    }

    public void hideDefaultLayout() {
        defaultLayout.setVisibility(View.GONE);
    }

    public void showErrorDefaultLayout(String title, String desc) {
        updateDefaultLayout(R.drawable.ic_info, title, desc);
        defaultIconImageView.setColorFilter(JieColor.red);
        defaultTitleTextView.setTextColor(JieColor.red);
        showDefaultLayout();
    }

    /**
     * The placeholder's description becomes a button that calls back on each tap.
     */
    public void enableDefaultLayoutDescButton(final JieCallback callback) {
        defaultDescTextView.setTextColor(JieColor.white);
        defaultDescTextView.setBackgroundColor(JieColor.accent);
        defaultDescTextView.setOnClickListener(view -> callback.onComplete(null));
    }
}
