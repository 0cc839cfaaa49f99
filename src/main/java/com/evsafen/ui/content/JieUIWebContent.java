/*
 * Puts a WebView in the content area and relays its page events to overridable hooks.
 * createContentView builds the view and a JieWebViewClient subclass whose five overrides each call
 * the matching hook of this object, adding the page title for onProgressComplete. Every other
 * public method passes straight through to that client, so createContentView must run before
 * loadUrl, the element builders or the JavaScript calls, because both fields stay null until then.
 * The default start and finish hooks show and hide the placeholder while showDefaultLoading is
 * true.
 */
package com.evsafen.ui.content;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evsafen.ui.R;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieWebViewClient;

/**
 * A web page in the body. Subclasses follow the page through the protected hooks and drive it
 * with the JavaScript builders, which JieWebViewClient implements for both.
 */
public class JieUIWebContent extends JieUIContent {

    /**
     * Null until createContentView runs; public so callers can reach the WebView directly.
     */
    public WebView webView;
    /**
     * When true, the placeholder says the page is loading from page start to page finish.
     */
    protected boolean showDefaultLoading = true;
    /**
     * Created together with the WebView and bound to it; all loading and script calls below go
     * through this object.
     */
    private JieWebViewClient webViewClient;

    @Override
    protected View createContentView(ViewGroup parent) {
        webView = new WebView(activity);
        webViewClient = new JieWebViewClient(webView) {
            @Override
            protected void onPageStarted(WebView view, String url) {
                JieUIWebContent.this.onPageStarted(view, url);
            }

            @Override
            protected void onProgressComplete(WebView view, String url) {
                // The title is read from the view at the moment progress completes, so the hook
                // gets whatever title the page has by then.
                JieUIWebContent.this.onProgressComplete(view, url, view.getTitle());
            }

            @Override
            protected void onPageFinished(WebView view, String url) {
                JieUIWebContent.this.onPageFinished(view, url);
            }

            @Override
            protected void onLoadResource(WebView view, String url) {
                JieUIWebContent.this.onLoadResource(view, url);
            }

            @Override
            protected boolean shouldOverrideUrlLoading(WebView view, String url) {
                return JieUIWebContent.this.shouldOverrideUrlLoading(view, url);
            }
        };
        // The WebView itself is the content view, with no wrapper layout around it.
        return webView;
    }

    protected boolean checkMobileMode() {
        // True when "Mobile" appears anywhere in the current user agent, the same token that
        // setMobileMode adds or strips.
        return webView.getSettings().getUserAgentString().contains("Mobile");
    }

    /**
     * Makes the sites serve their phone pages (true) or desktop pages (false).
     */
    protected void setMobileMode(boolean mobileMode) {
        // Every " Mobile" is stripped first so the token is never doubled; e.g. "A Mobile B"
        // becomes "A B", then "A B Mobile" when mobileMode is true.
        String userAgent = webView.getSettings().getUserAgentString().replace(" Mobile", "");
        webView.getSettings().setUserAgentString(mobileMode ? userAgent + " Mobile" : userAgent);
    }

    public void loadUrl(String url) {
        webViewClient.loadUrl(url);
    }

    protected void addHTMLCallback(JieCallback callback) {
        webViewClient.addHTMLCallback(callback);
    }

    protected void onPageStarted(WebView view, String url) {
        // The placeholder icon and text are set and shown on each page start, so a subclass that
        // draws its own loading state sets the flag to false.
        if (showDefaultLoading) {
            updateDefaultLayout(R.drawable.ic_get_app, "網頁載入中", "請稍候");
            showDefaultLayout();
        }
    }

    protected void onPageFinished(WebView view, String url) {
        // Hidden only under the same flag, so a placeholder that a subclass shows while the flag
        // is false is left alone.
        if (showDefaultLoading) hideDefaultLayout();
    }

    /**
     * The page reached 100 percent; title is the page's title.
     */
    protected void onProgressComplete(WebView view, String url, String title) {
    }

    protected void onLoadResource(WebView view, String url) {
    }

    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The answer goes back to the client unchanged; this base version returns false for every
        // url.
        return false;
    }

    public String getElementById(String id) {
        // Each builder from here on returns the client's result as is, with no checks or changes
        // made here.
        return webViewClient.getElementById(id);
    }

    public String getElementByName(String name) {
        return webViewClient.getElementByName(name);
    }

    public String getElementsByName(String name, int index) {
        return webViewClient.getElementsByName(name, index);
    }

    public String getElementByClassName(String className) {
        return webViewClient.getElementByClassName(className);
    }

    public String getElementsByClassName(String className, int index) {
        return webViewClient.getElementsByClassName(className, index);
    }

    public String hideElement(String element) {
        return webViewClient.hideElement(element);
    }

    public String clickElement(String element) {
        return webViewClient.clickElement(element);
    }

    public String insertElementToTop(String element) {
        return webViewClient.insertElementToTop(element);
    }

    public String setElementValue(String element, String value) {
        return webViewClient.setElementValue(element, value);
    }

    public String setElementSelectedIndex(String element, int index) {
        return webViewClient.setElementSelectedIndex(element, index);
    }

    public String setElementZoom(String element, int zoom) {
        return webViewClient.setElementZoom(element, zoom);
    }

    public String setElementBackgroundColor(String element, String color) {
        return webViewClient.setElementBackgroundColor(element, color);
    }

    public void addJavaScript(String javaScript) {
        webViewClient.addJavaScript(javaScript);
    }

    public void runJavaScript() {
        webViewClient.runJavaScript();
    }

    public void runJavaScript(JieCallback callback) {
        webViewClient.runJavaScript(callback);
    }

    public void printHtml(String tag, String url) {
        webViewClient.printHtml(tag, url);
    }
}
