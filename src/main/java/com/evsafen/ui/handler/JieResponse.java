package com.evsafen.ui.handler;

import com.evsafen.ui.util.JiePassObject;

/**
 * The answer of an asynchronous request: one of onSuccess or onFailure is called once.
 */
public abstract class JieResponse {

    public abstract void onSuccess(Object data, JiePassObject passObject);

    public abstract void onFailure(String error, JiePassObject passObject);

    public void onSuccess(Object data) {
        onSuccess(data, new JiePassObject());
    }

    public void onFailure(String error) {
        onFailure(error, new JiePassObject());
    }
}
