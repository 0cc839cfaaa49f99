package com.evsafen.ui.util;

/**
 * Debug output. Exceptions print their stack trace; nothing here ever throws.
 */
public class JiePrint {

    public static void print(Object object) {
        if (object instanceof Throwable) {
            ((Throwable) object).printStackTrace();
        } else {
            System.out.println("[Jie] " + object);
        }
    }
}
