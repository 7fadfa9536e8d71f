package com.google.android.material.internal;

/** The overlay of a view, as p_2 hands it out. */
public interface o_2 {
}
