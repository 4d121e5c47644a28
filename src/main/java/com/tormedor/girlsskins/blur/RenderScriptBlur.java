/*
 * Applies RenderScript's intrinsic Gaussian blur to bitmaps in place. One output allocation is
 * reused while successive bitmaps keep the same size, and is rebuilt when the size changes. Create
 * an instance, call blur any number of times, then call destroy once to release the native
 * resources.
 */
package com.tormedor.girlsskins.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public final class RenderScriptBlur implements BlurEngine {
    private final RenderScript renderScript;
    private final ScriptIntrinsicBlur blurScript;
    private Allocation outputAllocation;
    /**
     * Starting at -1 ensures the first bitmap never matches, so the output allocation is always
     * created on the first call.
     */
    private int cachedWidth = -1;
    private int cachedHeight = -1;

    /**
     * Initialize the {@link RenderScript} instance
     */
    public RenderScriptBlur(Context context) {
        renderScript = RenderScript.create(context);
        // U8_4 is a four-byte-per-pixel element, matching ARGB_8888 bitmaps.
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    }

    private boolean sizeMatches(Bitmap bitmap) {
        return bitmap.getHeight() == cachedHeight && bitmap.getWidth() == cachedWidth;
    }

    /**
     * Blurs the bitmap in place and returns it.
     */
    public final Bitmap blur(Bitmap bitmap, float radius) {
        // A new input allocation is made on every call and destroyed before returning, so only the
        // output allocation is cached.
        Allocation inAlloc = Allocation.createFromBitmap(renderScript, bitmap);

        if (!sizeMatches(bitmap)) {
            if (outputAllocation != null) {
                outputAllocation.destroy();
            }

            // Recreate the output allocation for the new dimensions
            outputAllocation = Allocation.createTyped(renderScript, inAlloc.getType());

            cachedWidth = bitmap.getWidth();
            cachedHeight = bitmap.getHeight();
        }

        // The intrinsic blur accepts only radii greater than 0 and up to 25.
        blurScript.setRadius(radius);
        blurScript.setInput(inAlloc);
        blurScript.forEach(outputAllocation);
        // The result is copied back into the argument, so the caller's bitmap is overwritten and
        // the same object is returned.
        outputAllocation.copyTo(bitmap);
        inAlloc.destroy();
        return bitmap;
    }

    /**
     * Releases the output allocation, the script and the RenderScript context.
     */
    public final void destroy() {
        // The output allocation is still null if blur was never called.
        if (outputAllocation != null) {
            outputAllocation.destroy();
        }
        blurScript.destroy();
        renderScript.destroy();
    }
}
