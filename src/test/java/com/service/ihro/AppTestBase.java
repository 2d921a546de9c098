package com.service.ihro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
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

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * Starts a freshly seeded stand-in server on Config.BASE_URL's port for each test, and gives this
 * device the seeded agents' device id.
 */
public abstract class AppTestBase {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(Uri.parse(Config.BASE_URL).getPort());
        useDevice("device-rt1001");
        // FileProvider keeps its roots in a static cache, which would hold an earlier test's
        // temporary storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    protected static void useDevice(String androidId) {
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds, as replies arrive from worker threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Signs an agent in at the server, from its own device, and stores the session as Login does. */
    protected static void signIn(String userId, String password) throws Exception {
        JSONObject reply = post(Config.LOGIN, "userId=" + userId + "&Password=" + password + "&device=device-"
                + userId.toLowerCase());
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
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    protected static SharedPreferences session() {
        return context().getSharedPreferences("Register Details", Context.MODE_PRIVATE);
    }
}
