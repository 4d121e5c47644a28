/*
 * Turns one box, given in texture pixels, into 36 vertices with normals and two sets of texture
 * coordinates, all held in direct float buffers built once in the constructor. face() appends six
 * vertices per side into shared arrays through a counter. The optional x-mirror follows, then u is
 * scaled by 64 and v by the texture height. draw() only hands these buffers to the GL10 client
 * arrays, so it must run on the GL thread with the skin texture already bound.
 */
package com.tormedor.girlsskins.skin_simulator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured box of the skin model, the geometry that every part and overlay shares. Sizes and
 * positions are in texture pixels (1 unit a pixel, the model 32 units tall, centred at the
 * origin, facing +z), and (u, v) is the box's origin in the skin texture in the usual layout: top
 * and bottom in the first d rows, then right side, front, left side and back.
 */
public class SkinBox {
    private final FloatBuffer vertices;
    private final FloatBuffer normals;
    private final FloatBuffer texCoords;
    private final FloatBuffer texCoordsUpright;

    /**
     * @param x0 y0 z0 the corner with the smallest coordinates
     * @param texHeight 64 for the new texture format, 32 for the old one
     * @param inflate how much larger the box is on every side (overlays)
     * @param mirror mirrors the box in x, so its texture shows mirrored (a left limb of the old
     *               format, given the right limb's box)
     */
    public SkinBox(float x0, float y0, float z0, int w, int h, int d, int u, int v,
                   int texHeight, float inflate, boolean mirror) {
        // Inflate grows every side: a 4-wide box at x0 -4 with inflate 0.25 spans -4.25 to 0.25,
        // which is 4.5 units.
        float a = x0 - inflate, b = y0 - inflate, c = z0 - inflate;
        float x1 = x0 + w + inflate, y1 = y0 + h + inflate, z1 = z0 + d + inflate;
        // 6 faces times 6 vertices gives 36 vertices; 108 is 36 times 3 coordinates and 72 is 36
        // times 2 texture coordinates.
        float[] pos = new float[108], nor = new float[108], tex = new float[72];
        // A one-element array, so face() can advance the shared vertex index across calls.
        int[] n = {0};
        // Each face: its texture rectangle, then the corners shown at its top left, top right,
        // bottom right and bottom left, and its normal.
        face(pos, nor, tex, n, u + d, v + d, w, h, new float[]{a, y1, z1, x1, y1, z1, x1, b, z1, a, b, z1}, 0, 0, 1);
        face(pos, nor, tex, n, u, v + d, d, h, new float[]{a, y1, c, a, y1, z1, a, b, z1, a, b, c}, -1, 0, 0);
        face(pos, nor, tex, n, u + d + w, v + d, d, h, new float[]{x1, y1, z1, x1, y1, c, x1, b, c, x1, b, z1}, 1, 0, 0);
        face(pos, nor, tex, n, u + 2 * d + w, v + d, w, h, new float[]{x1, y1, c, a, y1, c, a, b, c, x1, b, c}, 0, 0, -1);
        face(pos, nor, tex, n, u + d, v, w, d, new float[]{a, y1, c, x1, y1, c, x1, y1, z1, a, y1, z1}, 0, 1, 0);
        face(pos, nor, tex, n, u + d + w, v, w, d, new float[]{a, b, z1, x1, b, z1, x1, b, c, a, b, c}, 0, -1, 0);
        if (mirror) {
            // Negating x moves a box at -7..-4 to 4..7, and it also reverses each triangle's
            // winding.
            for (int i = 0; i < pos.length; i += 3) {
                pos[i] = -pos[i];
                nor[i] = -nor[i];
            }
        }
        float[] upright = tex.clone();
        // u is always divided by 64, the texture width in both formats, and v by texHeight. For
        // example, v 8 becomes 0.125 with 64 rows, and the upright copy stores 1 - 0.125 = 0.875.
        for (int i = 0; i < tex.length; i += 2) {
            tex[i] /= 64f;
            upright[i] = tex[i];
            tex[i + 1] /= texHeight;
            upright[i + 1] = 1f - tex[i + 1];
        }
        vertices = buffer(pos);
        normals = buffer(nor);
        texCoords = buffer(tex);
        texCoordsUpright = buffer(upright);
    }

    private static void face(float[] pos, float[] nor, float[] tex, int[] n, int u, int v, int w, int h,
                             float[] corners, float nx, float ny, float nz) {
        // These are matched index by index with the corner positions.
        float[][] uv = {{u, v}, {u + w, v}, {u + w, v + h}, {u, v + h}};
        // Two triangles: top left, top right, bottom right; top left, bottom right, bottom left.
        for (int corner : new int[]{0, 1, 2, 0, 2, 3}) {
            int i = n[0]++;
            System.arraycopy(corners, corner * 3, pos, i * 3, 3);
            nor[i * 3] = nx;
            nor[i * 3 + 1] = ny;
            nor[i * 3 + 2] = nz;
            tex[i * 2] = uv[corner][0];
            tex[i * 2 + 1] = uv[corner][1];
        }
    }

    private static FloatBuffer buffer(float[] values) {
        // 4 bytes per float, in native order, because GL reads direct buffers that way.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinds the buffer so GL reads from the first value.
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Draws the box with the bound texture.
     *
     * @param flipped the texture's rows run top to bottom, as a bitmap is uploaded; otherwise
     *                bottom to top
     */
    public void draw(GL10 gl, boolean flipped) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
        gl.glNormalPointer(GL10.GL_FLOAT, 0, normals);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, flipped ? texCoords : texCoordsUpright);
        // 36 vertices make 12 triangles, the whole box.
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 36);
        // The states are disabled again so that later drawing does not read these arrays.
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
}
