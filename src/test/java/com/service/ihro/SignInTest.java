/*
 * Checks sign-in, the new-device OTP dialog, forgot password and the KYC dialogs and upload
 * against the test server. Tests type into Login, tap its buttons, then wait for a toast, a dialog
 * or a started activity and check the stored session. Some tests inject a reply once with
 * answerOnce or stop the server to reach the error paths. Those tests also count Volley's
 * NetworkDispatcher threads before and after.
 */
package com.service.ihro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in, new-device OTP, forgot password, KYC status and upload. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestBase {

    private static Login launch() {
        // Uses the package's launcher intent, so Login gets the same intent it gets when started
        // from the home screen.
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return Robolectric.buildActivity(Login.class, launcher).setup().get();
    }

    private static Login signInWith(String userId, String password) {
        // Returns right after the tap while the request runs, so callers have to wait for its
        // outcome.
        Login login = launch();
        ((TextView) login.findViewById(R.id.user_id)).setText(userId);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    private static String started(Activity activity) {
        // Peeking leaves the intent in place, so a wait and a later assert both see it; the result
        // is null when nothing was started.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String toastLayoutText() {
        // These messages are read from the custom toast view's message field.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_message)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        // Gives "" when there is no dialog yet or it lacks the view, so wait conditions can poll
        // safely before the dialog exists.
        TextView view = dialog == null ? null : dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void agentSignsInAndTheSessionIsStored() throws Exception {
        Login login = signInWith("RT1001", "ravi@123");
        waitFor(() -> started(login) != null);
        assertEquals(MainActivity.class.getName(), started(login));
        assertEquals("RT1001", session().getString("USER_ID", ""));
        // The login code comes from the server, so only its presence is checked.
        assertFalse(session().getString("LOGIN_CODE", "").isEmpty());
        assertEquals("Retailer", session().getString("USER_TYPE", ""));
        assertEquals("ravi.kumar", session().getString("USER_NAME", ""));
        assertEquals("Ravi Kumar", session().getString("LOGIN_NAME", ""));
    }

    @Test
    public void emptyFieldsAreRejectedWithToast() throws Exception {
        Login login = signInWith("RT1001", "");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please,Input Required Field..", toastLayoutText());
        // A blank field gives the toast and opens neither a dialog nor a new screen.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(started(login));
    }

    @Test
    public void wrongPasswordShowsTheFailureToastAndStays() throws Exception {
        Login login = signInWith("RT1001", "wrong");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid User Id or Password", toastLayoutText());
        assertNull(started(login));
        // A failed sign-in stores no user id.
        assertEquals("", session().getString("USER_ID", ""));
    }

    @Test
    public void kycNotDoneShowsTheDocumentDialogFilledByTheStatusCheck() throws Exception {
        // RT1002 signs in on a device known for it, so the KYC check is reached instead of the OTP
        // step.
        useDevice("device-rt1002");
        signInWith("RT1002", "sita@123");
        waitFor(() -> text(ShadowDialog.getLatestDialog(), R.id.title).equals("Not Uploaded"));
        Dialog documents = ShadowDialog.getLatestDialog();
        assertTrue(documents.isShowing());
        assertEquals(View.VISIBLE, documents.findViewById(R.id.link_btn).getVisibility());
        assertEquals(View.VISIBLE, documents.findViewById(R.id.error_option).getVisibility());

        // RT1004's KYC was rejected, so the dialog shows the admin's reason and still offers the
        // upload link.
        useDevice("device-rt1004");
        signInWith("RT1004", "anil@123");
        waitFor(() -> text(ShadowDialog.getLatestDialog(), R.id.title).equals("Failed"));
        assertEquals("PAN card photo is not readable", text(ShadowDialog.getLatestDialog(), R.id.admstatus));
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.link_btn).getVisibility());
    }

    /** RT1001 signs in from a device the server doesn't know, and waits for the OTP dialog. */
    private static Login signInFromANewDevice() throws Exception {
        useDevice("device-new");
        Login login = signInWith("RT1001", "ravi@123");
        // Waits for a dialog that has the OTP field, which tells the OTP dialog apart from other
        // dialogs.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.otp_view) != null);
        return login;
    }

    @Test
    public void newDeviceIsVerifiedWithTheOtp() throws Exception {
        Login login = signInFromANewDevice();
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        // A reading of "00:01:ss" or "00:02:ss" shows that a countdown of about two minutes is
        // running.
        waitFor(() -> text(otpDialog, R.id.coundown).matches("00:0[12]:\\d\\d"));
        assertEquals(View.GONE, otpDialog.findViewById(R.id.resend_otp).getVisibility());

        List<String> sms = server.smsTo("9000000001");
        // The OTP is the digits of the latest SMS sent to RT1001's mobile.
        String otp = sms.get(sms.size() - 1).replaceAll("\\D", "");
        ((TextView) otpDialog.findViewById(R.id.otp_view)).setText(otp);
        otpDialog.findViewById(R.id.recharge_btn2).performClick();
        waitFor(() -> started(login) != null);
        assertEquals(MainActivity.class.getName(), started(login));
        assertEquals("RT1001", session().getString("USER_ID", ""));
    }

    @Test
    public void resendAsksForANewOtpAndAWrongOneClosesTheDialog() throws Exception {
        Login login = signInFromANewDevice();
        Dialog otpDialog = ShadowDialog.getLatestDialog();

        otpDialog.findViewById(R.id.resend_otp).performClick();
        // The resend has to produce a second SMS and a toast before the code is read from it.
        waitFor(() -> server.smsTo("9000000001").size() == 2 && ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("OTP sent to your registered mobile"));

        String otp = server.smsTo("9000000001").get(1).replaceAll("\\D", "");
        ((TextView) otpDialog.findViewById(R.id.otp_view)).setText(otp.equals("0000") ? "1111" : "0000");
        otpDialog.findViewById(R.id.recharge_btn2).performClick();
        waitFor(() -> !otpDialog.isShowing());
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertFalse(loading());
        assertNull(started(login));
    }

    @Test
    public void otpDialogClosedOrNotAnsweredLeavesTheLoginScreenUsable() throws Exception {
        Login login = signInFromANewDevice();
        // Marks when the first countdown started, so its end can be reached later.
        long firstCountdown = SystemClock.uptimeMillis();
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.backpress).performClick();
        assertFalse(loading());

        // A second sign-in a minute later restarts the countdown. When the first one would have
        // ended, the new dialog still hides resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60500));
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().findViewById(R.id.otp_view) != null);
        Dialog second = ShadowDialog.getLatestDialog();
        // Idles until 120250 ms after the first dialog opened, just past that countdown's two
        // minutes. The second dialog opened about 60500 ms in, so its own countdown has about a
        // minute left and resend must still be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(firstCountdown + 120250 - SystemClock.uptimeMillis()));
        assertEquals(View.GONE, second.findViewById(R.id.resend_otp).getVisibility());

        server.stop();
        ShadowToast.reset();
        // With the server stopped, submitting the OTP has to end in the failure toast and the
        // loader closing, while the dialog stays open for a retry.
        second.findViewById(R.id.recharge_btn2).performClick();
        waitForFailureToast();
        assertFalse(loading());
        assertTrue(second.isShowing());
    }

    private static long volleyThreads() {
        // Counts live Volley NetworkDispatcher threads, the worker threads of a Volley request
        // queue.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /**
     * After a reply that cannot be read, the screen says so and its request threads end; then,
     * with the server gone, the same button reports the failed request.
     */
    private void assertUnreadableThenLostReplyReported(Activity screen, int button, long threads) throws Exception {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        assertFalse(loading());
        // The thread count has to drop back to the baseline taken before the screen was opened.
        waitFor(() -> volleyThreads() == threads);

        server.stop();
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        waitForFailureToast();
        assertFalse(loading());
        // Neither failure moves to another screen.
        assertNull(started(screen));
    }

    @Test
    public void loginRepliesThatCannotBeReadOrDoNotComeAreReported() throws Exception {
        // The baseline is taken before Login exists, so threads the sign-in starts show up as
        // extra.
        long threads = volleyThreads();
        // A success status without the rest of the login fields is the reply that cannot be read.
        answerOnce("login", Map.of("status", "success"));
        assertUnreadableThenLostReplyReported(signInWith("RT1001", "ravi@123"), R.id.login_btn, threads);
    }

    @Test
    public void forgotPasswordReturnsToLoginForAKnownMobile() throws Exception {
        ForgetPassword screen = forgetPassword("9000000001");
        waitFor(() -> started(screen) != null);
        assertEquals(Login.class.getName(), started(screen));
        // A known mobile sends the user back to Login and closes this screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forgotPasswordToastsForABlockedOrUnknownMobile() throws Exception {
        ForgetPassword blocked = forgetPassword("9000000003");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Your Id Block..", toastLayoutText());
        assertNull(started(blocked));

        // Clears the first toast so the next wait sees only the unknown mobile's toast.
        ShadowToast.reset();
        ForgetPassword unknown = forgetPassword("9999999999");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Somthing Wrong...", toastLayoutText());
        assertNull(started(unknown));
    }

    @Test
    public void forgotPasswordRepliesThatCannotBeReadOrDoNotComeAreReported() throws Exception {
        long threads = volleyThreads();
        // A reply with only statusMsg is the one that cannot be read here.
        answerOnce("forget-password", Map.of("statusMsg", "Sent"));
        assertUnreadableThenLostReplyReported(forgetPassword("9000000001"), R.id.send_btn, threads);
    }

    private static ForgetPassword forgetPassword(String mobile) {
        Login login = launch();
        login.findViewById(R.id.forget_password).performClick();
        // Opens the screen from the intent Login started for the forgot-password link.
        ForgetPassword screen = Robolectric.buildActivity(ForgetPassword.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((TextView) screen.findViewById(R.id.mob_num)).setText(mobile);
        screen.findViewById(R.id.send_btn).performClick();
        return screen;
    }

    @Test
    public void uploadedKycIsThenReportedOnProcess() throws Exception {
        useDevice("device-rt1002");
        Login login = signInWith("RT1002", "sita@123");
        waitFor(() -> text(ShadowDialog.getLatestDialog(), R.id.title).equals("Not Uploaded"));
        ShadowDialog.getLatestDialog().findViewById(R.id.link_btn).performClick();
        Intent uploadIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(UploadKYC.class.getName(), uploadIntent.getComponent().getClassName());

        UploadKYC upload = Robolectric.buildActivity(UploadKYC.class, uploadIntent).setup().get();
        upload.findViewById(R.id.pick_btn).performClick();
        // The pick button asks for a file by starting GET_CONTENT for a result.
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File document = File.createTempFile("pan-card", ".jpg");
        // Any four bytes will do as the document; only its upload is checked.
        Files.write(document.toPath(), new byte[]{1, 2, 3, 4});
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(document)));
        // Clears earlier intents so started() afterwards sees only the screen opened by the
        // upload.
        shadowOf(upload).clearNextStartedActivities();
        upload.findViewById(R.id.upload_btn).performClick();
        waitFor(() -> started(upload) != null);
        assertEquals(Login.class.getName(), started(upload));
        assertEquals("Document uploaded, your KYC is on process", ShadowToast.getTextOfLatestToast());

        signInWith("RT1002", "sita@123");
        waitFor(() -> text(ShadowDialog.getLatestDialog(), R.id.title).equals("On process"));
        // With KYC on process, the dialog no longer offers the upload link.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.link_btn).getVisibility());
    }
}
