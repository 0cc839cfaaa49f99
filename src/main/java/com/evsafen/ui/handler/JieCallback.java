package com.evsafen.ui.handler;

import com.evsafen.ui.util.JiePassObject;

/**
 * A callback that carries the values given to its constructor and hands them back as the pass
 * object of onComplete. It declares no other members, so that the bodies written inside screens
 * and contents keep calling their own methods.
 */
public abstract class JieCallback {

    private final JiePassObject jiePassObject;

    public JieCallback(Object... passValues) {
        jiePassObject = new JiePassObject(passValues);
    }

    public abstract void onComplete(Object data, JiePassObject passObject);

    public void onComplete(Object data) {
        onComplete(data, jiePassObject);
    }

    public void onComplete() {
        onComplete(null, jiePassObject);
    }
}
