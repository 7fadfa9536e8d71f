package com.google.android.material.internal;

/** The overlay of a view, as ViewUtils hands it out. */
public interface ViewOverlayImpl {
}
