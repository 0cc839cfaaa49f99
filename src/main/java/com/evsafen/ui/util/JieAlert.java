package com.evsafen.ui.util;

import android.app.AlertDialog;

import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.handler.JieCallback;

/**
 * Dialogs on the current screen. The callback gets the index of the pressed button or item as an
 * Integer: 0 for the first button, 1 for the second, -1 when a list is closed without a pick.
 */
public class JieAlert {

    /**
     * A null or "" button text leaves that button out. The dialog can only be left by a button.
     */
    public static void show(String title, String message, String firstButton, String secondButton, final JieCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(JieActivity.currentActivity).setTitle(title).setMessage(message).setCancelable(false);
        if (!JieStringTools.isEmpty(firstButton)) builder.setNegativeButton(firstButton, (dialog, which) -> callback.onComplete(0));
        if (!JieStringTools.isEmpty(secondButton)) builder.setPositiveButton(secondButton, (dialog, which) -> callback.onComplete(1));
        builder.show();
    }

    /**
     * 確定 answers 1 and 取消 answers 0.
     */
    public static void showConfirm(String title, String message, JieCallback callback) {
        show(title, message, "取消", "確定", callback);
    }

    public static void showItems(String title, String[] items, final JieCallback callback) {
        new AlertDialog.Builder(JieActivity.currentActivity).setTitle(title)
                .setItems(items, (dialog, which) -> callback.onComplete(which))
                .setOnCancelListener(dialog -> callback.onComplete(-1))
                .show();
    }
}
