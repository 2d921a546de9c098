package com.service.ihro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestBase {

    private Login launch() {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        ActivityController<Login> controller = Robolectric.buildActivity(Login.class, launcher).setup();
        return controller.get();
    }

    @Test
    public void emptyFieldsAreRejectedWithToast() throws Exception {
        Login login = launch();
        ((TextView) login.findViewById(R.id.user_id)).setText("RT1001");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_message);
        assertEquals("Please,Input Required Field..", message.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
