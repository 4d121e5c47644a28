/*
 * A GL view that turns drag gestures into model rotation and publishes the angles to the shared
 * scene state that the renderer reads.
 */
package com.tormedor.girlsskins.skin_simulator;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SkinGLSurfaceView extends GLSurfaceView {

    private float lastX;
    private float lastY;

    private float xRot;
    private float yRot;

    public float getXrot() {
        return xRot;
    }

    public float getYrot() {
        return yRot;
    }

    public SkinGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();

        // Vertical drags tilt about X at 0.5 degrees per pixel, and horizontal drags turn about Y
        // at 0.7; dragging 100 pixels right adds 70 degrees to yRot.
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = y - lastY;
            float dx = x - lastX;
            this.xRot += dy * 0.5F;
            this.yRot += dx * 0.7F;
        }

        // Tilt is clamped to plus or minus 90 degrees, while yRot is left unbounded.
        if (xRot > 90) xRot = 90;
        if (xRot < -90) xRot = -90;

        SkinScene.setStaticXRot(xRot);
        SkinScene.setStaticYRot(yRot);

        // Updated on every event, including the first touch, so each move is measured from the
        // previous position.
        lastX = x;
        lastY = y;

        // Returning true consumes the down event, which the view needs in order to receive the
        // moves that follow.
        return true;
    }

    public void setXrot(float mXrot) {

        this.xRot = mXrot;
        SkinScene.setStaticXRot(mXrot);
    }

    public void setYrot(float mYrot) {

        this.yRot = mYrot;
        SkinScene.setStaticYRot(mYrot);
    }

}
