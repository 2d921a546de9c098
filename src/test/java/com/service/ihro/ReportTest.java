/*
 * Checks the wallet-transaction and downline-recharge report screens under Robolectric by
 * comparing each list with the server's own answer to the same query. Each test opens a screen
 * from the dashboard as a seeded agent. It then drives the date pickers, spinners, search buttons
 * and the "more" button, and compares the adapter's item count and the total line with JSON
 * fetched directly through report or count. The UI helpers idle the main looper after each action
 * so the screen's queued callbacks run before the next check. Further tests open the invoice from
 * a downline row and check its share intent, including the case where a plain file blocks the
 * screenshot folder.
 */
package com.service.ihro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.LocalDate;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Wallet transactions, downline recharges and the recharge invoice. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest extends AppTestBase {
    /**
     * The rupee sign the screens put before amounts, so an expected total reads "Total Amount :"
     * then this sign then the server's amt string, with no space between them.
     */
    private static final String CURRENCY = "\u20b9";

    private static JSONObject report(String url, String form) throws Exception {
        // Prepends the stored session's USER_ID and LOGIN_CODE (empty when absent) so the direct
        // query runs as the same signed-in agent as the screen; the caller's form is appended as
        // given after an "&".
        return post(url, "UserId=" + session().getString("USER_ID", "") + "&LoginCode="
                + session().getString("LOGIN_CODE", "") + "&" + form);
    }

    /** How many rows the server has for a query, over all its pages. */
    private static int count(String url, String form) throws Exception {
        // Sums every page's rows, starting at page 0. A page flagged with arreyBlank "1" still has
        // its rows added before the loop returns, so pages of 15, 15 and 7 rows, with the flag on
        // the third, give 37.
        int total = 0;
        for (int page = 0; ; page++) {
            JSONObject reply = report(url, form + "&PegNo=" + page);
            total += reply.getJSONArray("main_array").length();
            // The loop ends only on a reply whose arreyBlank is "1"; a reply without that key
            // makes getString throw.
            if (reply.getString("arreyBlank").equals("1")) {
                return total;
            }
        }
    }

    private static int rows(RecyclerView list) {
        // Returns -1 until an adapter is set, so a wait for an expected count of 0 cannot pass
        // before the list has loaded anything.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Picks a date with the screen's own date picker, which writes it as year-month-day. */
    private static void pickDate(MainActivity home, int field, LocalDate date) {
        home.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based while LocalDate's is one-based, so March (3) is passed
        // as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date-set listener write the text into the field before the caller reads
        // it or taps search.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void select(MainActivity home, int spinner, String item) {
        Spinner s = home.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            // Every matching item is selected in turn, so with duplicates the last one wins; with
            // no match the selection stays as it was.
            if (s.getItemAtPosition(i).toString().equals(item)) {
                // The false argument selects without animation.
                s.setSelection(i, false);
            }
        }
        // Runs the item-selected callback, which starts the screen's request, before the caller
        // begins waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void transactionsOpenWithTodaysRowsAndSearchByDates() throws Exception {
        MainActivity home = openFromDashBoard("RT1001", "ravi@123", R.id.dash_transaction);
        RecyclerView list = home.findViewById(R.id.rv_alltransaction);
        String today = LocalDate.now().toString();
        // Today is used as both ends of the range, and PegNo=0 asks for the first page only, which
        // is what the screen shows on opening.
        JSONObject expected = report(Config.VIEW_ALL_TRANSACTION_REPORT, "fromDate=" + today + "&toDate=" + today + "&PegNo=0");
        waitFor(() -> rows(list) == expected.optJSONArray("main_array").length());
        // Guards against the wait passing on two empty lists.
        assertTrue(rows(list) > 0);
        assertEquals("Total Amount :" + CURRENCY + expected.getString("amt"), text(home.findViewById(R.id.contentPanel), R.id.total_amount));

        LocalDate from = LocalDate.now().minusDays(3);
        LocalDate to = LocalDate.now().minusDays(1);
        pickDate(home, R.id.from_date, from);
        pickDate(home, R.id.to_date, to);
        // The field shows month and day unpadded (the 5th of March is "-3-5"), while the direct
        // query below uses LocalDate's padded ISO form ("-03-05").
        assertEquals(from.getYear() + "-" + from.getMonthValue() + "-" + from.getDayOfMonth(),
                text(home.findViewById(R.id.contentPanel), R.id.from_date));
        home.findViewById(R.id.search_btn).performClick();
        JSONObject range = report(Config.VIEW_ALL_TRANSACTION_REPORT, "fromDate=" + from + "&toDate=" + to + "&PegNo=0");
        waitFor(() -> rows(list) == range.optJSONArray("main_array").length());
        assertEquals("Total Amount :" + CURRENCY + range.getString("amt"), text(home.findViewById(R.id.contentPanel), R.id.total_amount));
    }

    @Test
    public void typeAndStatusFiltersPageWithMoreAndStartAgainFromTheFirstPage() throws Exception {
        MainActivity home = openFromDashBoard("RT1001", "ravi@123", R.id.dash_transaction);
        RecyclerView list = home.findViewById(R.id.rv_alltransaction);
        View more = home.findViewById(R.id.more_fragment);
        // More than 15 rows are required so that the first page of 15 leaves rows for "more" to
        // fetch.
        int allRecharges = count(Config.VIEW_ALL_TRANSACTION_REPORT, "txnType=Recharge");
        assertTrue(allRecharges > 15);

        select(home, R.id.spnFilter, "Recharge");
        waitFor(() -> rows(list) == 15 && more.getVisibility() == View.VISIBLE);
        more.performClick();
        // After one tap on "more" the list must hold every recharge row, and the button hides
        // because the last page was reached.
        waitFor(() -> rows(list) == allRecharges);
        assertEquals(View.GONE, more.getVisibility());

        select(home, R.id.spnFilter, "Fund");
        int funds = count(Config.VIEW_ALL_TRANSACTION_REPORT, "txnType=Fund");
        // Switching the type must replace the rows rather than append them to the Recharge pages.
        waitFor(() -> rows(list) == funds);

        select(home, R.id.spnFilter, "Recharge");
        // Returning to Recharge must start again at 15 rows with "more" shown, not at the full
        // count loaded earlier.
        waitFor(() -> rows(list) == 15 && more.getVisibility() == View.VISIBLE);
        more.performClick();
        waitFor(() -> rows(list) == allRecharges);
        select(home, R.id.spnType, "On process");
        // The expected count is queried with AdminStatus alone, without txnType, so the status
        // filter must not keep the Recharge type.
        int pending = count(Config.VIEW_ALL_TRANSACTION_REPORT, "AdminStatus=On process");
        assertTrue(pending > 0);
        waitFor(() -> rows(list) == pending);
    }

    @Test
    public void downlineRechargesLoadTodayOnOpenAndMoreContinuesToday() throws Exception {
        // Thirteen more recharges today by a downline agent, so that today fills more than a page.
        signIn("RT1001", "ravi@123");
        // The landline numbers run from 0224567810 to 0224567822, so each of the 13 payments goes
        // to a different number.
        for (int i = 0; i < 13; i++) {
            report(Config.LAND_LINE_PAYMENT, "operator3=BSNL&landno=02245678" + (10 + i) + "&landAmount=10");
        }
        MainActivity home = openFromDashBoard("DT2001", "deepa@123", R.id.dash_downline);
        RecyclerView list = home.findViewById(R.id.rv_dowmlinerch_history);
        String today = LocalDate.now().toString();
        int todays = count(Config.GET_DOWNLINE_RECHARGE_URL, "fromDate=" + today + "&toDate=" + today);
        assertTrue(todays > 15);
        // Waiting for a laid-out child as well as the count lets row 0 be read on the next line.
        waitFor(() -> rows(list) == 15 && list.getChildCount() > 0);
        // The user label ends with the user's role in parentheses.
        assertTrue(text(list.getChildAt(0), R.id.rch_user).endsWith("(Retailer)"));

        View more = home.findViewById(R.id.more_fragment);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        waitFor(() -> rows(list) == todays);
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void downlineSearchesByNameThenByDatesAndUserTypeKeepingTheName() throws Exception {
        MainActivity home = openFromDashBoard("DT2001", "deepa@123", R.id.dash_downline);
        RecyclerView list = home.findViewById(R.id.rv_dowmlinerch_history);
        View screen = home.findViewById(R.id.contentPanel);
        ((EditText) screen.findViewById(R.id.full_name)).setText("Anil");
        screen.findViewById(R.id.search_byuser_btn).performClick();
        // The count by name alone, across all pages and without dates, is the size the name search
        // must reach.
        int anils = count(Config.GET_DOWNLINE_RECHARGE_URL, "UserAlter=Anil");
        waitFor(() -> rows(list) == anils);

        LocalDate from = LocalDate.now().minusDays(4);
        LocalDate to = LocalDate.now().minusDays(2);
        pickDate(home, R.id.from_date, from);
        pickDate(home, R.id.to_date, to);
        select(home, R.id.spnsearchUser, "Retailer");
        // Choosing a user type reveals this section.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.prefer_section).getVisibility());
        screen.findViewById(R.id.search_btn).performClick();
        // Retailer in the spinner is expected as downlineUserType=3, and the query keeps
        // UserAlter=Anil, so the date search must carry over the name typed earlier.
        JSONObject expected = report(Config.GET_DOWNLINE_RECHARGE_URL, "fromDate=" + from + "&toDate=" + to
                + "&downlineUserType=3&UserAlter=Anil&PegNo=0");
        int inRange = expected.getJSONArray("main_array").length();
        // The range must hold some but not all of Anil's rows, so the wait proves that both the
        // dates and the name were applied.
        assertTrue(inRange > 0 && inRange < anils);
        waitFor(() -> rows(list) == inRange);
        assertEquals("Total Amount :" + CURRENCY + expected.getString("amt"), text(screen, R.id.total_amount));
    }

    @Test
    public void downlineRowOpensItsInvoiceWhichSharesAScreenshot() throws Exception {
        MainActivity home = openFromDashBoard("DT2001", "deepa@123", R.id.dash_downline);
        RecyclerView list = home.findViewById(R.id.rv_dowmlinerch_history);
        waitFor(() -> list.getChildCount() > 0);
        String today = LocalDate.now().toString();
        // Row 0 of the list is expected to be the first row of today's first page.
        JSONObject first = report(Config.GET_DOWNLINE_RECHARGE_URL, "fromDate=" + today + "&toDate=" + today + "&PegNo=0")
                .getJSONArray("main_array").getJSONObject(0);
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(InvoiceActivity.class.getName(), opened.getComponent().getClassName());

        // The invoice is built from the same intent the row started, so whatever the row put into
        // it reaches the screen.
        InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class, opened).setup().get();
        View screen = invoice.getWindow().getDecorView();
        assertEquals("Operator: " + first.getString("operatorName"), text(screen, R.id.oprerator));
        assertEquals("Transaction Id : " + first.getString("txnNo"), text(screen, R.id.transaction_id));
        assertEquals("Operator Number : " + first.getString("MobileNo"), text(screen, R.id.op_nmae));
        assertEquals("Recharge Amount : " + CURRENCY + " " + first.getString("amount"), text(screen, R.id.rec_amt));
        // The profile name shows up only after a wait, and the PIN field is checked after it.
        waitFor(() -> text(screen, R.id.name_profile).equals("Deepa Rao"));
        assertEquals("9000000005", text(screen, R.id.name_pin));

        invoice.findViewById(R.id.final_share_btn).performClick();
        Intent chooser = shadowOf(invoice).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent, which carries the screenshot as its stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image must be shared through the app's FileProvider authority, not as a raw file
        // path.
        assertEquals("com.service.ihro.fileprovider", image.getAuthority());
        assertJpeg(image);
    }

    @Test
    public void invoiceScreenshotThatCannotBeSavedIsReported() throws Exception {
        File pictures = context().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A file where the screenshot folder should be.
        assertTrue(new File(pictures, "FilShare").createNewFile());
        // The invoice is built without the intent a row would send.
        InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
        invoice.findViewById(R.id.final_share_btn).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        // When saving fails, no chooser is started.
        assertEquals(null, shadowOf(invoice).getNextStartedActivity());
    }

    /**
     * Taps "more" once while the server fails the page, then again, and waits for the list to
     * hold the expected rows.
     */
    private void moreAfterAFailedPage(View more, String path, RecyclerView list, int rows) throws Exception {
        // The injected error reply has arreyBlank "0", so the failure is not read as the last page
        // and "more" stays usable.
        answerOnce(path, Map.of("status", "error", "amt", "0", "arreyBlank", "0"));
        more.performClick();
        // The second tap waits until the failed request has finished, so it retries instead of
        // overlapping the first.
        waitFor(() -> !loading());
        more.performClick();
        waitFor(() -> rows(list) == rows);
    }

    @Test
    public void transactionDateSearchAfterATypeFilterPagesItsOwnRowsAndRetriesAFailedPage() throws Exception {
        MainActivity home = openFromDashBoard("RT1001", "ravi@123", R.id.dash_transaction);
        RecyclerView list = home.findViewById(R.id.rv_alltransaction);
        View more = home.findViewById(R.id.more_fragment);
        // Applies a type filter first, so the date search below has to replace it.
        select(home, R.id.spnFilter, "Recharge");
        waitFor(() -> rows(list) == 15);

        LocalDate from = LocalDate.now().minusDays(9);
        pickDate(home, R.id.from_date, from);
        pickDate(home, R.id.to_date, LocalDate.now());
        home.findViewById(R.id.search_btn).performClick();
        // The range has no txnType, so after the date search the rows must come from the dates
        // alone.
        String range = "fromDate=" + from + "&toDate=" + LocalDate.now();
        // Two pages of 15 hold at most 30 rows, so a range with 24 rows expects 24, and one with
        // 50 expects 30.
        int twoPages = Math.min(30, count(Config.VIEW_ALL_TRANSACTION_REPORT, range));
        waitFor(() -> rows(list) == 15 && more.getVisibility() == View.VISIBLE);
        moreAfterAFailedPage(more, "transaction-report", list, twoPages);
    }

    @Test
    public void downlineNameSearchAfterADateSearchPagesItsOwnRowsAndRetriesAFailedPage() throws Exception {
        MainActivity home = openFromDashBoard("DT2001", "deepa@123", R.id.dash_downline);
        RecyclerView list = home.findViewById(R.id.rv_dowmlinerch_history);
        View screen = home.findViewById(R.id.contentPanel);
        View more = screen.findViewById(R.id.more_fragment);
        pickDate(home, R.id.from_date, LocalDate.now().minusDays(2));
        pickDate(home, R.id.to_date, LocalDate.now());
        screen.findViewById(R.id.search_btn).performClick();
        // Lets the date search's reply arrive before the name search replaces it.
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) screen.findViewById(R.id.full_name)).setText("Ravi");
        screen.findViewById(R.id.search_byuser_btn).performClick();
        // The count by name alone, without dates, must match after the name search, so the name
        // search must drop the earlier date range.
        int ravis = count(Config.GET_DOWNLINE_RECHARGE_URL, "UserAlter=Ravi");
        // Between 16 and 30 rows means exactly two pages: 15 on the first and the rest after
        // "more".
        assertTrue(ravis > 15 && ravis <= 30);
        waitFor(() -> rows(list) == 15 && more.getVisibility() == View.VISIBLE);
        moreAfterAFailedPage(more, "downline-recharge-report", list, ravis);
    }
}
