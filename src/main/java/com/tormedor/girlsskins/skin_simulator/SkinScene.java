/*
 * Builds the character model from part and overlay objects and draws them under a shared rotation.
 * With alex set it uses body and head parts; otherwise it uses leg and hat parts. A new-format
 * skin also turns on the outer overlay layers. Rotation lives in static fields, so the touch view
 * writes it through the static setters, and whichever instance the renderer holds reads it in
 * draw. Each constructor resets that shared rotation to zero, so callers that replace the scene
 * must save and restore it.
 */
package com.tormedor.girlsskins.skin_simulator;

import com.tormedor.girlsskins.R;
import com.tormedor.girlsskins.skin_simulator.parts.ArmLayer;
import com.tormedor.girlsskins.skin_simulator.parts.BodyLayer;
import com.tormedor.girlsskins.skin_simulator.parts.CapeLayer;
import com.tormedor.girlsskins.skin_simulator.parts.HatLayer;
import com.tormedor.girlsskins.skin_simulator.parts.HeadLayer;
import com.tormedor.girlsskins.skin_simulator.parts.JacketLayer;
import com.tormedor.girlsskins.skin_simulator.parts.LegLayer;
import com.tormedor.girlsskins.skin_simulator.parts.TorsoLayer;
import com.tormedor.girlsskins.skin_simulator.overlays.ArmOverlay;
import com.tormedor.girlsskins.skin_simulator.overlays.BodyOverlay;
import com.tormedor.girlsskins.skin_simulator.overlays.CapeOverlay;
import com.tormedor.girlsskins.skin_simulator.overlays.HatOverlay;
import com.tormedor.girlsskins.skin_simulator.overlays.HeadOverlay;
import com.tormedor.girlsskins.skin_simulator.overlays.JacketOverlay;
import com.tormedor.girlsskins.skin_simulator.overlays.LegOverlay;
import com.tormedor.girlsskins.skin_simulator.overlays.TorsoOverlay;

import javax.microedition.khronos.opengles.GL10;

public class SkinScene {


    /**
     * Drawable id of the placeholder texture. It is static so the renderer can read it when a GL
     * context is created, and only the three-argument constructor updates it.
     */
    public static int skinResId = R.drawable.empty_skin;
    /**
     * Stays false in the three-argument constructor. While false, draw ignores the user rotation
     * and shows a fixed -25 degree turn.
     */
    private boolean flipped;

    /**
     * Overlay draw flags follow new_format, and every overlay except the torso overlay is created
     * only when new_format is true. So each overlay that draw reaches under a true flag has been
     * created.
     */
    public SkinScene(boolean alex, int resId, boolean new_format) {

        xRot = 0.0f;
        yRot = 0.0f;

        drawArmOverlay = new_format;
        drawArm = true;
        drawTorsoOverlay = true;
        drawTorso = true;
        drawLegOverlay = new_format;
        drawLeg = true;
        drawJacketOverlay = new_format;
        drawJacket = true;
        drawHatOverlay = new_format;
        drawHat = true;
        drawCapeOverlay = new_format;
        drawCape = true;

        // sign is -1 for old-format skins and 1 for new-format ones; it is handed to the body, leg
        // and jacket parts.
        int sign = -1;

        if (new_format) {
            sign = 1;
        }

        skinResId = resId;

        // The alex case fills body and head and leaves leg and hat null; draw later tells the two
        // cases apart by testing hat for null.
        if (alex) {
            torso = new TorsoLayer(new_format);
            torsoOverlay = new TorsoOverlay(new_format);
            arm = new ArmLayer(new_format);
            body = new BodyLayer(new_format, sign);
            head = new HeadLayer(new_format);
            jacket = new JacketLayer(new_format, sign);
            cape = new CapeLayer(new_format);

            if (new_format) {
                armOverlay = new ArmOverlay();
                jacketOverlay = new JacketOverlay();
                capeOverlay = new CapeOverlay();
                bodyOverlay = new BodyOverlay();
                headOverlay = new HeadOverlay();
            }

        } else {
            torso = new TorsoLayer(new_format);
            torsoOverlay = new TorsoOverlay(new_format);
            arm = new ArmLayer(new_format);
            leg = new LegLayer(new_format, sign);
            hat = new HatLayer(new_format);
            jacket = new JacketLayer(new_format, sign);
            cape = new CapeLayer(new_format);

            if (new_format) {
                armOverlay = new ArmOverlay();
                jacketOverlay = new JacketOverlay();
                capeOverlay = new CapeOverlay();
                legOverlay = new LegOverlay();
                hatOverlay = new HatOverlay();
            }
        }
    }

    /**
     * Unlike the other constructor, this one creates every overlay whatever the format, starts
     * flipped, and leaves the static skinResId unchanged. The draw flags still follow new_format,
     * so old-format skins keep those overlays hidden.
     */
    public SkinScene(boolean alex, boolean new_format) {

        xRot = 0.0f;
        yRot = 0.0f;

        int sign = -1;

        if (new_format) {
            sign = 1;
        }

        drawArmOverlay = new_format;
        drawArm = true;
        drawTorsoOverlay = true;
        drawTorso = true;
        drawLegOverlay = new_format;
        drawLeg = true;
        drawJacketOverlay = new_format;
        drawJacket = true;
        drawHatOverlay = new_format;
        drawHat = true;
        drawCapeOverlay = new_format;
        drawCape = true;

        flipped = true;

        if (alex) {
            torso = new TorsoLayer(new_format);
            torsoOverlay = new TorsoOverlay(new_format);
            arm = new ArmLayer(new_format);
            armOverlay = new ArmOverlay();
            body = new BodyLayer(new_format, sign);
            head = new HeadLayer(new_format);
            bodyOverlay = new BodyOverlay();
            headOverlay = new HeadOverlay();
            jacket = new JacketLayer(new_format, sign);
            cape = new CapeLayer(new_format);
            jacketOverlay = new JacketOverlay();
            capeOverlay = new CapeOverlay();
        } else {
            torso = new TorsoLayer(new_format);
            torsoOverlay = new TorsoOverlay(new_format);
            arm = new ArmLayer(new_format);
            armOverlay = new ArmOverlay();
            leg = new LegLayer(new_format, sign);
            hat = new HatLayer(new_format);
            legOverlay = new LegOverlay();
            hatOverlay = new HatOverlay();
            jacket = new JacketLayer(new_format, sign);
            cape = new CapeLayer(new_format);
            jacketOverlay = new JacketOverlay();
            capeOverlay = new CapeOverlay();
        }
    }

    private TorsoLayer torso;
    private TorsoOverlay torsoOverlay;
    private ArmLayer arm;
    private LegLayer leg;
    private HatLayer hat;
    private JacketLayer jacket;
    private CapeLayer cape;
    private ArmOverlay armOverlay;
    private JacketOverlay jacketOverlay;
    private CapeOverlay capeOverlay;
    private LegOverlay legOverlay;
    private HatOverlay hatOverlay;
    private BodyLayer body;
    private HeadLayer head;
    private BodyOverlay bodyOverlay;
    private HeadOverlay headOverlay;

    private boolean drawArmOverlay;
    private boolean drawArm;
    private boolean drawTorsoOverlay;
    private boolean drawTorso;
    private boolean drawLegOverlay;
    private boolean drawLeg;
    private boolean drawJacketOverlay;
    private boolean drawJacket;
    private boolean drawHatOverlay;
    private boolean drawHat;
    private boolean drawCapeOverlay;
    private boolean drawCape;

    /**
     * Static, so every instance shares one rotation, and the static and instance setters write the
     * same values. volatile makes writes from the UI thread visible to the GL thread that calls
     * draw.
     */
    private static volatile float xRot = 0.0f;
    private static volatile float yRot = 0.0f;

    /**
     * The touch view calls this on every touch event, so the scene the renderer holds picks up the
     * new angle on its next frame without needing a reference to it.
     */
    public static void setStaticXRot(float mXrot) {

        xRot = mXrot;
    }

    public static void setStaticYRot(float mYrot) {

        yRot = mYrot;
    }

    public float getXRot() {
        return xRot;
    }

    /**
     * Writes the shared static value even though it is an instance method; the renderer uses it to
     * restore rotation after building a new scene.
     */
    public void setXRot(float r) {
        xRot = r;
    }

    /**
     * Multiplies its rotations onto the current modelview matrix. The renderer resets and pushes
     * that matrix around this call, so the rotations do not pile up from frame to frame.
     */
    public void draw(GL10 gl) {

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        float yAngle;

        // Flipped shows the user's angles; unflipped shows a fixed pose with no X tilt and -25
        // degrees about Y. For example, xRot 30 and yRot 70 tilt the model 30 degrees about X and
        // turn it 70 degrees about Y.
        if (flipped) {
            gl.glRotatef(xRot, 1, 0, 0);
            yAngle = yRot;
        } else {
            gl.glRotatef(0f, 1, 0, 0);
            yAngle = -25f;
        }

        gl.glRotatef(yAngle, 0, 1, 0);

        // Arms, torso, jacket and cape are common to both model types and are drawn first.
        if (drawArm) {
            arm.draw(gl, flipped);
        }

        if (drawTorso) {
            torso.draw(gl, flipped);
        }

        if (drawJacket) {
            jacket.draw(gl, flipped);
        }

        if (drawCape) {
            cape.draw(gl, flipped);
        }

        // A non-null hat means the non-alex model, so leg and hat parts are drawn. Otherwise the
        // drawLeg and drawHat flags gate the body and head parts, and the leg and hat overlay
        // flags gate the body and head overlays.
        if (hat != null) {

            if (drawLeg) {
                leg.draw(gl, flipped);
            }

            if (drawHat) {
                hat.draw(gl, flipped);
            }

            if (drawTorsoOverlay) {
                torsoOverlay.draw(gl, flipped);
            }

            if (drawLegOverlay) {
                legOverlay.draw(gl, flipped);
            }

            if (drawHatOverlay) {
                hatOverlay.draw(gl, flipped);
            }

        } else {

            if (drawLeg) {
                body.draw(gl, flipped);
            }

            if (drawHat) {
                head.draw(gl, flipped);
            }

            if (drawTorsoOverlay) {
                torsoOverlay.draw(gl, flipped);
            }

            if (drawLegOverlay) {
                bodyOverlay.draw(gl, flipped);
            }

            if (drawHatOverlay) {
                headOverlay.draw(gl, flipped);
            }
        }

        // The jacket, cape and arm overlays are drawn last, after all base parts.
        if (drawJacketOverlay) {
            jacketOverlay.draw(gl, flipped);
        }
        if (drawCapeOverlay) {
            capeOverlay.draw(gl, flipped);
        }
        if (drawArmOverlay) {
            armOverlay.draw(gl, flipped);
        }
    }

    public void setFlipped(boolean flipped) {

        this.flipped = flipped;
    }

    public float getYRot() {

        return yRot;
    }

    public void setYRot(float r) {
        yRot = r;
    }
}
