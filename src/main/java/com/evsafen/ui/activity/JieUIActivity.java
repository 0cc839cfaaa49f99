package com.evsafen.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.view.JieUIAppBarLayout;
import com.evsafen.ui.view.JieUINativeAdViewHolder;
import com.evsafen.ui.view.JieUIViewPager;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

/**
 * A screen made of a header (in the app bar), body pages, a footer, a floating button and the
 * action bar's menu. onCreate builds it, calls addToolbarMenu, then initView with the values the
 * screen was opened with. Contents run their initView after they are added, posted to the main
 * thread; the complete callbacks run once, after every content added so far has done so.
 */
public class JieUIActivity extends JieActivity {

    private static final String HOTEL_MENU_TITLE = "預訂住宿";

    public JieUIAppBarLayout appBarLayout;
    public JieUIViewPager bodyContentViewPager;
    public ViewGroup footerLayout;

    final ArrayList<JieUIContent> bodyContentList = new ArrayList<>();
    private FrameLayout headerContentLayout;
    private View floatingActionButton;
    private View loadingLayout;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final ArrayList<String> menuTitleList = new ArrayList<>();
    private final ArrayList<Integer> menuIconList = new ArrayList<>();
    private final ArrayList<Integer> menuColorList = new ArrayList<>();
    private final ArrayList<JieCallback> toolbarMenuCompleteCallbackList = new ArrayList<>();
    private boolean isToolbarMenuComplete = false;

    private int headerInitCount = 0;
    private int bodyInitCount = 0;
    private final ArrayList<JieCallback> headerCompleteCallbackList = new ArrayList<>();
    private final ArrayList<JieCallback> bodyCompleteCallbackList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jie_ui_activity);
        appBarLayout = findViewById(R.id.appBarLayout);
        headerContentLayout = findViewById(R.id.headerContentLayout);
        bodyContentViewPager = findViewById(R.id.bodyContentViewPager);
        footerLayout = findViewById(R.id.footerLayout);
        floatingActionButton = findViewById(R.id.floatingActionButton);
        loadingLayout = findViewById(R.id.loadingLayout);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(!isTaskRoot());
        // A collapsed header opens again when the body is pulled down at its top.
        bodyContentViewPager.setOnPullDownListener(() -> {
            if (appBarLayout.getVisibility() != View.VISIBLE && headerContentLayout.getChildCount() > 0) appBarLayout.setExpanded(true);
        });

        addToolbarMenu();
        initView(getPassObject());
        handler.post(() -> {
            isToolbarMenuComplete = true;
            runCallbacks(toolbarMenuCompleteCallbackList);
        });
    }

    protected void setSubtitle(CharSequence subtitle) {
        getSupportActionBar().setSubtitle(subtitle);
    }

    /**
     * The header's height in dp; set it before the header content is added.
     */
    protected void setHeaderContentHeight(int dp) {
        updateHeaderContentHeight(EvsaFenTools.dpToPx(dp));
    }

    /**
     * The header's height in px.
     */
    protected void updateHeaderContentHeight(int px) {
        ViewGroup.LayoutParams params = headerContentLayout.getLayoutParams();
        params.height = px;
        headerContentLayout.setLayoutParams(params);
    }

    /**
     * The header's height in px.
     */
    protected int getHeaderContentHeight() {
        return headerContentLayout.getLayoutParams().height;
    }

    protected void addHeaderContent(JieUIContent content) {
        headerInitCount++;
        appBarLayout.setVisibility(View.VISIBLE);
        headerContentLayout.addView(content.attach(this, headerContentLayout, () -> {
            if (--headerInitCount == 0) runCallbacks(headerCompleteCallbackList);
        }));
    }

    protected void addHeaderContentCompleteCallback(JieCallback callback) {
        headerCompleteCallbackList.add(callback);
        if (headerInitCount == 0) handler.post(() -> runCallbacks(headerCompleteCallbackList));
    }

    /**
     * Adds a page to the body; its label is the tab title.
     */
    protected void addBodyContent(JieUIContent content) {
        bodyInitCount++;
        bodyContentList.add(content);
        bodyContentViewPager.addPage(content.attach(this, bodyContentViewPager, () -> {
            if (--bodyInitCount == 0) runCallbacks(bodyCompleteCallbackList);
        }));
    }

    protected void addBodyContentCompleteCallback(JieCallback callback) {
        bodyCompleteCallbackList.add(callback);
        if (bodyInitCount == 0) handler.post(() -> runCallbacks(bodyCompleteCallbackList));
    }

    /**
     * Runs each callback once and forgets it.
     */
    private static void runCallbacks(ArrayList<JieCallback> callbackList) {
        ArrayList<JieCallback> list = new ArrayList<>(callbackList);
        callbackList.clear();
        for (JieCallback callback : list) callback.onComplete(null);
    }

    /**
     * How many rows of that height in dp fit in the body.
     */
    public int getVisibleItemCount(int rowDp) {
        int height = bodyContentViewPager.getHeight();
        if (height == 0) height = getResources().getDisplayMetrics().heightPixels;
        return height / EvsaFenTools.dpToPx(rowDp);
    }

    /**
     * Builds the menu items before initView. The default adds the hotel item, index 0.
     */
    protected void addToolbarMenu() {
        addToolbarHotelMenu();
    }

    protected void addToolbarHotelMenu() {
        addToolbarMenu(HOTEL_MENU_TITLE, R.drawable.ic_hotel);
    }

    protected void addToolbarMenu(String title, int iconResource) {
        menuTitleList.add(title);
        menuIconList.add(iconResource);
        menuColorList.add(JieColor.white);
        invalidateOptionsMenu();
    }

    /**
     * Runs after the menu items exist and initView has run.
     */
    protected void addToolbarMenuComplete(JieCallback callback) {
        toolbarMenuCompleteCallbackList.add(callback);
        if (isToolbarMenuComplete) runCallbacks(toolbarMenuCompleteCallbackList);
    }

    protected void updateToolbarMenu(int index, String title, int iconResource) {
        menuTitleList.set(index, title);
        menuIconList.set(index, iconResource);
        invalidateOptionsMenu();
    }

    public void updateToolbarMenuColor(int index, int color) {
        menuColorList.set(index, color);
        invalidateOptionsMenu();
    }

    protected String getMenuTitle(int index) {
        return menuTitleList.get(index);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < menuTitleList.size(); i++) {
            Drawable icon = getDrawable(menuIconList.get(i)).mutate();
            icon.setTint(menuColorList.get(i));
            menu.add(Menu.NONE, i, i, menuTitleList.get(i)).setIcon(icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            clickToolbarMenu(item.getItemId());
        }
        return true;
    }

    /**
     * A tap on the menu item at index. The default opens the hotel screen for the hotel item.
     */
    protected void clickToolbarMenu(int index) {
        if (getMenuTitle(index).equals(HOTEL_MENU_TITLE)) openHotelSiteActivity(null);
    }

    /**
     * Opens the hotel search near the location; null searches near the user.
     */
    public void openHotelSiteActivity(JieLocation location) {
        openActivity(JieUIHotelSiteActivity.class, location);
    }

    /**
     * Shows the floating button; the callback runs on each tap.
     */
    protected void enableFloatingActionButton(boolean bannerAware, final JieCallback callback) {
        floatingActionButton.setVisibility(View.VISIBLE);
        floatingActionButton.setOnClickListener(view -> callback.onComplete(null));
    }

    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void closeLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Stand-in: ads are a service this build does not carry.
     */
    protected void loadInterstitialAd() {
    }

    /**
     * Stand-in: no ad is shown, so this answers false.
     */
    public boolean showInterstitialAd() {
        return false;
    }

    /**
     * Stand-in: no ad is shown, so this answers false and never calls back.
     */
    public boolean showInterstitialAd(JieCallback afterAd) {
        return false;
    }

    /**
     * Stand-in: no banner is shown.
     */
    public void enableBodyBannerAd() {
    }

    /**
     * Stand-in: no banner is shown.
     */
    public void enableBodyBannerAd(int mode) {
    }

    /**
     * Stand-in: no banner is shown.
     */
    public void disableBodyBannerAd() {
    }

    /**
     * Stand-in: no banner is shown, so this answers false.
     */
    public boolean enableHeaderOrBodyBannerAd() {
        return false;
    }

    /**
     * Stand-in hook: no ad row is ever bound.
     */
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder nativeAdViewHolder) {
    }
}
