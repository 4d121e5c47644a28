/*
 * Picasso transformation that pads an image by 18 pixels on every side and draws a blurred grey
 * silhouette of its alpha channel behind it. The result looks like a drop shadow. The key is fixed
 * because the parameters never vary.
 */
package com.tormedor.girlsskins.ui;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

public class DropShadowTransformation implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        int shadowSize = 18;
        float shadowRadius = 5;
        BlurMaskFilter blurFilter = new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL);
        Paint shadowPaint = new Paint();
        shadowPaint.setColor(Color.parseColor("#969696"));
        shadowPaint.setMaskFilter(blurFilter);
        Bitmap.Config conf = source.getConfig();
        // Some bitmaps report no config, so ARGB_8888 is used to keep transparency for the shadow.
        if (conf == null) {
            conf = Bitmap.Config.ARGB_8888;
        }
        // A 100×100 source becomes a 136×136 result.
        Bitmap result = Bitmap.createBitmap(source.getWidth() + shadowSize * 2,
                source.getHeight() + shadowSize * 2, conf);
        int[] offsetXY = new int[2];
        // With a blur mask on the paint, extractAlpha returns a larger, blurred alpha bitmap and
        // an offset (usually negative), so adding shadowSize keeps it centred under the image.
        Bitmap shadow = source.extractAlpha(shadowPaint, offsetXY);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(shadow, offsetXY[0] + shadowSize, offsetXY[1] + shadowSize, shadowPaint);
        canvas.drawBitmap(source, shadowSize, shadowSize, null);
        shadow.recycle();
        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "drop_shadow";
    }
}
