/*
 * Converts degrees to radians in float; for example, 180 gives pi.
 */
package com.tormedor.girlsskins.skin_simulator;

class MathUtils {

    static float toRadians(float degrees) {
        return degrees * (float)Math.PI / 180f;
    }
}
