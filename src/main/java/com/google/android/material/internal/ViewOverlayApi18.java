package com.google.android.material.internal;

import android.view.View;
import android.view.ViewOverlay;

/** ViewOverlayImpl over a view's own overlay. */
class ViewOverlayApi18 implements ViewOverlayImpl {

    private final ViewOverlay overlay;

    ViewOverlayApi18(View view) {
        // The overlay is taken once, when the wrapper is created.
        overlay = view.getOverlay();
    }
}
