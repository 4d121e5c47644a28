/*
 * Fixes every SkinBox argument; the 3-wide box spans x -7.25 to -3.75, with 64 texture rows
 * always.
 */
package com.tormedor.girlsskins.skin_simulator.overlays;

import com.tormedor.girlsskins.skin_simulator.SkinBox;

/**
 * The slim model's right sleeve, 0.25 larger, texture at (40,32).
 */
public class HeadOverlay extends SkinBox {
    public HeadOverlay() {
        super(-7, -4, -2, 3, 12, 4, 40, 32, 64, 0.25f, false);
    }
}
