package com.google.android.material.internal;

import android.view.View;
import android.view.ViewOverlay;

/** o_2 over a view's own overlay. */
class n_2 implements o_2 {

    private final ViewOverlay overlay;

    n_2(View view) {
        overlay = view.getOverlay();
    }
}
