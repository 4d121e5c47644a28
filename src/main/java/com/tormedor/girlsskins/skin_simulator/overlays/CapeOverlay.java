/*
 * Fixes every SkinBox argument; inflated by 0.25, the box spans x -4.25 to 4.25 and z -2.25 to
 * 2.25.
 */
package com.tormedor.girlsskins.skin_simulator.overlays;

import com.tormedor.girlsskins.skin_simulator.SkinBox;

/**
 * The jacket over the body, 0.25 larger, texture at (16,32).
 */
public class CapeOverlay extends SkinBox {
    public CapeOverlay() {
        super(-4, -4, -2, 8, 12, 4, 16, 32, 64, 0.25f, false);
    }
}
