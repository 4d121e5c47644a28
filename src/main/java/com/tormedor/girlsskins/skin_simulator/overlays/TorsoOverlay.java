/*
 * This is the only overlay that takes the format: v scales by 64 or 32, and the 0.5 inflate spans
 * x -4.5 to 4.5 and y 7.5 to 16.5.
 */
package com.tormedor.girlsskins.skin_simulator.overlays;

import com.tormedor.girlsskins.skin_simulator.SkinBox;

/**
 * The hat over the head, 0.5 larger, texture at (32,0); in both formats.
 */
public class TorsoOverlay extends SkinBox {
    public TorsoOverlay(boolean newFormat) {
        super(-4, 8, -4, 8, 8, 8, 32, 0, newFormat ? 64 : 32, 0.5f, false);
    }
}
