/*
 * Opens SkinDetailsActivity on a single skin and checks it against the stub server: the counters
 * it shows, its banner and native ads, pull to refresh, the favorite button and the three download
 * choices. openDetails builds the intent a list would send, a one-skin list at position 0, and
 * settles the looper before tests read the screen. Every test starts with the age given, so no
 * dialog covers the screen. Each test uses its own skin id from 40 to 47, because the server's
 * counters carry over between tests. Tests that stop the server restart it in a finally block, so
 * later tests still find it on the same port.
 */
package com.tormedor.girlsskins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.tormedor.girlsskins.activity_main.MainActivity;
import com.tormedor.girlsskins.activity_skin_details.SkinDetailsActivity;
import com.tormedor.girlsskins.model.Skin;
import com.tormedor.girlsskins.util.FavoriteDatabase;
import com.tormedor.girlsskins.util.SkinCache;
import com.tormedor.stubserver.SkinServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;

/** A skin's details: counters, ads, favorite toggle, download. */
public class DetailsTest extends AppTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Set by each test and read by text and snackbar.
     */
    private SkinDetailsActivity activity;

    @Before
    public void ageAsked() {
        ageGiven(30);
    }

    public static SkinDetailsActivity openDetails(int id) {
        // Builds the skin with the server's current counters, so the numbers on screen can be
        // compared with the server's.
        return openDetails(ListsTest.skin(id));
    }

    private static SkinDetailsActivity openDetails(Skin skin) {
        ArrayList<Skin> skins = new ArrayList<>();
        skins.add(skin);
        // pos selects the skin within listOfSkins, and with one skin it is always 0.
        Intent intent = new Intent(context(), SkinDetailsActivity.class).putExtra("pos", 0).putParcelableArrayListExtra("listOfSkins", skins);
        SkinDetailsActivity activity = launch(SkinDetailsActivity.class, intent);
        // Lets the view-count request and the ad loading run before tests look.
        settle();
        return activity;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean snackbar(String text) {
        // Waits up to about 10 s for shown text under the whole window, which includes snackbars.
        return await(() -> shows(activity.getWindow().getDecorView(), text));
    }

    @Test
    public void detailsShowTheSkinWithABannerAndCountOneViewPerPage() {
        // Read before opening, because opening the screen counts one view.
        int views = server.views(40);
        activity = openDetails(40);
        assertEquals("Skin 40", text(R.id.nikName));
        // The screen shows the counters the skin was built with, i.e. the server's values before
        // this visit.
        assertEquals(String.valueOf(views), text(R.id.stat_views));
        assertEquals(String.valueOf(server.downloads(40)), text(R.id.stat_downloads));
        assertEquals(String.valueOf(server.favorites(40)), text(R.id.stat_favorite));
        assertTrue(shows(activity.findViewById(R.id.adsContainer), "Ad: "));
        // Opening counts exactly one view on the server, e.g. 5 becomes 6.
        assertTrue(await(() -> server.views(40) == views + 1));
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(0);
        settle();
        assertEquals(views + 1, server.views(40));
    }

    /**
     * The sw600dp qualifier gives the large-screen layout, which has the native ad holder.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void aLargeScreenShowsTheNativeAd() {
        activity = openDetails(41);
        assertTrue(await(() -> shows(activity.findViewById(R.id.nativeAdHolder), "Sponsored skins")));
    }

    @Test
    public void pullShowsTheNewCounts() throws Exception {
        activity = openDetails(42);
        int views = server.views(42);
        // Counts a view on the server directly, so the number on screen stays stale until the
        // pull.
        Skin.incrementViews(context(), "42");
        assertTrue(await(() -> server.views(42) == views + 1));
        pull((SwipeRefreshLayout) activity.findViewById(R.id.swipeToRefresh));
        // The pull shows the new count, e.g. 12 before and 13 after.
        assertTrue(await(() -> text(R.id.stat_views).equals(String.valueOf(views + 1))));
    }

    @Test
    public void aPullForASkinTheServerNoLongerHasStopsWithAnError() throws Exception {
        Skin gone = ListsTest.skin(1);
        // An id one past the server's last skin, which the server does not have.
        gone.setSkinId(String.valueOf(SkinServer.SKINS + 1));
        activity = openDetails(gone);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeToRefresh);
        pull(refresh);
        // The spinner must stop on an error as well, or the screen would stay refreshing.
        assertTrue(await(() -> !refresh.isRefreshing()));
        assertTrue(snackbar("error: "));

        // Offline, a stored answer whose skin lacks its id.
        new SkinCache(context()).put("https://skins.example/api_girls?skin_id=" + gone.getSkinId(), "{\"SKIN_DATA\":[{\"videoAd\":0}]}");
        // With the server stopped, the pull falls back to the answer just cached for this skin.
        // That answer's skin has no id, so the error names that.
        server.stop();
        try {
            pull(refresh);
            assertTrue(await(() -> !refresh.isRefreshing()));
            assertTrue(snackbar("error: no skin id"));
        } finally {
            // Restarts on the same port even when an assertion fails, so later tests still reach
            // the server.
            ListsTest.restart();
        }
    }

    @Test
    public void favoriteButtonAddsAndRemovesTheSkin() {
        // Read before the click, because the click adds one on the server.
        int favorites = server.favorites(43);
        activity = openDetails(43);
        activity.findViewById(R.id.fabFavorite).performClick();
        assertTrue(snackbar("43 added to favorites"));
        // The favorite is stored locally as well, as one row for id 43.
        assertEquals(1, new FavoriteDatabase(context()).findById("43").size());
        assertTrue(await(() -> server.favorites(43) == favorites + 1));

        // Opens the main screen while the details screen still exists, to see the Favorites list
        // pick up the new favorite.
        org.robolectric.android.controller.ActivityController<MainActivity> controller = launchMain();
        MainActivity main = controller.get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_favorite, 0);
        settle();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Only skin 43 is stored, so the list holds exactly one card.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(card(list, "43") != null);

        activity.findViewById(R.id.fabFavorite).performClick();
        assertTrue(snackbar("43 removed from favorites"));
        assertEquals(0, new FavoriteDatabase(context()).findById("43").size());
        // The list is checked after a pause and resume, as a return to the main screen would
        // cause.
        controller.pause().resume();
        settle();
        assertEquals(0, list.getAdapter().getItemCount());
        // An empty Favorites list shows the no-skins layout in its place.
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_skins_layout).getVisibility());
    }

    @Test
    public void downloadAsksForStorageAndADenialOffersTheSettings() {
        activity = openDetails(44);
        // Makes the activity show its explanation dialog before it asks for the permission.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        activity.findViewById(R.id.btnDownload).performClick();
        settle();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(rationale.getWindow().getDecorView(), activity.getString(R.string.allow_ext_storage_message)));
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The shadow records the request without answering it, and the test answers it below.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(WRITE, request.requestedPermissions[0]);

        // Delivers a denial with the recorded request code, as the system would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(snackbar("Storage permission denied"));
        View settings = null;
        // Finds the snackbar's action among the touchable views by its text, compared ignoring
        // case.
        for (View v : activity.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase("Settings")) settings = v;
        }
        settings.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings screen opens on this app's own package.
        assertEquals("package:com.tormedor.girlsskins", intent.getDataString());
    }

    /**
     * Opens the download dialog, presses one of its buttons, waits for the snackbar, then
     * dismisses the latest dialog so that the next call starts fresh.
     */
    private void choose(int button, String snackbar) {
        activity.findViewById(R.id.btnDownload).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        assertTrue(snackbar(snackbar));
        settle();
        ShadowDialog.getLatestDialog().dismiss();
        settle();
    }

    @Test
    public void theThreeChoicesSaveOrExportTheSkinAndCountOneDownload() throws Exception {
        // Granted up front, so no rationale dialog stands in the way of the choices.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        File root = Environment.getExternalStorageDirectory();
        // The game's folder under external storage, created with an options file so the export has
        // one to rewrite.
        File game = new File(root, "games/com.mojang/minecraftpe");
        game.mkdirs();
        try (FileWriter options = new FileWriter(new File(game, "options.txt"))) {
            // Two skin settings the export rewrites, and one username line it must leave alone.
            options.write("game_skintypefull:skin_Standard_Custom\ngame_lastcustomskinnew:skin.Custom\nmp_username:Steve\n");
        }
        int downloads = server.downloads(46);
        activity = openDetails(46);

        choose(R.id.btnToGallery, "Skin saved");
        // Gallery copies are saved as GirlsSkins/<id>.png, and the decoded image is 64 × 64.
        Bitmap saved = BitmapFactory.decodeFile(new File(root, "GirlsSkins/46.png").getPath());
        assertEquals(64, saved.getWidth());
        assertEquals(64, saved.getHeight());
        // The saved file is announced to the media scanner by a broadcast naming its path.
        assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && i.getDataString().endsWith("GirlsSkins/46.png")));

        choose(R.id.btnToMcft, "Skin exported");
        assertTrue(new File(game, "custom.png").length() > 0);
        String options = new String(Files.readAllBytes(new File(game, "options.txt").toPath()));
        // For skin 46 the export sets both skin settings to their Slim form and keeps the username
        // line.
        assertTrue(options.contains("game_skintypefull:skin_Standard_CustomSlim\n"));
        assertTrue(options.contains("game_lastcustomskinnew:skin.CustomSlim\n"));
        assertTrue(options.contains("mp_username:Steve\n"));

        choose(R.id.btnToMcftTrial, "Skin exported");
        // The third choice writes the same image into the trial game's folder.
        assertTrue(new File(root, "games/com.mojang.trial/minecraftpe/custom.png").length() > 0);
        assertTrue(await(() -> server.downloads(46) > downloads));
        // Three choices but one counted download: the wait shows the count rose, and the assert
        // shows it rose by exactly one.
        assertEquals(downloads + 1, server.downloads(46));
    }

    @Test
    public void aFailedImageDownloadSaysNoInternet() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        activity = openDetails(47);
        // Stopped after the screen opened, so only the image fetch for the gallery copy fails.
        server.stop();
        try {
            choose(R.id.btnToGallery, "No internet connection");
        } finally {
            ListsTest.restart();
        }
    }
}
