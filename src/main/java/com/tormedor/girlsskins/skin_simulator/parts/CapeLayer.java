/*
 * Fixes a SkinBox at x -4 to 4, y -4 to 8 and z -2 to 2, never mirrored, with 64 or 32 rows.
 */
package com.tormedor.girlsskins.skin_simulator.parts;

import com.tormedor.girlsskins.skin_simulator.SkinBox;

/**
 * The body, 8x12x4, texture at (16,16).
 */
public class CapeLayer extends SkinBox {
    public CapeLayer(boolean newFormat) {
        super(-4, -4, -2, 8, 12, 4, 16, 16, newFormat ? 64 : 32, 0f, false);
    }
}
