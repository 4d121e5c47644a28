/*
 * Fixes a SkinBox at x -4 to 0 and y -16 to -4; newFormat picks 64 or 32 texture rows.
 */
package com.tormedor.girlsskins.skin_simulator.parts;

import com.tormedor.girlsskins.skin_simulator.SkinBox;

/**
 * The right leg, 4x12x4, texture at (0,16).
 */
public class ArmLayer extends SkinBox {
    public ArmLayer(boolean newFormat) {
        super(-4, -16, -2, 4, 12, 4, 0, 16, newFormat ? 64 : 32, 0f, false);
    }
}
