package com.evsafen.ui.util;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class JieIOTools {

    /**
     * The whole asset file as UTF-8 text, or "" when it can't be read.
     */
    public static String readAssets(String fileName) {
        try (InputStream input = JieResource.context().getAssets().open(fileName)) {
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            JiePrint.print(e);
            return "";
        }
    }
}
