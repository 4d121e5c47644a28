/*
 * Fixes every SkinBox argument; the box spans x 3.75 to 8.25 and y -4.25 to 8.25, with 64 rows
 * always.
 */
package com.tormedor.girlsskins.skin_simulator.overlays;

import com.tormedor.girlsskins.skin_simulator.SkinBox;

/**
 * The classic model's left sleeve, 0.25 larger, texture at (48,48).
 */
public class LegOverlay extends SkinBox {
    public LegOverlay() {
        super(4, -4, -2, 4, 12, 4, 48, 48, 64, 0.25f, false);
    }
}
