/*
 * Drives the main screen's Home, Random and Favorites lists against the stub server and with it
 * stopped. It covers paging on scroll, the sort menu, landscape spans, the offline cache and the
 * retry button, and refreshing stored favorites. Two tests reach private worker fields of the list
 * fragments by reflection, to hold back a pull's work until those workers are free and check that
 * the list still fills. skin builds a Skin with the server's own values and is shared with
 * DetailsTest, and restart brings a stopped server back on its old port. Each test begins with the
 * age given, so nothing covers the list.
 */
package com.tormedor.girlsskins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkDispatcher;
import com.google.android.material.navigation.NavigationView;
import com.tormedor.girlsskins.activity_main.MainActivity;
import com.tormedor.girlsskins.activity_main.SkinGridFragment;
import com.tormedor.girlsskins.activity_main.fragment.FavoriteFragment;
import com.tormedor.girlsskins.model.Skin;
import com.tormedor.girlsskins.util.FavoriteDatabase;
import com.tormedor.stubserver.SkinServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Home, Random and Favorites lists against the server, and offline. */
public class ListsTest extends AppTest {

    @Before
    public void ageAsked() {
        ageGiven(30);
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static String firstTitle(RecyclerView list) {
        // Reads the title of the card at adapter position 0, which must be laid out.
        return ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.skin_title)).getText().toString();
    }

    private static long volleyThreads() {
        // Counts live Volley network dispatcher threads. A second request queue would start more
        // of them.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        // The name must match a field declared on type itself, not on a superclass.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** A pull whose answer comes while the list's two workers are still busy; then they go on. */
    private static boolean pullWhileTheWorkersAreBusy(MainActivity activity) throws Exception {
        Object fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The fragment's private executor, whose workers are taken up below.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) field(SkinGridFragment.class, fragment, "executor");
        CountDownLatch busy = new CountDownLatch(1);
        // Two tasks that wait on the latch occupy the executor's two workers, so the pull's work
        // must queue behind them.
        for (int i = 0; i < 2; i++) executor.execute(() -> awaitLatch(busy));
        pull((SwipeRefreshLayout) activity.findViewById(R.id.swipeToRefresh));
        // Proves that the pull's work is waiting in the queue before the workers are freed.
        assertTrue(await(() -> !executor.getQueue().isEmpty()));
        busy.countDown();
        RecyclerView list = list(activity);
        // After the release, the list lays out cards and holds exactly one full page.
        return await(() -> list.getChildCount() > 0) && list.getAdapter().getItemCount() == SkinServer.PAGE;
    }

    private static void awaitLatch(CountDownLatch latch) {
        try {
            // Gives up after 20 s, so a failed test cannot leave the workers blocked for good.
            latch.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void homeShowsPageOneAndLoadsPageTwoOnScroll() throws Exception {
        MainActivity activity = launchMain().get();
        RecyclerView list = list(activity);
        assertEquals(SkinServer.PAGE, list.getAdapter().getItemCount());
        // Under sort 0, page one's first card is skin 130.
        assertEquals("130", firstTitle(list));
        // Dispatcher threads counted before paging, because loading page two must not add any.
        long threads = volleyThreads();
        // Scrolling to position 45 makes the list ask the server for page two.
        list.scrollToPosition(45);
        // Page two is appended, so the adapter holds two pages.
        assertTrue(await(() -> list.getAdapter().getItemCount() == 2 * SkinServer.PAGE));
        assertTrue(requestsContaining("home&page=2&sort=0") > 0);
        // Every request goes through the app's one queue.
        assertEquals(threads, volleyThreads());
        assertTrue(pullWhileTheWorkersAreBusy(activity));
    }

    @Test
    public void sortMenuReachesTheServerAndTheCards() {
        MainActivity activity = launchMain().get();
        // Sorting by views sends a new request for page 1 with sort=1.
        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(R.id.sort_views);
        RecyclerView list = list(activity);
        assertTrue(await(() -> requestsContaining("home&page=1&sort=1") > 0));
        assertTrue(awaitPage(list));
        int top = 0;
        // Finds the skin with the most views. The comparison is strict, so the lowest id wins a
        // tie, and that skin must head the list.
        for (int id = 1; id <= SkinServer.SKINS; id++) if (top == 0 || server.views(id) > server.views(top)) top = id;
        assertEquals(String.valueOf(top), firstTitle(list));
        // Under the views sort, cards show a views counter.
        assertNotNull(list.getLayoutManager().findViewByPosition(0).findViewById(R.id.stat_views));

        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(R.id.sort_favorites);
        assertTrue(await(() -> requestsContaining("home&page=1&sort=2") > 0));
        assertTrue(awaitPage(list));
        View card = list.getLayoutManager().findViewByPosition(0);
        // Under the favorites sort, cards have no views counter but show the favorites count.
        assertNull(card.findViewById(R.id.stat_views));
        TextView favorites = card.findViewById(R.id.stat_favorite);
        assertEquals(String.valueOf(server.favorites(Integer.parseInt(firstTitle(list)))), favorites.getText().toString());
        // The choice is kept in the static sortMode, which AppTest resets before each test.
        assertEquals(2, App.sortMode);
    }

    @Test
    public void randomShowsSkins() throws Exception {
        MainActivity activity = launchMain().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_random, 0);
        // Random uses its own request path and starts at page 1.
        assertTrue(await(() -> requestsContaining("random&page=1") > 0));
        RecyclerView list = list(activity);
        assertTrue(awaitPage(list));
        // Random pulls must survive busy workers just as Home's do.
        assertTrue(pullWhileTheWorkersAreBusy(activity));
    }

    @Test
    public void landscapeKeepsTheListsWithThreeSpans() {
        ActivityController<MainActivity> controller = launchMain();
        // Stored so that the Favorites list has one card to keep across the rotation.
        new FavoriteDatabase(context()).addFavorite(skin(7));
        // 0 stands for the Home list that is already shown, and the other item switches to
        // Favorites.
        for (int item : new int[]{0, R.id.nav_my_favorite}) {
            if (item != 0) {
                ((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
                settle();
            }
            RecyclerView list = list(controller.get());
            int count = list.getAdapter().getItemCount();
            // Switches to landscape and delivers the change. The activity may be recreated, so the
            // list is looked up again.
            RuntimeEnvironment.setQualifiers("+land");
            controller.configurationChange(new Configuration(context().getResources().getConfiguration()));
            settle();
            list = list(controller.get());
            // Landscape uses three spans and keeps the same item count as before.
            assertEquals(3, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
            assertEquals(count, list.getAdapter().getItemCount());
            // Back to portrait, so the next round and later tests start upright.
            RuntimeEnvironment.setQualifiers("+port");
            controller.configurationChange(new Configuration(context().getResources().getConfiguration()));
            settle();
        }
    }

    @Test
    public void offlineHomeReplaysTheCachedPage() {
        // The first launch stores page one in the cache.
        launchMain();
        server.stop();
        try {
            // A second launch with the server down shows the same page from the cache, with 130
            // first.
            RecyclerView list = list(launchMain().get());
            assertEquals(SkinServer.PAGE, list.getAdapter().getItemCount());
            assertEquals("130", firstTitle(list));
        } finally {
            restart();
        }
    }

    @Test
    public void offlineWithoutCacheOffersRetry() {
        // Stopped before any launch in this test.
        server.stop();
        MainActivity activity;
        try {
            activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
            View retry = activity.findViewById(R.id.btnRetry);
            // The retry button appears when the first page cannot load.
            assertTrue(await(() -> retry.getVisibility() == View.VISIBLE));
            // The snackbar comes on a later turn of the main looper than the button.
            assertTrue(await(() -> shows(activity.getWindow().getDecorView(), "No internet connection")));
        } finally {
            // Restarted before the retry, which must then load a full page.
            restart();
        }
        activity.findViewById(R.id.btnRetry).performClick();
        RecyclerView list = list(activity);
        assertTrue(awaitPage(list));
    }

    @Test
    public void favoritesPullRefreshesStoredSkinsFromTheServer() throws Exception {
        Skin stale = skin(12);
        // A stored views value that differs from the server's, so a refresh shows up on the card.
        stale.setViews("0");
        new FavoriteDatabase(context()).addFavorite(stale);
        MainActivity activity = launchMain().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_favorite, 0);
        settle();
        RecyclerView list = list(activity);
        assertEquals("0", ((TextView) list.getChildAt(0).findViewById(R.id.stat_views)).getText().toString());
        // The answer comes while the worker is busy and the grid lays out: the card stays.
        Object fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The fragment's HandlerThread. A task posted to its looper holds it until the latch
        // opens.
        android.os.Looper worker = ((android.os.HandlerThread) field(FavoriteFragment.class, fragment, "workerThread")).getLooper();
        CountDownLatch busy = new CountDownLatch(1);
        new android.os.Handler(worker).post(() -> awaitLatch(busy));
        pull((SwipeRefreshLayout) activity.findViewById(R.id.swipeToRefresh));
        // The pull's work is waiting behind the blocked task.
        assertTrue(await(() -> !worker.getQueue().isIdle()));
        // A layout while the worker is blocked must keep the stored card on screen.
        list.requestLayout();
        settle();
        assertNotNull(card(list, "12"));
        busy.countDown();
        String views = String.valueOf(server.views(12));
        assertTrue(await(() -> views.equals(((TextView) list.getChildAt(0).findViewById(R.id.stat_views)).getText().toString())));
        // The refreshed count is written back to the database as well.
        assertEquals(views, new FavoriteDatabase(context()).findById("12").get(0).getViews());
        // The refresh asks the server for the stored ids.
        assertTrue(requestsContaining("ids=12") > 0);
    }

    /** A skin as the server lists it. */
    public static Skin skin(int id) {
        Skin skin = new Skin();
        skin.setSkinId(String.valueOf(id));
        // The lock flag, model and counters come from the server, so a Skin built here matches
        // what the server lists.
        skin.setVideoAdFlag(SkinServer.locked(id) ? 1 : 0);
        skin.setModelName(SkinServer.slim(id) ? "Alex" : "Steve");
        skin.setViews(String.valueOf(server.views(id)));
        skin.setUploads(String.valueOf(server.downloads(id)));
        skin.setFavorite(String.valueOf(server.favorites(id)));
        // The image URLs use the server's current port, so they stay valid only while it runs on
        // that port.
        skin.setModelPath("http://127.0.0.1:" + server.port() + "/img/" + id + ".png");
        skin.setPreviewUrl("http://127.0.0.1:" + server.port() + "/preview/" + id + ".png");
        return skin;
    }

    public static void restart() {
        try {
            // Reuses the old port, so URLs and cache keys built with it still match.
            server.start(server.port());
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
