/*
 * Robolectric tests that start receipt activities directly with intent extras and check the text
 * they render, the profile filled in after signIn, the PDF download queued by print, and the JPEG
 * shared through a chooser. They also cover the e-shop address form and the UPI WebView bridge.
 * The print and share helpers tap the receipt's buttons and read the results back from the
 * DownloadManager and started-intent shadows.
 */
package com.service.ihro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.service.ihro.Fragment.URLLink;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** AEPS and micro-ATM receipts, e-shop address, UPI payment page. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTest extends AppTestBase {

    /**
     * Builds a receipt intent with fixed extras, where only the receipt type, RRN and balance
     * vary. The tests show that a null RRN hides td_rrn and a null balance hides now_amt.
     */
    private static Intent aeps(String type, String rrn, String balance) {
        return new Intent(context(), InvoiceAEPS.class).putExtra("Operator", "AEPS")
                .putExtra("Transaction Id", "AEPS7001").putExtra("Transaction type", "Cash Withdrawal")
                .putExtra("Aadhar", "XXXX-XXXX-1234").putExtra("Recharge Amount", "500")
                .putExtra("Recharge Date", "2026-12-12 10:00:00").putExtra("Status", "Success")
                .putExtra("AEPSType", type).putExtra("RRN", rrn).putExtra("Actual Amount", balance);
    }

    /** Taps print, waits out the receipt's progress dialog, and returns the enqueued download. */
    private static ShadowDownloadManager.ShadowRequest print(Activity receipt) {
        receipt.findViewById(R.id.final_print_btn).performClick();
        // Advancing the looper clock by three seconds outlasts the receipt's progress dialog, so
        // the download is queued before the shadow is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) receipt.getSystemService(Context.DOWNLOAD_SERVICE));
        // The request just made is the last one queued, at index count minus one.
        return shadowOf(downloads.getRequest(downloads.getRequestCount() - 1));
    }

    /** Taps share, checks that the image is a JPEG, and returns the URI the send intent carries. */
    private static Uri share(Activity receipt) throws Exception {
        receipt.findViewById(R.id.final_share_btn).performClick();
        // Share starts a chooser whose wrapped send intent carries the receipt image as
        // EXTRA_STREAM.
        Intent chooser = shadowOf(receipt).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertJpeg(image);
        return image;
    }

    @Test
    public void aepsReceiptShowsItsFieldsProfileDownloadAndShare() throws Exception {
        signIn("RT1001", "ravi@123");
        InvoiceAEPS receipt = Robolectric.buildActivity(InvoiceAEPS.class, aeps("BALANCEINFO", null, "2500")).setup().get();
        View screen = receipt.getWindow().getDecorView();
        assertEquals("Service: AEPS(Cash Withdrawal)", text(screen, R.id.td_type));
        assertEquals("Transaction Id : AEPS7001", text(screen, R.id.transaction_id));
        // A BALANCEINFO receipt with balance 2500 shows it, and the null RRN hides td_rrn.
        assertEquals("Balance ActualAmount:2500", text(screen, R.id.now_amt));
        assertEquals(View.GONE, screen.findViewById(R.id.td_rrn).getVisibility());
        // The profile name is filled in after the screen opens, so it is waited for; the phone is
        // checked only once the name is there.
        waitFor(() -> text(screen, R.id.name_profile).equals("Ravi Kumar"));
        assertEquals("9000000001", text(screen, R.id.name_pin));

        ShadowDownloadManager.ShadowRequest download = print(receipt);
        // The URL is built from the signed-in user name and the transaction id, and this type
        // saves to balance.pdf.
        assertEquals(Config.BASE_URL + "withdrawal-balanceinfo-pp?userName=ravi.kumar&txnNo=AEPS7001", download.getUri().toString());
        assertTrue(download.getDestination().getPath().endsWith("/balance.pdf"));
        assertEquals("com.service.ihro.fileprovider", share(receipt).getAuthority());
        assertEquals(View.VISIBLE, receipt.findViewById(R.id.final_print_btn).getVisibility());
    }

    @Test
    public void aepsReceiptWithAnRrnShowsItBesideTheTransactionId() {
        // Without a balance extra, now_amt is hidden while both ids are shown.
        InvoiceAEPS withoutBalance = Robolectric.buildActivity(InvoiceAEPS.class, aeps("WITHDRAWAL", "612345678901", null)).setup().get();
        View screen = withoutBalance.getWindow().getDecorView();
        assertEquals("RRN No : 612345678901", text(screen, R.id.td_rrn));
        assertEquals("Transaction Id : AEPS7001", text(screen, R.id.transaction_id));
        assertEquals(View.GONE, screen.findViewById(R.id.now_amt).getVisibility());

        InvoiceAEPS withBalance = Robolectric.buildActivity(InvoiceAEPS.class, aeps("WITHDRAWAL", "612345678901", "2500")).setup().get();
        View both = withBalance.getWindow().getDecorView();
        assertEquals("RRN No : 612345678901", text(both, R.id.td_rrn));
        assertEquals("Transaction Id : AEPS7001", text(both, R.id.transaction_id));
        assertEquals("Balance ActualAmount:2500", text(both, R.id.now_amt));
    }

    @Test
    public void eachAepsTypeDownloadsItsOwnReceipt() throws Exception {
        signIn("RT1001", "ravi@123");
        // Each row: receipt type, URL path after BASE_URL, and file name suffix. AADHARPAY uses a
        // different path and puts txnNo before userName.
        String[][] receipts = {
                {"WITHDRAWAL", "withdrawal-balanceinfo-pp?userName=ravi.kumar&txnNo=AEPS7001", "/withdrawal.pdf"},
                {"MINISTATEMENT", "ministatement-pp?userName=ravi.kumar&txnNo=AEPS7001", "/ministatement.pdf"},
                {"AADHARPAY", "withdrawal-balanceinfo-pp.php?txnNo=AEPS7001&userName=ravi.kumar", "/aadharpay.pdf"}};
        for (String[] expected : receipts) {
            InvoiceAEPS receipt = Robolectric.buildActivity(InvoiceAEPS.class, aeps(expected[0], null, "2500")).setup().get();
            ShadowDownloadManager.ShadowRequest download = print(receipt);
            assertEquals(Config.BASE_URL + expected[1], download.getUri().toString());
            assertTrue(download.getDestination().getPath().endsWith(expected[2]));
        }
    }

    @Test
    public void microAtmReceiptShowsItsFieldsProfileDownloadAndShare() throws Exception {
        signIn("RT1001", "ravi@123");
        Intent intent = new Intent(context(), InvoiceMATM.class).putExtra("Transaction Id", "MATM8001")
                .putExtra("Transaction type", "Cash Withdrawal").putExtra("Actual Amount", "4100")
                .putExtra("Recharge Amount", "1000").putExtra("Recharge Date", "2026-12-12 11:00:00")
                .putExtra("Status", "Success").putExtra("Card", "XXXX XXXX XXXX 4321");
        // The card extra is shown masked exactly as passed in.
        InvoiceMATM receipt = Robolectric.buildActivity(InvoiceMATM.class, intent).setup().get();
        View screen = receipt.getWindow().getDecorView();
        assertEquals("Transaction Type:Cash Withdrawal", text(screen, R.id.td_type));
        assertEquals("Card Number:XXXX XXXX XXXX 4321", text(screen, R.id.card_num));
        waitFor(() -> text(screen, R.id.name_profile).equals("Ravi Kumar"));

        ShadowDownloadManager.ShadowRequest download = print(receipt);
        assertEquals(Config.BASE_URL + "microatm-pp?userName=ravi.kumar&txnNo=MATM8001", download.getUri().toString());
        assertTrue(download.getDestination().getPath().endsWith("/microatm_invoice.pdf"));
        assertEquals("com.service.ihro.fileprovider", share(receipt).getAuthority());
        assertEquals(View.VISIBLE, receipt.findViewById(R.id.final_print_btn).getVisibility());
        assertEquals(View.VISIBLE, receipt.findViewById(R.id.final_share_btn).getVisibility());
    }

    /**
     * Fills every address field and submits, with only the pin varying between tests.
     */
    private MainActivity fillAddress(String pin) throws Exception {
        MainActivity home = openFromDashBoard("RT1001", "ravi@123", R.id.dash_eshop);
        ((EditText) home.findViewById(R.id.address_name)).setText("Ravi Store");
        ((EditText) home.findViewById(R.id.address_mobile)).setText("9000000001");
        ((EditText) home.findViewById(R.id.address_pin)).setText(pin);
        ((EditText) home.findViewById(R.id.address)).setText("12 MG Road, Pune");
        home.findViewById(R.id.recharge_btn).performClick();
        return home;
    }

    @Test
    public void eshopAddressIsUpdated() throws Exception {
        fillAddress("411001");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("E-shop address updated for Ravi Store", text(dialog.getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void refusedOrUnsentEshopAddressToasts() throws Exception {
        // A two-digit pin is refused by the server and reported with a toast; the second submit
        // then fails on the network because the server is stopped.
        MainActivity home = fillAddress("41");
        waitFor(() -> "Something Wrong...".equals(ShadowToast.getTextOfLatestToast()));
        server.stop();
        ShadowToast.reset();
        home.findViewById(R.id.recharge_btn).performClick();
        waitForFailureToast();
    }

    @Test
    public void upiPageLoadsAndItsCallsShowTheResult() throws Exception {
        MainActivity home = openFromDashBoard("RT1001", "ravi@123", R.id.dash_upi);
        assertTrue(shown(home) instanceof URLLink);
        WebView page = home.findViewById(R.id.upi_view);
        assertEquals(Config.UPI_PAYMENT_URL, shadowOf(page).getLastLoadedUrl());

        String html;
        // Reads the page from the test server to get the arguments its script would pass to
        // paymentResponse.
        try (InputStream in = new URL(Config.UPI_PAYMENT_URL).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The pattern captures the two single-quoted arguments of the paymentResponse call in the
        // page script.
        Matcher pay = Pattern.compile("Interface\\.paymentResponse\\('([^']*)','([^']*)'\\)").matcher(html);
        assertTrue(pay.find());
        assertTrue(html.contains("Interface.errorResponse()"));
        URLLink.WebviewInterface bridge = (URLLink.WebviewInterface) shadowOf(page).getJavascriptInterface("Interface");

        // The WebView calls the page's Interface from its own thread.
        Thread payment = new Thread(() -> bridge.paymentResponse(pay.group(1), pay.group(2)));
        payment.start();
        // Joining makes sure the bridge call has finished before waiting for the toast it posts to
        // the main thread.
        payment.join();
        waitFor(() -> "Payment has been Done.".equals(ShadowToast.getTextOfLatestToast()));
        Thread error = new Thread(bridge::errorResponse);
        error.start();
        error.join();
        waitFor(() -> "Transaction Error.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
