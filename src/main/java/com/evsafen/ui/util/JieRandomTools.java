package com.evsafen.ui.util;

import java.util.Random;

public class JieRandomTools {

    private static final Random random = new Random();

    /**
     * True for about half of the calls.
     */
    public static boolean getHalFProbability() {
        return random.nextBoolean();
    }
}
