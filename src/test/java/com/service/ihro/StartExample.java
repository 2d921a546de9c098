/*
 * Signs RT1001 in from the launcher's Login screen and draws the filled login screen and the home
 * screen it opens into PNG files. Native graphics mode makes drawing produce real pixels rather
 * than blank bitmaps.
 */
package com.service.ihro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here (README): opens the manifest's launcher activity, signs the seeded agent
 * RT1001 in against the stand-in server, and writes pictures of both screens to
 * target/start-login.png and target/start-home.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity login = Robolectric.buildActivity(Login.class, launcher).setup().get();
        ((TextView) login.findViewById(R.id.user_id)).setText("RT1001");
        ((TextView) login.findViewById(R.id.password)).setText("ravi@123");
        picture(login, "start-login.png");

        login.findViewById(R.id.login_btn).performClick();
        // Peeks first so the wait does not use up the intent that the next line takes.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        picture(Robolectric.buildActivity(MainActivity.class, home).setup().get(), "start-home.png");
    }

    private static void picture(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after layout; a view sized 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must exist or the
        // stream fails to open.
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/" + name);
    }
}
