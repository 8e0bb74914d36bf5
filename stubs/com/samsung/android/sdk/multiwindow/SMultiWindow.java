/*
 * Stand-in for the Samsung multi-window SDK's SMultiWindow, which no registry serves. It is not
 * the device's SDK: this stand-in knows of no Samsung multi-window feature, so none is enabled.
 */
package com.samsung.android.sdk.multiwindow;

public class SMultiWindow {

    public SMultiWindow() {
    }

    public boolean isFeatureEnabled(int type) {
        return false;
    }
}
