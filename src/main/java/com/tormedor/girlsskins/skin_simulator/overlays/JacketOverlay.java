/*
 * Fixes every SkinBox argument; the box spans x -0.25 to 4.25 and y -16.25 to -3.75, with 64 rows.
 */
package com.tormedor.girlsskins.skin_simulator.overlays;

import com.tormedor.girlsskins.skin_simulator.SkinBox;

/**
 * The left trouser leg over the left leg, 0.25 larger, texture at (0,48).
 */
public class JacketOverlay extends SkinBox {
    public JacketOverlay() {
        super(0, -16, -2, 4, 12, 4, 0, 48, 64, 0.25f, false);
    }
}
