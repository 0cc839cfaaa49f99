package com.evsafen.taiwanrails;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import railstub.RailStubServer;

/**
 * Test helpers: the replacement server from stubs/, waiting for the main looper, finding views by
 * text, and starting the screen an activity opened.
 */
public class JieTestTools {

    private static String stubUrl;

    /**
     * Starts the replacement server once and points JieHttpClient at it.
     */
    public static synchronized void startStubServer() throws Exception {
        if (stubUrl == null) stubUrl = new RailStubServer(new File("stubs/data")).start(0);
        System.setProperty("jie.http.stub", stubUrl);
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds (10 s at most).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper for a while, for answers that change nothing on screen to come back.
     */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper, delayed posts included.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    /**
     * The shown TextViews under the view whose text contains the text.
     */
    public static List<TextView> findTexts(View view, String text) {
        List<TextView> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return found;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(findTexts(((ViewGroup) view).getChildAt(i), text));
        }
        return found;
    }

    /**
     * The views of that class under the activity's window.
     */
    public static List<View> findViews(Activity activity, Class<?> cls) {
        List<View> found = new ArrayList<>();
        ArrayList<View> queue = new ArrayList<>();
        queue.add(activity.getWindow().getDecorView());
        while (!queue.isEmpty()) {
            View view = queue.remove(0);
            if (cls.isInstance(view)) found.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) queue.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return found;
    }

    public static boolean hasText(Activity activity, String text) {
        return hasText(activity.getWindow().getDecorView(), text);
    }

    public static boolean hasText(View view, String text) {
        return !findTexts(view, text).isEmpty();
    }

    /**
     * Taps the first shown view whose text contains the text.
     */
    public static void click(Activity activity, String text) {
        List<TextView> found = findTexts(activity.getWindow().getDecorView(), text);
        if (found.isEmpty()) throw new AssertionError("no view with " + text);
        View view = found.get(0);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    /**
     * Starts the screen that the activity opened last, the way the system would: the opener is
     * paused and stopped, the new screen created and shown.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> startNext(ActivityController<? extends Activity> from) throws Exception {
        android.content.Intent intent = shadowOf(from.get()).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no screen was opened");
        if (!from.get().isFinishing()) from.pause().stop();
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    /**
     * Brings a stopped screen back into view, as after the screen above it finished.
     */
    public static void returnTo(ActivityController<? extends Activity> controller) {
        controller.restart().resume();
        idle();
    }

    /**
     * Picks the item of the dialog shown last.
     */
    public static void pickItem(int index) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        idle();
    }

    /**
     * Presses a button of the dialog shown last (AlertDialog.BUTTON_POSITIVE for the second
     * button, BUTTON_NEGATIVE for the first).
     */
    public static void pressButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    /**
     * Types into the shown input whose hint contains the text.
     */
    public static void type(Activity activity, String hint, String text) {
        for (View view : findViews(activity, android.widget.EditText.class)) {
            android.widget.EditText editText = (android.widget.EditText) view;
            if (editText.isShown() && editText.getHint() != null && editText.getHint().toString().contains(hint)) {
                editText.setText(text);
                return;
            }
        }
        throw new AssertionError("no input for " + hint);
    }

    public static android.webkit.WebView webView(Activity activity) {
        return (android.webkit.WebView) findViews(activity, android.webkit.WebView.class).get(0);
    }

    /**
     * Plays the browser: the page at the URL starts, loads and finishes.
     */
    public static void navigate(android.webkit.WebView webView, String url) {
        webView.loadUrl(url);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        idle();
    }

    /**
     * Plays the browser: answers the JavaScript evaluated last with the value (JSON text).
     */
    public static void answer(android.webkit.WebView webView, String value) {
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
        idle();
    }

    /**
     * Plays the browser: answers the page's HTML that printHtml asked for.
     */
    public static void answerHtml(android.webkit.WebView webView, String html) {
        if (!"document.documentElement.outerHTML".equals(shadowOf(webView).getLastEvaluatedJavascript())) throw new AssertionError("the HTML was not asked for");
        answer(webView, org.json.JSONObject.quote(html));
    }

    public static String lastJavaScript(android.webkit.WebView webView) {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /**
     * The title and message of the dialog shown last.
     */
    public static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage();
    }

    /**
     * Taps the n-th (from 0) shown view whose text contains the text.
     */
    public static void click(Activity activity, String text, int n) {
        View view = findTexts(activity.getWindow().getDecorView(), text).get(n);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    /**
     * The list row that shows the text.
     */
    public static View row(Activity activity, String text) {
        View view = findTexts(activity.getWindow().getDecorView(), text).get(0);
        while (view.getId() != com.evsafen.ui.R.id.itemLayout) view = (View) view.getParent();
        return view;
    }

    /**
     * Long-presses the row showing one text and drags it onto the row showing the other.
     */
    public static void drag(Activity activity, String fromText, String toText) {
        View from = row(activity, fromText);
        View to = row(activity, toText);
        long time = android.os.SystemClock.uptimeMillis();
        from.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        from.performLongClick();
        float y = to.getTop() + to.getHeight() / 2f - from.getTop();
        from.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 100, android.view.MotionEvent.ACTION_MOVE, 10, y, 0));
        from.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 200, android.view.MotionEvent.ACTION_UP, 10, y, 0));
        idle();
    }
}
