/*
 * Robolectric tests that drive MainActivity from the DashBoard fragment into bill-payment screens,
 * select an operator, fetch a bill, pay it, and check the result dialogs, toasts and the
 * transaction report the test server returns. The helpers chain together: openOperator or
 * pickBbpsOperator opens a screen and picks the operator, fetchAndPay or fetchBbps fills the
 * consumer number and fetches, confirmPay pays, resultDialog waits for the dialog holding a given
 * message view, and assertResult checks it and returns home. The server, session, waits and
 * lookups come from AppTestBase. Tests that call server.stop() call startServer() before the next
 * case needs a reply. Many loops put a fresh DashBoard into contentPanel with commitNow so each
 * entry starts from the same screen.
 */
package com.service.ihro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.service.ihro.Fragment.Broadband;
import com.service.ihro.Fragment.DashBoard;
import com.service.ihro.Fragment.DoenlineRechargeReport;
import com.service.ihro.Fragment.EMI;
import com.service.ihro.Fragment.ElectricityOparator;
import com.service.ihro.Fragment.Electricitybillpay;
import com.service.ihro.Fragment.Insurance;
import com.service.ihro.Fragment.LPGGasBook;
import com.service.ihro.Fragment.LandLineRecharge;
import com.service.ihro.Fragment.Lpgbillpay;
import com.service.ihro.Fragment.Transaction;
import com.service.ihro.Fragment.URLLink;
import com.service.ihro.Fragment.UpdateEshopAddress;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home, bill payments from the wallet, landline recharge. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends AppTestBase {

    /** Opens an operator grid from DashBoard and taps the named operator. */
    private MainActivity openOperator(int entry, String operator) throws Exception {
        // The operator grid is filled after the screen opens, so the wait for at least one child
        // must come before the names are compared; a tap only lands on a child whose operator_name
        // text equals the requested name exactly.
        MainActivity home = openFromDashBoard("RT1001", "ravi@123", entry);
        RecyclerView grid = home.findViewById(R.id.rv_oparatorelectric);
        waitFor(() -> grid.getChildCount() > 0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (text(grid.getChildAt(i), R.id.operator_name).equals(operator)) {
                tap(grid, grid.getChildAt(i));
            }
        }
        // Idling the main looper runs the fragment transaction started by the tap, so the caller
        // sees the bill-pay screen and not the grid.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Pay is tapped only after fetch_bill_details turns visible, which is the sign that the fetch
     * reply was applied to the screen; callers then wait for the outcome themselves.
     */
    private static void fetchAndPay(MainActivity home, String consumerNo) throws Exception {
        ((EditText) home.findViewById(R.id.spnOperatorElectric_customer)).setText(consumerNo);
        home.findViewById(R.id.fetchbill_btn).performClick();
        waitFor(() -> home.findViewById(R.id.fetch_bill_details).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.recharge_btn).performClick();
    }

    /**
     * The three outcomes are told apart by which message view the latest showing dialog contains:
     * retun_msg for success, retun_msg_error for failure, pending_msg for pending. Waiting on the
     * view id, and not just on any dialog, skips dialogs shown earlier, such as a pay
     * confirmation.
     */
    private static Dialog resultDialog(int messageId) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(messageId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Queries the report with the login code kept in the session (empty if none is stored) and
     * PegNo=0, and the tests treat element 0 of main_array as the payment they just made.
     */
    private JSONObject lastTransaction() throws Exception {
        JSONObject report = post(Config.VIEW_ALL_TRANSACTION_REPORT, "UserId=RT1001&LoginCode="
                + session().getString("LOGIN_CODE", "") + "&PegNo=0");
        return report.getJSONArray("main_array").getJSONObject(0);
    }

    @Test
    public void homeShowsDashBoardAndEachEntryReplacesIt() throws Exception {
        MainActivity home = home("RT1001", "ravi@123");
        // entries and screens are parallel arrays: index i pairs a DashBoard entry with the
        // fragment class it must show. The electricity and gas entries both lead to the same
        // operator grid.
        int[] entries = {R.id.dash_electricity, R.id.dash_gas, R.id.dash_broadband, R.id.dash_emi, R.id.dash_insurance,
                R.id.dash_lpg, R.id.dash_landline, R.id.dash_transaction, R.id.dash_downline, R.id.dash_eshop, R.id.dash_upi};
        Class<?>[] screens = {ElectricityOparator.class, ElectricityOparator.class, Broadband.class, EMI.class,
                Insurance.class, LPGGasBook.class, LandLineRecharge.class, Transaction.class,
                DoenlineRechargeReport.class, UpdateEshopAddress.class, URLLink.class};
        for (int i = 0; i < entries.length; i++) {
            assertTrue(shown(home) instanceof DashBoard);
            home.findViewById(entries[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], shown(home).getClass());
            // Putting DashBoard back is needed because the next entry view lives in DashBoard and
            // the loop asserts it is shown first.
            home.getSupportFragmentManager().beginTransaction().replace(R.id.contentPanel, new DashBoard()).commitNow();
        }
    }

    @Test
    public void electricityBillIsFetchedAndPaidFromTheWallet() throws Exception {
        MainActivity home = openOperator(R.id.dash_electricity, "Tata Power");
        assertTrue(shown(home) instanceof Electricitybillpay);
        ((EditText) home.findViewById(R.id.spnOperatorElectric_customer)).setText("1000001");
        home.findViewById(R.id.fetchbill_btn).performClick();
        waitFor(() -> home.findViewById(R.id.fetch_bill_details).getVisibility() == View.VISIBLE);
        // Name and amount come from the test server's bill for consumer 1000001.
        assertEquals("Asha Verma", text(home.findViewById(R.id.contentPanel), R.id.cus_name));
        assertEquals("1250", text(home.findViewById(R.id.contentPanel), R.id.amt_bill));

        home.findViewById(R.id.recharge_btn).performClick();
        Dialog result = resultDialog(R.id.retun_msg);
        assertTrue(text(result.getWindow().getDecorView(), R.id.retun_msg).startsWith("Payment of 1250.00 successful"));
        JSONObject txn = lastTransaction();
        assertEquals("Recharge", txn.getString("txnType"));
        assertEquals("1250.00", txn.getString("txnAmount"));
        // The wallet after payment must equal the previous wallet minus the bill: with walletP
        // 5000.00, wallet must be 3750.00, within 0.001.
        assertEquals(Double.parseDouble(txn.getString("walletP")) - 1250, Double.parseDouble(txn.getString("wallet")), 0.001);

        // OK on the success dialog leaves the bill screen and returns to DashBoard.
        result.findViewById(R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof DashBoard);
    }

    @Test
    public void electricityUnknownNumberAndShortWalletAreReported() throws Exception {
        MainActivity home = openOperator(R.id.dash_electricity, "Tata Power");
        ((EditText) home.findViewById(R.id.spnOperatorElectric_customer)).setText("1234");
        // An unknown consumer number yields no bill, reported only as a toast.
        home.findViewById(R.id.fetchbill_btn).performClick();
        waitFor(() -> "No Data Found".equals(ShadowToast.getTextOfLatestToast()));

        // 1000002 has a bill, so the fetch succeeds; the failure shows up only at payment, in the
        // error dialog.
        fetchAndPay(home, "1000002");
        Dialog result = resultDialog(R.id.retun_msg_error);
        assertEquals("Insufficient wallet balance", text(result.getWindow().getDecorView(), R.id.retun_msg_error));
    }

    @Test
    public void gasBillIsPaidFromTheGasOperatorGrid() throws Exception {
        MainActivity home = openOperator(R.id.dash_gas, "Indraprastha Gas");
        assertTrue(shown(home) instanceof Lpgbillpay);
        fetchAndPay(home, "2000001");
        Dialog result = resultDialog(R.id.retun_msg);
        assertTrue(text(result.getWindow().getDecorView(), R.id.retun_msg).startsWith("Payment of 540.00 successful"));
    }

    /**
     * Pays a BBPS bill from DashBoard: open the entry, pick the operator, fill the extra field if
     * it has one, fetch, confirm, and return the result dialog.
     */
    private static Dialog payBbps(MainActivity home, int entry, String operator, String number, String extra,
                                  int messageId) throws Exception {
        View screen = pickBbpsOperator(home, entry, operator);
        // The extra field's row must be shown exactly when the operator needs one: a null extra
        // expects GONE, anything else VISIBLE.
        assertEquals(extra == null ? View.GONE : View.VISIBLE, screen.findViewById(R.id.extra_layer).getVisibility());
        if (extra != null) {
            ((EditText) screen.findViewById(R.id.extra_number)).setText(extra);
        }
        fetchBbps(screen, number);
        // pay_proceed first opens a confirmation AlertDialog, and only its positive button sends
        // the payment.
        confirmPay(screen.findViewById(R.id.pay_proceed));
        return resultDialog(messageId);
    }

    /** Checks the result dialog's message, then that its OK returns to DashBoard. */
    private static void assertResult(MainActivity home, Dialog result, int messageId, String message) {
        assertTrue(text(result.getWindow().getDecorView(), messageId).startsWith(message));
        result.findViewById(R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof DashBoard);
    }

    @Test
    public void broadbandBillWithExtraFieldIsPaidAndASlowOneIsPending() throws Exception {
        MainActivity home = home("RT1001", "ravi@123");
        Dialog paid = payBbps(home, R.id.dash_broadband, "ACT Fibernet", "3000002", "9876543210", R.id.retun_msg);
        // The hint is read while the result dialog is still open, so the screen that held the
        // selected operator has not yet been replaced.
        assertEquals("Registered Mobile", ((EditText) home.findViewById(R.id.extra_number)).getHint().toString());
        assertResult(home, paid, R.id.retun_msg, "Payment of 1180.00 successful");
        // The numbers ending in 9 used in these tests get a pending reply, which shows pending_msg
        // in place of retun_msg.
        Dialog pending = payBbps(home, R.id.dash_broadband, "Hathway", "3000009", null, R.id.pending_msg);
        assertResult(home, pending, R.id.pending_msg, "Payment of 799.00 is on process");
    }

    @Test
    public void emiIsPaidAndASlowOneIsPending() throws Exception {
        MainActivity home = home("RT1001", "ravi@123");
        Dialog paid = payBbps(home, R.id.dash_emi, "Bajaj Finance", "4000001", null, R.id.retun_msg);
        assertResult(home, paid, R.id.retun_msg, "Payment of 4500.00 successful");
        Dialog pending = payBbps(home, R.id.dash_emi, "Home Credit", "4000009", null, R.id.pending_msg);
        assertResult(home, pending, R.id.pending_msg, "Payment of 3200.00 is on process");
    }

    @Test
    public void insuranceWithSecondExtraFieldIsPaidAndASlowOneIsPending() throws Exception {
        MainActivity home = home("RT1001", "ravi@123");
        Dialog paid = payBbps(home, R.id.dash_insurance, "LIC", "5000001", "01-01-1980", R.id.retun_msg);
        assertEquals("Date of Birth (dd-mm-yyyy)", ((EditText) home.findViewById(R.id.extra_number)).getHint().toString());
        assertResult(home, paid, R.id.retun_msg, "Payment of 2400.00 successful");
        Dialog pending = payBbps(home, R.id.dash_insurance, "Max Life", "5000009", null, R.id.pending_msg);
        assertResult(home, pending, R.id.pending_msg, "Payment of 1500.00 is on process");
    }

    @Test
    public void lpgBookingWithThirdExtraFieldIsPaidAndASlowOneIsPending() throws Exception {
        MainActivity home = home("RT1001", "ravi@123");
        Dialog paid = payBbps(home, R.id.dash_lpg, "Indane Gas", "6000001", "IND-77", R.id.retun_msg);
        assertEquals("Distributor Code", ((EditText) home.findViewById(R.id.extra_number)).getHint().toString());
        assertResult(home, paid, R.id.retun_msg, "Payment of 903.00 successful");
        Dialog pending = payBbps(home, R.id.dash_lpg, "Bharat Gas", "6000009", null, R.id.pending_msg);
        assertResult(home, pending, R.id.pending_msg, "Payment of 905.00 is on process");
    }

    @Test
    public void bbpsFetchErrorShowsTheServerMessage() throws Exception {
        // Picks no operator and relies on the spinner's default selection; only the adapter needs
        // to be present before fetching.
        MainActivity home = openFromDashBoard("RT1001", "ravi@123", R.id.dash_broadband);
        Spinner operators = home.findViewById(R.id.spnoperator);
        waitFor(() -> operators.getAdapter() != null);
        ((EditText) home.findViewById(R.id.txtSearch_postpaid_number)).setText("3999999");
        home.findViewById(R.id.fetchbill_btn).performClick();
        // The server's own error text must reach the toast, and the bill details must stay hidden.
        waitFor(() -> "No bill found for this number".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, home.findViewById(R.id.fetch_bill_details).getVisibility());
    }

    @Test
    public void landlineIsRechargedOnceAndTheFormCleared() throws Exception {
        MainActivity home = openFromDashBoard("RT1001", "ravi@123", R.id.dash_landline);
        Spinner operators = home.findViewById(R.id.spnOperator);
        // Waits for exactly three operators so that index 1 exists; setSelection with false
        // selects without animation, and the idle runs the selection listener.
        waitFor(() -> operators.getAdapter() != null && operators.getAdapter().getCount() == 3);
        operators.setSelection(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) home.findViewById(R.id.landline_number)).setText("0224567890");
        ((EditText) home.findViewById(R.id.amount_landline)).setText("300");
        View pay = home.findViewById(R.id.recharge_btn);
        pay.performClick();
        // The button is disabled while the request is in flight and enabled again once the reply
        // is shown, so a second tap cannot send a second recharge.
        assertFalse(pay.isEnabled());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("success", text(alert.getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.title_text));
        assertTrue(pay.isEnabled());
        // The latest report entry names the selected operator followed by the landline number.
        assertEquals("MTNL Landline 0224567890", lastTransaction().getString("relTxnDtl"));

        // Confirming the success alert clears both inputs, so the same recharge is not left ready
        // to resend.
        alert.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals("", text(home.findViewById(R.id.contentPanel), R.id.landline_number));
        assertEquals("", text(home.findViewById(R.id.contentPanel), R.id.amount_landline));
    }

    @Test
    public void electricityBillWithPaiseIsPaidInFull() throws Exception {
        MainActivity home = openOperator(R.id.dash_electricity, "BSES Rajdhani");
        fetchAndPay(home, "1000003");
        // The screen shows the amount as the server sent it (860.5), while the success message
        // formats it with two decimals (860.50).
        assertEquals("860.5", text(home.findViewById(R.id.contentPanel), R.id.amt_bill));
        Dialog result = resultDialog(R.id.retun_msg);
        assertTrue(text(result.getWindow().getDecorView(), R.id.retun_msg).startsWith("Payment of 860.50 successful"));
    }

    @Test
    public void electricityAndGasRepliesThatCannotBeReadOrDoNotComeAreReported() throws Exception {
        // Each row holds the DashBoard entry, the operator, a consumer number with a bill, and the
        // reply key prefix that answerOnce overrides with -fetch or -pay.
        Object[][] screens = {{R.id.dash_electricity, "Tata Power", "1000001", "electricity-bill"},
                {R.id.dash_gas, "Indraprastha Gas", "2000001", "gas-bill"}};
        for (Object[] screen : screens) {
            MainActivity home = openOperator((int) screen[0], (String) screen[1]);
            ((EditText) home.findViewById(R.id.spnOperatorElectric_customer)).setText((String) screen[2]);
            // The next fetch reply carries a status but no bill fields. The screen must report a
            // failure and clear its loading state, not stay busy.
            answerOnce(screen[3] + "-fetch", Map.of("status", "Success"));
            // Clearing toasts first makes waitForFailureToast see only the toast caused by this
            // request.
            ShadowToast.reset();
            home.findViewById(R.id.fetchbill_btn).performClick();
            waitForFailureToast();
            assertFalse(loading());

            // Here the fetch gets a normal reply and only the pay reply lacks expected fields; the
            // pay button must come back enabled.
            answerOnce(screen[3] + "-pay", Map.of("statusMsg", "Paid"));
            ShadowToast.reset();
            fetchAndPay(home, (String) screen[2]);
            View pay = home.findViewById(R.id.recharge_btn);
            waitForFailureToast();
            assertFalse(loading());
            assertTrue(pay.isEnabled());

            // Stopping the server makes the pay request fail on the network; startServer restores
            // it before the next step.
            server.stop();
            ShadowToast.reset();
            pay.performClick();
            waitForFailureToast();
            assertFalse(loading());
            assertTrue(pay.isEnabled());
            startServer();

            // A freshly opened screen is used so that the network failure is checked on the fetch
            // request as well.
            MainActivity again = openOperator((int) screen[0], (String) screen[1]);
            server.stop();
            ShadowToast.reset();
            again.findViewById(R.id.fetchbill_btn).performClick();
            waitForFailureToast();
            assertFalse(loading());
            startServer();
        }
    }

    /** Opens a BBPS screen from DashBoard and picks the named operator in its spinner. */
    private static View pickBbpsOperator(MainActivity home, int entry, String operator) throws Exception {
        home.findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner operators = home.findViewById(R.id.spnoperator);
        waitFor(() -> operators.getAdapter() != null);
        selectOperator(operators, operator);
        return home.findViewById(R.id.contentPanel);
    }

    /** Fetches the bill of a consumer number on a BBPS screen. */
    private static void fetchBbps(View screen, String number) throws Exception {
        ((EditText) screen.findViewById(R.id.txtSearch_postpaid_number)).setText(number);
        screen.findViewById(R.id.fetchbill_btn).performClick();
        waitFor(() -> screen.findViewById(R.id.fetch_bill_details).getVisibility() == View.VISIBLE);
    }

    /** Taps pay on a BBPS screen and confirms. */
    private static void confirmPay(View pay) {
        pay.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Matches adapter items by their toString text and selects without animation; if no item
     * matches, the selection stays as it was. The idle lets the spinner's listener react before
     * the caller goes on.
     */
    private static void selectOperator(Spinner operators, String operator) {
        for (int i = 0; i < operators.getAdapter().getCount(); i++) {
            if (operators.getAdapter().getItem(i).toString().equals(operator)) {
                operators.setSelection(i, false);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each row: DashBoard entry, operator to fetch under, its consumer number, and a second
     * operator of the same screen to switch to afterwards.
     */
    private static final Object[][] BBPS = {{R.id.dash_broadband, "Airtel Broadband", "3000001", "Hathway"},
            {R.id.dash_emi, "Bajaj Finance", "4000001", "Home Credit"},
            {R.id.dash_insurance, "HDFC Life", "5000002", "Max Life"},
            {R.id.dash_lpg, "HP Gas", "6000002", "Bharat Gas"}};

    @Test
    public void bbpsOperatorPickedAfterAFetchNeedsItsOwnBill() throws Exception {
        MainActivity home = home("RT1001", "ravi@123");
        for (Object[] bbps : BBPS) {
            View screen = pickBbpsOperator(home, (int) bbps[0], (String) bbps[1]);
            fetchBbps(screen, (String) bbps[2]);
            selectOperator(screen.findViewById(R.id.spnoperator), (String) bbps[3]);
            // Switching operator after a fetch must hide the fetched bill and bring back the fetch
            // button, so a bill fetched under one operator cannot be paid under another.
            assertEquals(View.GONE, screen.findViewById(R.id.fetch_bill_details).getVisibility());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.fetchbill_btn).getVisibility());
            home.getSupportFragmentManager().beginTransaction().replace(R.id.contentPanel, new DashBoard()).commitNow();
        }
    }

    @Test
    public void bbpsRepliesThatCannotBeReadOrAreUnknownAreReported() throws Exception {
        MainActivity home = home("RT1001", "ravi@123");
        for (Object[] bbps : BBPS) {
            View screen = pickBbpsOperator(home, (int) bbps[0], (String) bbps[1]);
            ((EditText) screen.findViewById(R.id.txtSearch_postpaid_number)).setText((String) bbps[2]);
            // The fetch reply lacks the bill fields, which must end in a failure toast without the
            // loading state left on.
            answerOnce("bbps-bill-fetch", Map.of("status", "success"));
            ShadowToast.reset();
            screen.findViewById(R.id.fetchbill_btn).performClick();
            waitForFailureToast();
            assertFalse(loading());

            // A normal fetch follows, so that the next two replies test payment alone.
            fetchBbps(screen, (String) bbps[2]);
            View pay = screen.findViewById(R.id.pay_proceed);
            answerOnce("bbps-bill-pay", Map.of("message", "Paid"));
            ShadowToast.reset();
            confirmPay(pay);
            waitForFailureToast();
            assertFalse(loading());
            assertTrue(pay.isEnabled());

            // A reply with status Queued must open the pending dialog showing the server's message
            // text.
            answerOnce("bbps-bill-pay", Map.of("status", "Queued", "message", "Queued at the biller"));
            confirmPay(pay);
            assertResult(home, resultDialog(R.id.pending_msg), R.id.pending_msg, "Queued at the biller");
        }
    }

    @Test
    public void requestsThatFailOnTheNetworkAreReported() throws Exception {
        for (Object[] bbps : BBPS) {
            // Each operator is checked twice: once failing on fetch, and once failing on pay after
            // a successful fetch. A new home is built each time because the previous screen may
            // still hold state.
            for (boolean paying : new boolean[]{false, true}) {
                View screen = pickBbpsOperator(home("RT1001", "ravi@123"), (int) bbps[0], (String) bbps[1]);
                View pay = screen.findViewById(R.id.pay_proceed);
                if (paying) {
                    fetchBbps(screen, (String) bbps[2]);
                }
                server.stop();
                ShadowToast.reset();
                if (paying) {
                    confirmPay(pay);
                } else {
                    screen.findViewById(R.id.fetchbill_btn).performClick();
                }
                waitForFailureToast();
                assertFalse(loading());
                assertTrue(pay.isEnabled());
                startServer();
            }
        }

        // With the server down, every listed entry whose screen loads data on opening must report
        // the failure and clear its loading state.
        MainActivity home = home("RT1001", "ravi@123");
        server.stop();
        int[] entries = {R.id.dash_electricity, R.id.dash_broadband, R.id.dash_emi, R.id.dash_insurance,
                R.id.dash_lpg, R.id.dash_landline, R.id.dash_transaction, R.id.dash_downline};
        for (int entry : entries) {
            home.getSupportFragmentManager().beginTransaction().replace(R.id.contentPanel, new DashBoard()).commitNow();
            ShadowToast.reset();
            home.findViewById(entry).performClick();
            waitForFailureToast();
            assertFalse(loading());
        }
    }

    @Test
    public void leavingAScreenBeforeItsReplyArrivesIsSafe() throws Exception {
        MainActivity home = home("RT1001", "ravi@123");
        int[] entries = {R.id.dash_electricity, R.id.dash_broadband, R.id.dash_emi, R.id.dash_insurance,
                R.id.dash_lpg, R.id.dash_landline, R.id.dash_transaction, R.id.dash_downline};
        for (int entry : entries) {
            // The entry is opened and replaced by DashBoard within one block synchronized on
            // server, so the screen is already gone by the time the block ends.
            synchronized (server) {
                home.findViewById(entry).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                home.getSupportFragmentManager().beginTransaction().replace(R.id.contentPanel, new DashBoard()).commitNow();
            }
            // Twenty idles 20 ms apart, about 400 ms in all, give late replies time to be handled
            // while their screen is detached. The test passes only if none of them throws and
            // DashBoard is still shown.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        assertTrue(shown(home) instanceof DashBoard);
    }

    @Test
    public void bbpsScreensOpenLocationSettingsOnceAndTakeApproximateLocation() throws Exception {
        signIn("RT1001", "ravi@123");
        // Only coarse location is granted, and both providers are switched off so the screens find
        // location disabled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        for (Object[] bbps : BBPS) {
            home.findViewById((int) bbps[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Pausing and resuming gives the screen a second resume; the settings screen must
            // still be started exactly once.
            controller.pause().resume();
            int settings = 0;
            // Drains every activity started so far and counts only the location settings intents.
            for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
                settings += Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(started.getAction()) ? 1 : 0;
            }
            assertEquals(1, settings);
            // No permission request is expected, because coarse location was already granted.
            assertEquals(null, shadowOf(home).getLastRequestedPermission());
            home.getSupportFragmentManager().beginTransaction().replace(R.id.contentPanel, new DashBoard()).commitNow();
        }
    }

    @Test
    public void landlineAsksForEmptyFieldsAndReportsALostRequest() throws Exception {
        MainActivity home = openFromDashBoard("RT1001", "ravi@123", R.id.dash_landline);
        Spinner operators = home.findViewById(R.id.spnOperator);
        waitFor(() -> operators.getAdapter() != null);
        View pay = home.findViewById(R.id.recharge_btn);
        // With both fields empty, the tap must toast and leave the button enabled without starting
        // a request.
        pay.performClick();
        assertEquals("Please,Input Required Field..", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isEnabled());
        assertFalse(loading());

        ((EditText) home.findViewById(R.id.landline_number)).setText("0224567890");
        ((EditText) home.findViewById(R.id.amount_landline)).setText("300");
        server.stop();
        ShadowToast.reset();
        pay.performClick();
        waitForFailureToast();
        assertTrue(pay.isEnabled());
        assertFalse(loading());
    }
}
