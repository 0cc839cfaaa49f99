/*
 * Wraps a WebView and forwards its client and chrome events to protected hooks that subclasses
 * override. Page scripting goes through strings: element builders yield a JavaScript expression,
 * statement builders end it with a semicolon, addJavaScript queues statements and runJavaScript
 * sends the queue as one try-wrapped function. printHtml reads the document's outer HTML and hands
 * a JieHTML to every registered callback.
 */
package com.evsafen.ui.util;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.vo.JieHTML;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;

/**
 * Drives a WebView with JavaScript. The element builders return JavaScript expressions for one
 * element; the statement builders turn such an expression into a statement for addJavaScript.
 * runJavaScript runs the queued statements as one batch. printHtml reads the page's HTML and hands
 * it to the HTML callbacks. Made with no WebView, it owns an off-screen one.
 */
public class JieWebViewClient {

    private final WebView webView;
    /**
     * Statements queued by addJavaScript; runJavaScript drains it, so each batch holds only what
     * was added since the last run.
     */
    private final ArrayList<String> javaScriptList = new ArrayList<>();
    /**
     * Receivers of every printHtml result, in the order they were added.
     */
    private final ArrayList<JieCallback> htmlCallbackList = new ArrayList<>();

    public JieWebViewClient() {
        this(new WebView(JieResource.context()));
    }

    public JieWebViewClient(WebView webView) {
        this.webView = webView;
        // Scripts and DOM storage are turned on because every builder here produces JavaScript and
        // pages may depend on local storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                JieWebViewClient.this.onPageStarted(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                JieWebViewClient.this.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                JieWebViewClient.this.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request is reduced to its URL string so subclasses override a simpler hook.
                return JieWebViewClient.this.shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Only progress 100 is reported, and the hook gets the view's current URL at that
                // moment.
                if (progress == 100) onProgressComplete(view, view.getUrl());
            }
        });
    }

    protected void onPageStarted(WebView view, String url) {
    }

    /**
     * The page has loaded all it had to load (progress 100).
     */
    protected void onProgressComplete(WebView view, String url) {
        JiePrint.print("onProgressComplete = " + url);
    }

    protected void onPageFinished(WebView view, String url) {
    }

    protected void onLoadResource(WebView view, String url) {
    }

    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the link itself.
        return false;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void addHTMLCallback(JieCallback callback) {
        htmlCallbackList.add(callback);
    }

    public String getElementById(String id) {
        // JSONObject.quote wraps the id in double quotes and escapes it, so an id holding a quote
        // or backslash stays a JavaScript string literal.
        return "document.getElementById(" + JSONObject.quote(id) + ")";
    }

    public String getElementByName(String name) {
        return getElementsByName(name, 0);
    }

    public String getElementsByName(String name, int index) {
        // getElementsByName("q", 2) yields document.getElementsByName("q")[2].
        return "document.getElementsByName(" + JSONObject.quote(name) + ")[" + index + "]";
    }

    public String getElementByClassName(String className) {
        return getElementsByClassName(className, 0);
    }

    public String getElementsByClassName(String className, int index) {
        return "document.getElementsByClassName(" + JSONObject.quote(className) + ")[" + index + "]";
    }

    public String hideElement(String element) {
        return element + ".style.display='none';";
    }

    public String clickElement(String element) {
        return element + ".click();";
    }

    /**
     * Moves the element to the top of the page.
     */
    public String insertElementToTop(String element) {
        // insertBefore moves an element that is already in the page instead of copying it.
        return "document.body.insertBefore(" + element + ",document.body.firstChild);";
    }

    public String setElementValue(String element, String value) {
        return element + ".value=" + JSONObject.quote(value) + ";";
    }

    public String setElementSelectedIndex(String element, int index) {
        return element + ".selectedIndex=" + index + ";";
    }

    public String setElementZoom(String element, int zoom) {
        return element + ".style.zoom=" + zoom + ";";
    }

    public String setElementBackgroundColor(String element, String color) {
        return element + ".style.backgroundColor=" + JSONObject.quote(color) + ";";
    }

    public void addJavaScript(String javaScript) {
        javaScriptList.add(javaScript);
    }

    public void runJavaScript() {
        runJavaScript(null);
    }

    /**
     * Runs the queued statements together and clears the queue. The callback gets true, or false
     * when the batch threw (a missing element, say).
     */
    public void runJavaScript(final JieCallback callback) {
        // The try wraps the whole batch, so one failing statement skips those after it and the
        // function returns false.
        StringBuilder batch = new StringBuilder("(function(){try{");
        for (String javaScript : javaScriptList) batch.append(javaScript).append('\n');
        batch.append("return true;}catch(e){return false;}})()");
        // The queue is cleared before evaluation, so statements added from the callback go into
        // the next batch.
        javaScriptList.clear();
        webView.evaluateJavascript(batch.toString(), value -> {
            // evaluateJavascript delivers the result as JSON text, so success arrives as the
            // literal "true".
            if (callback != null) callback.onComplete("true".equals(value));
        });
    }

    public void printHtml(final String tag, final String url) {
        // The outer HTML arrives as a JSON-encoded string, quoted and escaped.
        webView.evaluateJavascript("document.documentElement.outerHTML", value -> {
            JieHTML html = new JieHTML();
            html.tag = tag;
            html.url = url;
            try {
                // JSONTokener decodes that JSON string back to plain HTML; a non-string result
                // such as "null" leaves data empty.
                Object text = new JSONTokener(value).nextValue();
                html.data = text instanceof String ? (String) text : "";
            } catch (Exception e) {
                html.data = "";
            }
            // Iterating over a copy lets a callback add another callback without disturbing this
            // loop.
            for (JieCallback callback : new ArrayList<>(htmlCallbackList)) callback.onComplete(html);
        });
    }
}
