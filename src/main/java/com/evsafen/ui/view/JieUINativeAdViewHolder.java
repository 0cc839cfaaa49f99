package com.evsafen.ui.view;

/**
 * Stand-in for an ad row: ads are a service this build does not carry, so no ad row is ever made
 * and these do nothing.
 */
public class JieUINativeAdViewHolder {

    public void enableTopMedia() {
    }

    public void enableBottimMedia() {
    }

    public void disableMedia() {
    }
}
