/*
 * Runs the app end to end under Robolectric against the stub skin server and records what Home
 * shows. The server and Picasso's provider come first, then MainActivity is created and resumed,
 * and the main looper is driven until the list has rows. Only then is the decor view drawn into a
 * PNG and the bound titles printed.
 */
package com.tormedor.girlsskins;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.tormedor.girlsskins.activity_main.MainActivity;
import com.tormedor.stubserver.SkinServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: does the host's part and no more. It starts the stub server, has Robolectric create
 * the manifest's application and launch its launcher activity, runs the main looper until Home
 * has loaded, writes target/start-home.png and prints the titles that the list shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        new SkinServer().start(0);
        // Picasso.get() takes its context from PicassoProvider, so the provider is created before
        // any list row asks for an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // At least 20 rounds run (1 s real time, 2 s of looper time) so that late responses can
        // land; after that the loop stops once the list has a child, and it gives up after 100
        // rounds.
        for (int i = 0; i < 100 && (list.getChildCount() == 0 || i < 20); i++) {
            // The real sleep lets background threads deliver; idleFor then runs what they posted.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // FileOutputStream fails if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start-home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home shows " + list.getAdapter().getItemCount() + " skins; on screen:");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.skin_title);
            System.out.println("  skin " + title.getText());
        }
        System.out.println("Screenshot: target/start-home.png");
    }
}
