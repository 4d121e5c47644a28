/*
 * Fixes a 3-wide SkinBox at x -7 to -4 and y -4 to 8; newFormat picks 64 or 32 texture rows.
 */
package com.tormedor.girlsskins.skin_simulator.parts;

import com.tormedor.girlsskins.skin_simulator.SkinBox;

/**
 * The slim model's right arm, 3x12x4, texture at (40,16).
 */
public class HeadLayer extends SkinBox {
    public HeadLayer(boolean newFormat) {
        super(-7, -4, -2, 3, 12, 4, 40, 16, newFormat ? 64 : 32, 0f, false);
    }
}
