/*
 * Renders the skin scene on the GL thread with fixed-function OpenGL ES. onSurfaceCreated sets GL
 * state and uploads the placeholder texture, and onSurfaceChanged sets the perspective projection
 * and a directional light. onDrawFrame uploads any pending skin bitmap, then draws the scene
 * pushed back to the camera distance. setBitmap is called from the UI thread and hands over the
 * bitmap and a fresh scene through volatile fields and a dirty flag. The next frame does the GL
 * work, because texture calls are only valid on the GL thread.
 */
package com.tormedor.girlsskins.skin_simulator;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SkinRenderer implements GLSurfaceView.Renderer {

    public volatile SkinScene scene;
    private String texturePath;
    private boolean pendingLoad;
    private boolean needsLoad = false;
    private int textureId;
    private boolean showMirror = false;
    private volatile Bitmap bitmap;
    private volatile boolean textureDirty = false;
    /**
     * Camera distance along -Z. The constructor shortens it to -53 for landscape.
     */
    private float cameraZ = -70f;
    /**
     * A w of 0 makes light 0 directional, shining from the +Z side; onSurfaceChanged replaces the
     * array.
     */
    private static float[] lightPosition = new float[] { 0, 0, 5100, 0 };

    private Context context;

    /**
     * orientation is a Configuration value, and any value other than landscape keeps the -70
     * distance.
     */
    public SkinRenderer(Context context, int skinResId, boolean alex, boolean newFormat, int orientation) {

        this.context = context;
        scene = new SkinScene(alex, skinResId, newFormat);

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) cameraZ = -53f;
    }

    private void loadTexture(String textureUri) {

        textureId = TextureLoader.loadTextureFromPath(textureUri, textureId);
        textureDirty = true;
    }

    /**
     * Null bitmaps are ignored. Building a new scene resets the shared rotation to zero, so the
     * current angles are read first and written back afterwards, which keeps the model where the
     * user left it. bitmap is written before textureDirty, so once the GL thread sees the flag it
     * also sees the bitmap.
     */
    public void setBitmap(Bitmap skinBitmap, boolean alex, boolean newFormat) {

        if (skinBitmap != null) {

            float[] rotations = { 0, 0, 0 };
            rotations[0] = scene.getXRot();
            rotations[1] = scene.getYRot();

            bitmap = skinBitmap;
            scene = new SkinScene(alex, newFormat);
            scene.setFlipped(true);

            scene.setXRot(rotations[0]);
            scene.setYRot(rotations[1]);
            textureDirty = true;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        if (pendingLoad) return;

        if (needsLoad) {
            loadTexture(texturePath);
            needsLoad = false;
        }

        // Uploads the latest bitmap once per change. The flag is cleared first, so a bitmap set
        // during the upload is uploaded on the next frame.
        if (textureDirty) {
            textureDirty = false;
            textureId = TextureLoader.loadTextureFromBitmap(bitmap, gl);
        }

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glLoadIdentity();

        gl.glColor4f(0.63671875f, 0.76953125f, 0.22265625f, 1.0f);
        // Places the model cameraZ units from the eye, 70 in portrait and 53 in landscape, so it
        // looks larger in landscape.
        gl.glTranslatef(0, 0, cameraZ);

        // The texture is bound just before drawing so every part samples the current skin. The
        // push and pop confine the scene's own rotations to this draw.
        gl.glPushMatrix();
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        scene.draw(gl);
        gl.glPopMatrix();
        gl.glLoadIdentity();

        if (showMirror) {
            GLU.gluLookAt(gl, 0, 0, 0, 0, 0, 0, 1, 1, 1);
            scene.draw(gl);
            GLU.gluLookAt(gl, 0, 0, 0, 0, 0, 0, 1, 1, 1);
            scene.draw(gl);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        gl.glViewport(0, 0, width, height);

        gl.glMatrixMode(GL10.GL_PROJECTION);

        gl.glLoadIdentity();
        float fovyDegrees = 45;
        float aspectRatio = width / (float) height;
        float near = 0.5f;
        // This local cameraZ shadows the field; it is the distance at which the view height fills
        // a 45 degree field of view. For a height of 1000, 500 / tan(22.5°) is about 1207, so far
        // stays 1500; for a height of 2000 it is about 2414 and becomes the far plane.
        float cameraZ = (height / 2f) / (float) Math.tan(MathUtils.toRadians(fovyDegrees / 2f));
        float far = Math.max(1500, cameraZ);

        GLU.gluPerspective(gl, fovyDegrees, aspectRatio, near, far);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        float eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ;

        eyeX = width / 2f;
        eyeY = height / 2f;
        eyeZ = cameraZ;
        centerX = width / 2f;
        centerY = height / 2f;
        centerZ = 0;
        upX = 0;
        upY = 1;
        upZ = 0;
        GLU.gluLookAt(gl, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);

        gl.glEnable(GL10.GL_LIGHTING);
        gl.glEnable(GL10.GL_LIGHT0);

        float[] ambient = new float[] { 3.5f, 3.5f, 3.5f, 1f };
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, ambient, 0);
        // Uses that distance as the light's Z and keeps w at 0, so the light stays directional.
        lightPosition = new float[] { 0, 0, (float) cameraZ, 0 };
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, lightPosition, 0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        // Runs on every new GL context. Textures do not survive context loss, so the placeholder
        // is reloaded here, and a loaded skin is uploaded again on the next frame.
        textureId = TextureLoader.loadTextureFromResource(context, SkinScene.skinResId);
        if (bitmap != null) textureDirty = true;

        gl.glEnable(GL10.GL_BLEND);
        gl.glCullFace(GL10.GL_FRONT);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnable(GL10.GL_RGBA);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl.glClearDepthf(1f);
        gl.glAlphaFunc(GL10.GL_GREATER, 0.5f); // fragments with alpha <= 0.5 are discarded
        gl.glEnable(GL10.GL_ALPHA_TEST);
    }
}
