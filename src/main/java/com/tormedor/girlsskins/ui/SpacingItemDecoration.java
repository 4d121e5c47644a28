/*
 * Gives every item the same inset on all four sides. Neighbouring items are therefore separated by
 * twice the spacing, while the outer edges get it once.
 */
package com.tormedor.girlsskins.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacingPx;

    public SpacingItemDecoration(int spacingPx) {
        this.spacingPx = spacingPx;
    }

    public SpacingItemDecoration(Context context, int spacingRes) {
        // The dimension resource is converted to whole pixels for the current screen density.
        this(context.getResources().getDimensionPixelSize(spacingRes));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(spacingPx, spacingPx, spacingPx, spacingPx);
    }
}
