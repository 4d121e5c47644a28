/*
 * Fixes every SkinBox argument; inflated by 0.25, the 3-wide box spans x 3.75 to 7.25 and y -4.25
 * to 8.25.
 */
package com.tormedor.girlsskins.skin_simulator.overlays;

import com.tormedor.girlsskins.skin_simulator.SkinBox;

/**
 * The slim model's left sleeve, 0.25 larger, texture at (48,48).
 */
public class BodyOverlay extends SkinBox {
    public BodyOverlay() {
        super(4, -4, -2, 3, 12, 4, 48, 48, 64, 0.25f, false);
    }
}
