package com.service.ihro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.leo.simplearcloader.SimpleArcDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * Starts a freshly seeded stand-in server on Config.BASE_URL's port for each test, and gives this
 * device the seeded agents' device id.
 */
public abstract class AppTestBase {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Takes the port from Config.BASE_URL so that the app's own requests reach this server.
        server = StandInServer.start(Uri.parse(Config.BASE_URL).getPort());
        // signIn sends "device-" plus the lowercased userId. An agent whose id lowercases to
        // "rt1001" therefore signs in with this same device id. Other agents need useDevice with
        // their own.
        useDevice("device-rt1001");
        // FileProvider keeps its roots in a static cache, which would hold an earlier test's
        // temporary storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Sets the value the app reads as Settings.Secure.ANDROID_ID. It must run before the screen
     * under test reads it.
     */
    protected static void useDevice(String androidId) {
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    @After
    public void stopServer() {
        // Stopped after every test, so the next test can start its own server on the same port.
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds, as replies arrive from worker threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds overall. Each round idles 20 ms of looper time, then sleeps 20 ms of real
        // time so worker threads can deliver.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked only after the condition, so a condition met on the last round still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Signs an agent in at the server, from its own device, and stores the session as Login does. */
    protected static void signIn(String userId, String password) throws Exception {
        // Values go into the form unencoded, so ids and passwords must not hold &, = or other
        // characters that need URL encoding.
        JSONObject reply = post(Config.LOGIN, "userId=" + userId + "&Password=" + password + "&device=device-"
                + userId.toLowerCase());
        // commit writes before returning, so a screen built right after sees the session.
        context().getSharedPreferences("Register Details", Context.MODE_PRIVATE).edit()
                .putString("USER_ID", reply.getString("userId"))
                .putString("LOGIN_CODE", reply.getString("LoginCode"))
                .putString("USER_TYPE", reply.getString("uType"))
                .putString("USER_NAME", reply.getString("userName"))
                .putString("LOGIN_NAME", reply.getString("name"))
                .commit();
    }

    protected static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // With output enabled and no method set, HttpURLConnection sends a POST. An HTTP error
        // status makes getInputStream throw, failing the test.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The home screen of a signed-in agent. */
    protected static MainActivity home(String userId, String password) throws Exception {
        signIn(userId, password);
        // setup() runs creation through resume, so DashBoard is already in contentPanel.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Opens the home screen for a signed-in agent and taps one DashBoard entry. The server is held
     * until the screen is laid out, as a distant server's first reply comes after the first frame.
     */
    protected MainActivity openFromDashBoard(String userId, String password, int entry) throws Exception {
        MainActivity home = home(userId, password);
        synchronized (server) {
            home.findViewById(entry).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return home;
    }

    protected static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentPanel);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A tap (down, then up) on the middle of a view, dispatched to its RecyclerView. */
    protected static void tap(RecyclerView list, View child) {
        // Middle of the child in list coordinates: left 0 and width 200 give x 100.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms after down at the same point, well inside the long-press timeout, so
        // RecyclerTouchListener sees a single tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Makes the stand-in answer the next request on a path with this reply, as another server might. */
    @SuppressWarnings("unchecked")
    protected void answerOnce(String path, Map<String, Object> reply) throws Exception {
        // The private field is reached by reflection; its name must match the one in
        // StandInServer.
        Field field = StandInServer.class.getDeclaredField("routes");
        field.setAccessible(true);
        Map<String, Function<Map<String, String>, Map<String, Object>>> routes =
                (Map<String, Function<Map<String, String>, Map<String, Object>>>) field.get(server);
        Function<Map<String, String>, Map<String, Object>> real = routes.get(path);
        // The wrapper puts back whatever handler was there, null included, before answering. Only
        // the next request on the path gets this reply.
        routes.put(path, form -> {
            routes.put(path, real);
            return reply;
        });
    }

    /** Checks that a shared screenshot holds JPEG data, as its name says. */
    protected static void assertJpeg(Uri image) throws IOException {
        // The shared URI's path is read relative to the app's external Pictures folder.
        File file = new File(context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), image.getPath());
        byte[] jpeg = Files.readAllBytes(file.toPath());
        // JPEG data starts with the bytes FF D8.
        assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
    }

    /** Whether a progress dialog still covers the screen. */
    protected static boolean loading() {
        // The shown list can still hold dismissed dialogs, hence the isShowing check.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SimpleArcDialog && d.isShowing());
    }

    /** Waits for the "request failed" toast, shown since the last ShadowToast.reset(). */
    protected static void waitForFailureToast() throws InterruptedException {
        waitFor(() -> ShadowToast.showedToast(context().getString(R.string.request_failed)));
    }

    protected static SharedPreferences session() {
        return context().getSharedPreferences("Register Details", Context.MODE_PRIVATE);
    }
}
