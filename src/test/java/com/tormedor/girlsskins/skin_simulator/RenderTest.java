/*
 * Tests the 3D skin view from start to finish. The details screen's button starts
 * SkinRenderActivity with the model, the texture URL, a PNG snapshot and a shadow colour chosen
 * from the preview's brightness. The renderer is then driven through a recording GL10 proxy to
 * check its texture filtering, its number of draw calls, the model's left edge and its texture
 * coordinates. A new GL context must get the texture again. A drag sets rotation angles that must
 * outlive activity recreation. openRender builds the intent and waits until the activity has
 * loaded its bitmap from the test server.
 */
package com.tormedor.girlsskins.skin_simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tormedor.girlsskins.AppTest;
import com.tormedor.girlsskins.DetailsTest;
import com.tormedor.girlsskins.R;
import com.tormedor.girlsskins.activity_skin_details.SkinDetailsActivity;
import com.tormedor.girlsskins.skin_simulator.image.ImageBrightness;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** The 3D view: its start from details, the texture, the drawing, the rotation. */
public class RenderTest extends AppTest {

    /** A GL10 that records what is drawn. */
    static class RecordingGl {
        /**
         * One entry per GL call, in call order; glTexParameterf also carries its third argument,
         * the value set.
         */
        final List<String> calls = new ArrayList<>();
        final List<FloatBuffer> vertices = new ArrayList<>();
        final List<FloatBuffer> texCoords = new ArrayList<>();
        int draws;
        /**
         * A dynamic proxy, so every GL10 method passes through this one lambda without the
         * interface having to be implemented.
         */
        final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
            String name = method.getName();
            calls.add(name + (name.equals("glTexParameterf") ? " " + args[2] : ""));
            // glGenTextures(n, textures, offset): writes 7 at the offset so the renderer receives
            // a nonzero texture name.
            if (name.equals("glGenTextures")) ((int[]) args[1])[(int) args[2]] = 7;
            // args[3] is the pointer argument of glVertexPointer and glTexCoordPointer; the
            // buffers are kept for the checks below.
            if (name.equals("glVertexPointer")) vertices.add((FloatBuffer) args[3]);
            if (name.equals("glTexCoordPointer")) texCoords.add((FloatBuffer) args[3]);
            if (name.equals("glDrawArrays")) draws++;
            // Methods returning int or boolean get 0 or false, because a null would fail when it
            // is unboxed to the primitive type.
            return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
        });

        /**
         * Reads every third value from index 0, the x of each xyz vertex, using absolute get so
         * the buffer's position does not matter; for example Alex's leftmost x is -7.25.
         */
        float minX() {
            float min = Float.MAX_VALUE;
            for (FloatBuffer b : vertices) for (int i = 0; i < b.limit(); i += 3) min = Math.min(min, b.get(i));
            return min;
        }

        /**
         * False if any coordinate lies outside 0 to 1, and also false when nothing was recorded,
         * so a frame that draws nothing cannot pass.
         */
        boolean texCoordsInside() {
            for (FloatBuffer b : texCoords) for (int i = 0; i < b.limit(); i++) if (b.get(i) < 0 || b.get(i) > 1) return false;
            return !texCoords.isEmpty();
        }
    }

    @Test
    public void theButtonOpensTheViewWithSnapshotModelTextureAndTheBrightnessColour() {
        ageGiven(30);
        SkinDetailsActivity details = DetailsTest.openDetails(12);
        ImageView preview = details.findViewById(R.id.skinImage);
        // The click waits until Picasso's drawable has replaced the placeholder, so the snapshot
        // and the brightness come from the skin itself.
        assertTrue(await(() -> preview.getDrawable().getClass().getSimpleName().equals("PicassoDrawable")));
        details.findViewById(R.id.fab_3dview).performClick();
        // The activity may start after performClick returns, so the test waits for the next
        // started activity.
        assertTrue(await(() -> shadowOf(details).peekNextStartedActivity() != null));
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(SkinRenderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Alex", intent.getStringExtra("intent_model"));
        assertEquals("http://127.0.0.1:" + server.port() + "/img/12.png", intent.getStringExtra("intent_path"));
        byte[] snapshot = intent.getByteArrayExtra("bitmap");
        assertNotNull(BitmapFactory.decodeByteArray(snapshot, 0, snapshot.length));

        int brightness = ImageBrightness.getBrightness(((BitmapDrawable) preview.getDrawable()).getBitmap());
        // The same three bands as the app: 450 or more gives the translucent black mask, 300 or
        // less the translucent white one, and anything between gives the grey one.
        String band = brightness >= 450 ? "#5E000000" : brightness <= 300 ? "#60FFFFFF" : "#70E4E4E4";
        assertEquals(band, intent.getStringExtra("shadow_mask_color"));
        Bitmap halves = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        halves.setPixel(0, 0, Color.WHITE);
        halves.setPixel(1, 0, Color.BLACK);
        // One white and one black pixel give 382, which fits the mean of R+G+B over the pixels,
        // (765 + 0) / 2 rounded down; this lands in the middle band.
        assertEquals(382, ImageBrightness.getBrightness(halves));
    }

    /**
     * The snapshot is a blank 16x16 PNG; only the texture downloaded from intent_path is under
     * test here.
     */
    private static ActivityController<SkinRenderActivity> openRender(int id, String model) {
        Bitmap snapshot = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        snapshot.compress(Bitmap.CompressFormat.PNG, 100, png);
        Intent intent = new Intent(context(), SkinRenderActivity.class).putExtra("intent_model", model)
                .putExtra("intent_path", "http://127.0.0.1:" + server.port() + "/img/" + id + ".png")
                .putExtra("bitmap", png.toByteArray()).putExtra("height", 2000).putExtra("shadow_mask_color", "#60FFFFFF");
        ActivityController<SkinRenderActivity> controller = Robolectric.buildActivity(SkinRenderActivity.class, intent).setup();
        // bitmap is set once the texture has downloaded, and every later check depends on it.
        assertTrue(await(() -> controller.get().bitmap != null));
        return controller;
    }

    @Test
    public void theSkinsTextureLoadsAndEveryPartOfItsModelIsDrawn() {
        // id 12: slim arms, 64x64; id 7: classic arms, 64x32 (no overlays but the hat).
        Object[][] cases = {{12, "Alex", 64, 12, -7.25f}, {7, "Steve", 32, 7, -8f}};
        for (Object[] c : cases) {
            SkinRenderActivity activity = openRender((int) c[0], (String) c[1]).get();
            assertEquals(c[2], activity.bitmap.getHeight());
            RecordingGl recording = new RecordingGl();
            // Called in the order GLSurfaceView uses: created, then changed, then one frame.
            activity.renderer.onSurfaceCreated(recording.gl, null);
            activity.renderer.onSurfaceChanged(recording.gl, 320, 480);
            activity.renderer.onDrawFrame(recording.gl);
            // GL_NEAREST filtering keeps each texel sharp instead of blending its neighbours.
            assertTrue(recording.calls.contains("glTexParameterf " + (float) GL10.GL_NEAREST));
            assertEquals(c[3], recording.draws);
            assertEquals((float) c[4], recording.minX(), 0.001f);
            assertTrue(recording.texCoordsInside());
            // A new GL context, as after a pause, gets the skin's texture again.
            RecordingGl again = new RecordingGl();
            // onSurfaceChanged is skipped here; creation and one frame are enough to show that the
            // texture is regenerated for the new context.
            activity.renderer.onSurfaceCreated(again.gl, null);
            activity.renderer.onDrawFrame(again.gl);
            assertTrue(again.calls.contains("glGenTextures"));
        }
    }

    @Test
    public void aDragRotatesTheModelAndTheAnglesSurviveRecreation() {
        ActivityController<SkinRenderActivity> controller = openRender(3, "Steve");
        SkinGLSurfaceView view = controller.get().glSurfaceView;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The drag moves 100 px right and 40 px down, which the view turns into yrot 70 and xrot
        // 20.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 140, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 140, 0));
        assertEquals(70f, view.getYrot(), 0.001f);
        assertEquals(20f, view.getXrot(), 0.001f);
        // The renderer's scene shares the view's y angle, so the drag reaches the drawing.
        assertEquals(70f, controller.get().renderer.scene.getYRot(), 0.001f);
        // recreate destroys and rebuilds the activity, and settle runs its pending work; the
        // angles are read from the new view, so they must be carried across.
        controller.recreate();
        settle();
        assertEquals(70f, controller.get().glSurfaceView.getYrot(), 0.001f);
        assertEquals(20f, controller.get().glSurfaceView.getXrot(), 0.001f);
    }
}
