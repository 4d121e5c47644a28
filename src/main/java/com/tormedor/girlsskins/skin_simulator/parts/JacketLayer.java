/*
 * A negative sign puts the box at x -4 to 0, and the mirror moves it to 0 to 4, where a sign of 0
 * or more places it directly.
 */
package com.tormedor.girlsskins.skin_simulator.parts;

import com.tormedor.girlsskins.skin_simulator.SkinBox;

/**
 * The left leg, 4x12x4: texture at (16,48), or for the old format (sign -1) the right leg's at (0,16) mirrored.
 */
public class JacketLayer extends SkinBox {
    public JacketLayer(boolean newFormat, int sign) {
        super(sign < 0 ? -4 : 0, -16, -2, 4, 12, 4, sign < 0 ? 0 : 16, sign < 0 ? 16 : 48, newFormat ? 64 : 32, 0f, sign < 0);
    }
}
