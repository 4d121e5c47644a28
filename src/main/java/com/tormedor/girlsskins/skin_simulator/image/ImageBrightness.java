/*
 * Averages the colour channels of every pixel in a bitmap.
 */
package com.tormedor.girlsskins.skin_simulator.image;

import android.graphics.Bitmap;

public class ImageBrightness {

    /**
     * The mean of r + g + b over the bitmap's pixels, from 0 (black) to 765 (white).
     */
    public static int getBrightness(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        long sum = 0;
        for (int pixel : pixels) {
            // Alpha is dropped: 0xFF808080 adds 128 times 3, which is 384.
            sum += ((pixel >> 16) & 0xFF) + ((pixel >> 8) & 0xFF) + (pixel & 0xFF);
        }
        // An empty bitmap gives 0; the long sum holds up to 765 per pixel without overflow.
        return pixels.length == 0 ? 0 : (int) (sum / pixels.length);
    }
}
