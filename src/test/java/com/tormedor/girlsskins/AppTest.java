/*
 * Gives the app's Robolectric tests a shared harness: one stub server per test class, started on a
 * free port before the first test and stopped after the last, plus helpers that turn the paused
 * main looper while real network threads answer. Subclasses wait for asynchronous results with
 * await, settle and awaitPage. They use ageGiven to keep the age dialog off the screen, and card,
 * shows and pull to read and drive views. The static server is shared state, so its counters carry
 * over between tests. A test that stops it must start it again on server.port(), as
 * ListsTest.restart does.
 */
package com.tormedor.girlsskins;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.PicassoProvider;
import com.tormedor.girlsskins.activity_main.MainActivity;
import com.tormedor.girlsskins.ads.RemoteConfig;
import com.tormedor.stubserver.SkinServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as its host does: the stub server up before the application starts, Picasso's
 * provider installed, the main looper run while the network answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * One server for every test of a class, so its view, download and favorite counters carry over
     * between tests. Tests read those counters, its config and its recorded requests to check what
     * the app did.
     */
    protected static SkinServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port. start returns the server itself, and port()
        // later reports the chosen port, which skin URLs and restarts reuse.
        server = new SkinServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void installProviders() {
        // sortMode is static and outlives a single test. Resetting it here makes each test start
        // in sort 0, which requests such as home&page=2&sort=0 expect.
        App.sortMode = 0; // a new process's
        // Installs Picasso's content provider in this test's application before any screen loads
        // images.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (10 s at most), then a little more. */
    protected static boolean await(BooleanSupplier condition) {
        // 200 rounds of 50 ms of looper time, so about 10 s of looper time before giving up, with
        // 20 ms of real sleep per round.
        for (int i = 0; i < 200; i++) {
            // Advances the paused main looper so posted and delayed callbacks run. The condition
            // is checked only after that.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                // One more turn lets work posted by the change that met the condition run too,
                // such as a layout after an adapter update.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return true;
            }
            // Real time for background threads such as network and worker pools to deliver, which
            // idling the looper does not give.
            sleep(20);
        }
        return false;
    }

    /**
     * 15 × 100 ms = 1.5 s of looper time with short real sleeps in between, for steps that have no
     * single condition to wait on, such as clicks and dialogs.
     */
    protected static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(20);
        }
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked so that callers and lambdas need not declare the interruption.
            throw new RuntimeException(e);
        }
    }

    /** Fetches the server's config again, after a test changed it, and waits until the app saved all of it. */
    protected static void refetchConfig() {
        // Maps each key of the server's config to the preference key the app saves it under. The
        // wait below compares every pair as text.
        Map<String, String> saved = Map.of("id", "ID", "adCount", "AD_COUNT", "adShowAt", "AD_SHOW_AT",
                "natChangeAt", "NAT_CHANGE", "maxVideos", "MAX_VIDEOS", "vidInFavs", "REWARD_IN_FAVS");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());
        RemoteConfig.fetchConfig(context());
        // String.valueOf turns a missing preference into "null", so the wait lasts until every key
        // is stored and equal. Numbers the app stores compare by their text form.
        assertTrue(await(() -> saved.entrySet().stream().allMatch(
                e -> String.valueOf(prefs.getAll().get(e.getValue())).equals(server.config.get(e.getKey())))));
    }

    /** Age already given, so no dialog stands in front of the screen. */
    protected static void ageGiven(int age) {
        // Sets both the static field and the stored preferences, so a screen launched next finds
        // the age either way.
        App.ageConsent = age;
        // The default preferences file name. commit writes before returning, so the next launch
        // reads these values.
        context().getSharedPreferences(context().getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putInt("age", age).putBoolean("age_checked", true).commit();
    }

    /** The age dialog on the main screen, or null. */
    protected static AlertDialog ageDialog(MainActivity activity) {
        // The dialog is held by a DialogFragment tagged DialogAge. The result is null when no such
        // fragment is attached.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogAge");
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    protected static void answer(AlertDialog dialog, String age) {
        ((EditText) dialog.findViewById(R.id.ageInput)).setText(age);
        // The positive button reads the typed age, and settle runs the dismissal and whatever
        // follows it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    protected static ActivityController<MainActivity> launchMain() {
        // setup runs create, start, resume and the first layout. The list then loads its first
        // page from the server.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitPage(controller.get().findViewById(R.id.recycler_view));
        return controller;
    }

    /** Waits for a whole page in the list and its cards on screen. */
    protected static boolean awaitPage(RecyclerView list) {
        // This wait's result is ignored, because the check at the end decides.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == SkinServer.PAGE);
        // The page is added on a later turn of the main looper: the next frame's layout shows all of it.
        list.requestLayout();
        settle();
        // True only with a full page in the adapter and at least one card laid out.
        return list.getAdapter() != null && list.getAdapter().getItemCount() == SkinServer.PAGE && list.getChildCount() > 0;
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The card of the skin with this id among the list's shown cards, or null. */
    protected static View card(RecyclerView list, String id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Matches on the card's title text, which holds the skin's id. Cards scrolled out of
            // view are not children and are not found.
            if (((TextView) child.findViewById(R.id.skin_title)).getText().toString().equals(id)) return child;
        }
        return null;
    }

    /** Whether a shown TextView under root has this text (snackbars, dialogs). */
    protected static boolean shows(View root, String text) {
        // contains rather than equals, so a prefix such as "error: " matches. isShown also needs
        // every ancestor to be visible, so hidden views are skipped.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && root.isShown()) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The user's pull: the layout's refresh listener, as the gesture calls it. */
    protected static void pull(SwipeRefreshLayout layout) throws Exception {
        // The listener is private and has no getter. Reflection reads it so the test can call
        // onRefresh as the swipe would.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        // Setting refreshing first mirrors the gesture and lets tests wait for isRefreshing to
        // turn false again.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(layout)).onRefresh();
    }

    protected static int requestsContaining(String part) {
        // Counts recorded requests whose text contains part, e.g. "ids=12" or "random&page=1".
        return (int) server.requests.stream().filter(r -> r.contains(part)).count();
    }
}
