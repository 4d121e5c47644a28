/*
 * Decodes a skin image without scaling, then creates or reuses a texture name and hands both to
 * upload. upload binds the texture, sets nearest filtering and copies the bitmap into level 0.
 * Calls that pass a GL10 go through it; the others use the static GLES10 functions, which act on
 * whatever context is current on the calling thread.
 */
package com.tormedor.girlsskins.skin_simulator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * Uploads skin images as GL textures, pixels unscaled and nearest filtering so each texel stays
 * sharp. Each method returns the GL texture id; the ones without a GL10 use the GL thread's
 * current context.
 */
public class TextureLoader {

    public static int loadTextureFromResource(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Without this, decodeResource scales by screen density, and the image would no longer be
        // 64 pixels wide as SkinBox's texture coordinates assume.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        int textureId = newTextureId();
        upload(null, textureId, bitmap);
        return textureId;
    }

    public static int loadTextureFromBitmap(Bitmap bitmap, GL10 gl) {
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        upload(gl, ids[0], bitmap);
        return ids[0];
    }

    /**
     * Loads the image file at path into textureId, or into a new texture when textureId is 0.
     */
    public static int loadTextureFromPath(String path, int textureId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // GL never hands out 0 as a texture name, so 0 can mean "none yet".
        if (textureId == 0) {
            textureId = newTextureId();
        }
        upload(null, textureId, bitmap);
        return textureId;
    }

    private static int newTextureId() {
        int[] ids = new int[1];
        GLES10.glGenTextures(1, ids, 0);
        return ids[0];
    }

    private static void upload(GL10 gl, int textureId, Bitmap bitmap) {
        if (gl != null) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            // Only level 0 is loaded, so a non-mipmap minifying filter is needed for the texture
            // to be complete.
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        } else {
            GLES10.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
            GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        }
        // A failed decode leaves the texture bound with no image, and its id is still returned.
        if (bitmap != null) {
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        }
    }
}
