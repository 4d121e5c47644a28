/*
 * Shows a 3D preview of a skin loaded from the path given in the intent, over a backdrop sized
 * from the launching screen. onCreate reads the extras and sets up the backdrop after the first
 * layout. It then creates the GL view with a renderer holding a placeholder texture and starts a
 * Picasso load; the load's callback hands the skin to the renderer and hides the progress bar. The
 * view's rotation is saved across recreation and pushed back into the shared scene state on
 * restore.
 */
package com.tormedor.girlsskins.skin_simulator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.tormedor.girlsskins.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class SkinRenderActivity extends AppCompatActivity {
    public Bitmap bitmap;
    String modelPath;
    String model;
    String shadowMaskColor;

    ProgressBar progressBar;

    FrameLayout blurLayout;

    Toolbar toolbar;

    SkinGLSurfaceView glSurfaceView;

    SkinRenderer renderer;

    /**
     * Kept in a field because Picasso holds only a weak reference to a Target, so a local one
     * could be collected before the load ends.
     */
    private Target picassoTarget;

    /**
     * Set by a failed load so that onBitmapLoaded ignores any later delivery.
     */
    private boolean loadFailed = false;

    boolean isAlex = false;

    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_render);

        // Passed to the renderer, which moves the camera closer in landscape.
        int orientation = getResources().getConfiguration().orientation;

        Intent intent = getIntent();

        modelPath = intent.getStringExtra("intent_path");
        model = intent.getStringExtra("intent_model");
        shadowMaskColor = intent.getStringExtra("shadow_mask_color");

        // intent_model is required, since equals is called on it; only the exact value "Alex"
        // selects the alex model.
        if (model.equals("Alex")) isAlex = true;

        // The height the backdrop should take. It is 0 when the extra is absent, which selects the
        // solid colour branch whenever the layout has any height.
        int height = intent.getIntExtra("height", 0);

        byte[] byteArray = intent.getByteArrayExtra("bitmap");
        // The bitmap extra must hold encoded image bytes. The decoded image serves only as the
        // backdrop; the model's texture comes from the Picasso load.
        final Bitmap skinBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

        blurLayout = findViewById(R.id.blurLayout);
        blurLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the backdrop is set up only once, after the first layout
                // pass, when getHeight returns the measured size.
                blurLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // A requested height smaller than the laid-out height fills the layout with
                // shadow_mask_color, which must be a string Color.parseColor accepts. Otherwise
                // the layout is resized to that height and shows the skin bitmap as its
                // background.
                if (height < blurLayout.getHeight()) {
                    blurLayout.setBackgroundColor(Color.parseColor(shadowMaskColor));
                } else {
                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) blurLayout.getLayoutParams();
                    params.height = height;
                    blurLayout.setLayoutParams(params);
                    Drawable blurDrawable = new BitmapDrawable(getResources(),skinBitmap);
                    blurLayout.setBackground(blurDrawable);
                }
            }
        });

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back_white_24dp);
        setSupportActionBar(toolbar);

        progressBar = findViewById(R.id.progressBar);

        glSurfaceView = findViewById(R.id.glSurfaceView);
        // Requests 8-bit RGBA with a 16-bit depth buffer and no stencil. The alpha channel, the
        // RGBA_8888 format and placing the surface on top let transparent pixels show the backdrop
        // beneath.
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        glSurfaceView.setZOrderOnTop(true);

        // Starts with the placeholder resource and the new-format layout until the real skin
        // arrives.
        renderer = new SkinRenderer(this, R.drawable.empty_skin, isAlex, true, orientation);
        glSurfaceView.setRenderer(renderer);
        // Continuous rendering picks up touch rotation without explicit requestRender calls.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        picassoTarget = new Target() {

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                loadFailed = true;
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) { }

            @Override
            public void onBitmapLoaded(Bitmap loadedBitmap, Picasso.LoadedFrom from) {

                // A null bitmap or an earlier failure leaves the progress bar showing and the
                // placeholder in place.
                if (loadedBitmap == null || loadFailed) return;

                progressBar.setVisibility(View.GONE);
                bitmap = loadedBitmap;
                // A height of 64 marks the new skin format, as in a 64x64 image; any other height
                // is treated as the old format.
                boolean isNewFormat = (bitmap.getHeight() == 64);
                renderer.setBitmap(bitmap, isAlex, isNewFormat);
                renderer.scene.setFlipped(true);
            }
        };
        Picasso.get().load(modelPath).into(picassoTarget);
    }

    @Override
    protected void onDestroy() {

        // Cancelling keeps the callback from reaching the views and the renderer after the
        // activity is gone.
        Picasso.get().cancelRequest(picassoTarget);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        // Every menu item is reported as handled, and only home finishes with the fade transition.
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the view exists. The setters also push the angles into the
        // shared scene rotation.
        glSurfaceView.setXrot(savedInstanceState.getFloat("xRotation"));
        glSurfaceView.setYrot(savedInstanceState.getFloat("yRotation"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putFloat("xRotation", glSurfaceView.getXrot());
        outState.putFloat("yRotation", glSurfaceView.getYrot());

        super.onSaveInstanceState(outState);

    }
}
