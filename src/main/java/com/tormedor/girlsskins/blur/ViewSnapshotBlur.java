/*
 * Produces a blurred, tinted snapshot of a view group. The container is drawn at one eighth of its
 * size into a bitmap whose sides are rounded up to multiples of 16. A colour is then painted over
 * it and the result is blurred. The container's size is read in the constructor, so create this
 * only after layout.
 */
package com.tormedor.girlsskins.blur;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;

public class ViewSnapshotBlur {

    private ViewGroup container;
    private int width;
    private int height;

    public ViewSnapshotBlur(ViewGroup container) {
        this.container = container;
        // A zero size here leads to a zero-sized bitmap, which Bitmap.createBitmap rejects.
        width = container.getWidth();
        height = container.getHeight();
    }

    private int toBlockCount(float surfaceDim) {
        return (int) Math.ceil(surfaceDim / 8f);
    }

    private int alignTo16(int input) {
        int remainder = input % 16;

        if (remainder == 0) {
            return input;
        }

        // For example, 135 has a remainder of 7, giving 135 - 7 + 16 = 144.
        return input - remainder + 16;
    }

    public Bitmap blurView(Activity activity, float radius, String mainColor) {

        int widthBlocks =  toBlockCount(width);
        int heightBlocks = toBlockCount(height);

        int alignedWidth = alignTo16(widthBlocks);
        int alignedHeight = alignTo16(heightBlocks);

        Bitmap bitmap = Bitmap.createBitmap(alignedWidth, alignedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // For a width of 1080: 135 blocks, aligned to 144, so sx = 1 / (135 / 144 × 8) = 1 / 7.5.
        // That maps 1080 pixels exactly onto 144, filling the padded width.
        float sx = 1f / ((float) widthBlocks / (float) alignedWidth * 8);
        float sy = 1f / ((float) heightBlocks / (float) alignedHeight * 8);

        canvas.scale(sx, sy);
        container.draw(canvas);
        // The colour is drawn over the snapshot; a translucent colour tints it, and an opaque one
        // hides it completely.
        canvas.drawColor(Color.parseColor(mainColor));
        // A fresh blur engine is built and destroyed for each call, so nothing is cached between
        // snapshots.
        RenderScriptBlur blur = new RenderScriptBlur(activity);
        bitmap = blur.blur(bitmap, radius);
        blur.destroy();

        return bitmap;
    }
}
