/*
 * A negative sign puts the box at x -7 to -4, and the mirror moves it to 4 to 7, where a sign of 0
 * or more places it directly.
 */
package com.tormedor.girlsskins.skin_simulator.parts;

import com.tormedor.girlsskins.skin_simulator.SkinBox;

/**
 * The slim model's left arm, 3x12x4: texture at (32,48), or for the old format (sign -1) the right arm's at (40,16) mirrored.
 */
public class BodyLayer extends SkinBox {
    public BodyLayer(boolean newFormat, int sign) {
        super(sign < 0 ? -7 : 4, -4, -2, 3, 12, 4, sign < 0 ? 40 : 32, sign < 0 ? 16 : 48, newFormat ? 64 : 32, 0f, sign < 0);
    }
}
