/*
 * Static helpers for screen units, the clipboard, the soft keyboard, screenshots and sharing, the
 * version code and a problem-report mail. Helpers that need a Context take the application one
 * from JieResource, while those that start an activity or close the keyboard use
 * JieActivity.currentActivity, so they act on whichever screen is current when called.
 */
package com.evsafen.ui.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evsafen.ui.activity.JieActivity;

/**
 * Device and app helpers that act on the current screen.
 */
public class EvsaFenTools {

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel; e.g. 10 dp at density 2.75 is 27.5, which rounds to 28.
        return Math.round(dp * JieResource.context().getResources().getDisplayMetrics().density);
    }

    public static int getAppVersionCode() {
        Context context = JieResource.context();
        try {
            // The long version code is cast down to int, and any lookup failure gives 0.
            return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (Exception e) {
            return 0;
        }
    }

    public static void closeKeyboard() {
        Activity activity = JieActivity.currentActivity;
        // Returns quietly when no screen is current.
        if (activity == null) return;
        View view = activity.getWindow().getDecorView();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        view.requestFocus();
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) JieResource.context().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static Bitmap getScreenshot(View view) {
        // Each side is at least 1 because Bitmap.createBitmap rejects a zero size, which a view
        // has before layout; such a view yields a blank 1 by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the image to the gallery and offers it to other apps.
     */
    public static void shareImage(Bitmap bitmap, String title) {
        Activity activity = JieActivity.currentActivity;
        String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, title);
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png");
        // insertImage returns null when saving fails; the chooser is still shown then, only
        // without an attached image.
        if (uri != null) intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public static void openURL(String url) {
        JieActivity.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens a mail to the developer with the app and device versions filled in.
     */
    public static void openReport() {
        Context context = JieResource.context();
        // The subject joins the app label, the report words, the version code from
        // getAppVersionCode and the Android release name of the device.
        String subject = context.getApplicationInfo().loadLabel(context.getPackageManager()) + " 問題回報 (" + getAppVersionCode() + ", Android " + Build.VERSION.RELEASE + ")";
        // A mailto: with no address leaves the recipient to the mail app; the subject is the only
        // extra filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_SUBJECT, subject);
        JieActivity.currentActivity.startActivity(Intent.createChooser(intent, "回報問題"));
    }

    /**
     * Ads are a service this build does not carry (stand-in): there is no ad timer to reset.
     */
    public static void resetAdShowTime() {
    }

    /**
     * True on devices without Google's services (Huawei and Honor makers).
     */
    public static boolean isHWDevice() {
        // A null manufacturer reads as empty text, so the check gives false instead of throwing.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        // Lowercasing first makes the match ignore case; any manufacturer text containing either
        // word counts.
        return manufacturer.contains("huawei") || manufacturer.contains("honor");
    }
}
