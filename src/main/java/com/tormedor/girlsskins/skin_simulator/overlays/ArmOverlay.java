/*
 * Fixes every SkinBox argument; inflated by 0.25, the box spans x -4.25 to 0.25 and y -16.25 to
 * -3.75.
 */
package com.tormedor.girlsskins.skin_simulator.overlays;

import com.tormedor.girlsskins.skin_simulator.SkinBox;

/**
 * The right trouser leg over the right leg, 0.25 larger, texture at (0,32).
 */
public class ArmOverlay extends SkinBox {
    public ArmOverlay() {
        super(-4, -16, -2, 4, 12, 4, 0, 32, 64, 0.25f, false);
    }
}
