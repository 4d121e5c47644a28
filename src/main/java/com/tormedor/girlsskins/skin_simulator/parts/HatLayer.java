/*
 * Fixes a SkinBox at x -8 to -4 and y -4 to 8; newFormat picks 64 or 32 texture rows.
 */
package com.tormedor.girlsskins.skin_simulator.parts;

import com.tormedor.girlsskins.skin_simulator.SkinBox;

/**
 * The classic model's right arm, 4x12x4, texture at (40,16).
 */
public class HatLayer extends SkinBox {
    public HatLayer(boolean newFormat) {
        super(-8, -4, -2, 4, 12, 4, 40, 16, newFormat ? 64 : 32, 0f, false);
    }
}
