/*
 * Fixes every SkinBox argument; the box spans x -8.25 to -3.75 and y -4.25 to 8.25, with 64
 * texture rows.
 */
package com.tormedor.girlsskins.skin_simulator.overlays;

import com.tormedor.girlsskins.skin_simulator.SkinBox;

/**
 * The classic model's right sleeve, 0.25 larger, texture at (40,32).
 */
public class HatOverlay extends SkinBox {
    public HatOverlay() {
        super(-8, -4, -2, 4, 12, 4, 40, 32, 64, 0.25f, false);
    }
}
