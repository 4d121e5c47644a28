/*
 * Fixes a SkinBox at x -4 to 4 and y 8 to 16, the model's top, while the legs reach down to -16.
 */
package com.tormedor.girlsskins.skin_simulator.parts;

import com.tormedor.girlsskins.skin_simulator.SkinBox;

/**
 * The head, 8x8x8, texture at (0,0).
 */
public class TorsoLayer extends SkinBox {
    public TorsoLayer(boolean newFormat) {
        super(-4, 8, -4, 8, 8, 8, 0, 0, newFormat ? 64 : 32, 0f, false);
    }
}
