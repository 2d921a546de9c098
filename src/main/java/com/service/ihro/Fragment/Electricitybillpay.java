/*
 * Lets the user fetch and then pay an electricity bill for the operator chosen on the operator
 * grid. onCreateView reads the saved credentials and the operator name and image from the
 * arguments, shows the logo, and wires two buttons. The fetch button posts the typed consumer
 * number and, on success, fills the customer name, due date and amount views, pre-fills the amount
 * field and keeps the reply values in the resp* fields. The pay button reads those views and
 * fields and posts the payment, sending respBillNo as the bill number. Its reply opens a success,
 * failure or pending dialog, and each dialog's OK button leads to DashBoard. mDialog is shared by
 * both requests, and each request replaces it with a new progress dialog.
 */
package com.service.ihro.Fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.service.ihro.Config;
import com.service.ihro.Model.OperatorModel;
import com.service.ihro.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetch results are kept both in views (cus_name, consumer_ID, pay_date, amt_bill) and in the
 * resp* fields; the pay step reads the views for name and due date and respBillNo for the bill
 * number.
 */
public class Electricitybillpay extends Fragment {
    /**
     * The typed consumer number and the amount to pay; the fetch pre-fills the amount, and the
     * user may still edit it.
     */
    private EditText spnOperatorElectric_customer, spnOperatorElectric_amount;
    String log_code, u_id, mob, amt,selectedOperator;
    SharedPreferences prefs_register;
    private Spinner spnOperator,spnOperatorElectric;
    private TextView amt_bill,cus_name ,consumer_ID,pay_date,elc_find_bill,retun_msg;
    String opt_Img, con_number,elctric_amt,custom_name,optID,custo_id,paym_date,amount_bill;
    private LinearLayout manual_filed,fetch_bill_details;
    ArrayList<OperatorModel> optCodeList = new ArrayList<>();
    Calendar calendar;
    int year, month, dayOfMonth;
    DatePickerDialog datePickerDialog;
    private EditText customer_id,install_id,customer_name,amount_one,due_date_one,amount_two,due_date_two,amount_three,due_date_three,amt_text;
    private EditText amt_text2;
    private Button recharge_btn,fetchbill_btn,wbsedcl_submit_btn,extra_btn;
    private SimpleArcDialog mDialog;
    private ImageButton back_fragment;
    private ImageView like;
    /**
     * Set only by a successful fetch; respBillNo stays null until then and is passed as-is to
     * billRecharge.
     */
    String consumer_number,respBillNo,respCustname,respBillDueDate,respAmt;
    int Countclick = 2;
    AlertDialog alertDialog;
    public Electricitybillpay() {
        // Required empty public constructor

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_electricitybillpay, container, false);
        prefs_register = getActivity().getSharedPreferences("Register Details", Context.MODE_PRIVATE);
        u_id= prefs_register.getString("USER_ID","");
        log_code= prefs_register.getString("LOGIN_CODE","");
        // The arguments must be present, which the operator grid guarantees by always attaching a
        // Bundle with "optID" and "optImg".
        optID = getArguments().getString("optID");
        opt_Img = getArguments().getString("optImg");

        // The operator name is sent as "operator5" in both the fetch and the payment request.
        selectedOperator=optID;

       like = view.findViewById(R.id.like);
        // The image path is appended to the base URL; a missing path would turn into the text
        // "null" through string concatenation.
        Picasso.with(getActivity()).load(Config.BASE_URL_IMAGE+opt_Img).into(like);


        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);




        spnOperatorElectric_customer = view.findViewById(R.id.spnOperatorElectric_customer);
        spnOperatorElectric_amount = view.findViewById(R.id.spnOperatorElectric_amount);
        fetchbill_btn = view.findViewById(R.id.fetchbill_btn);
        fetch_bill_details =view.findViewById(R.id.fetch_bill_details);
        recharge_btn = view.findViewById(R.id.recharge_btn);

        cus_name=view.findViewById(R.id.cus_name);
        consumer_ID=view.findViewById(R.id.consumer_ID);
        pay_date=view.findViewById(R.id.pay_date);
        amt_bill=view.findViewById(R.id.amt_bill);


        fetchbill_btn.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

            // The consumer number is sent exactly as typed; an empty field still triggers the
            // request.
            String con_id = spnOperatorElectric_customer.getText().toString();

            fetchBill(u_id, log_code,selectedOperator, con_id);

            }

        });

        recharge_btn.setOnClickListener(new View.OnClickListener() {


            @Override

            public void onClick(View v) {

                // Each click reads the current text, so edits made after a fetch, such as a
                // changed amount, are the values that get paid.
                con_number = spnOperatorElectric_customer.getText().toString();

                elctric_amt = spnOperatorElectric_amount.getText().toString();
                custom_name=cus_name.getText().toString();
                // consumer_ID holds the consumer number set after a fetch; the bill number sent is
                // respBillNo, the one the fetch returned.
                custo_id=consumer_ID.getText().toString();
                paym_date=pay_date.getText().toString();
                amount_bill=amt_bill.getText().toString();
                // The button is disabled before the request so a second tap cannot submit the same
                // payment twice; it is re-enabled when the reply arrives or the request fails.
                recharge_btn.setEnabled(false);
                // The name and due date come from the text views the fetch filled; before any
                // fetch they hold only the layout's own text.
                billRecharge(u_id, log_code,elctric_amt, selectedOperator, con_number, custom_name, paym_date, respBillNo);
                // The green background marks the request as in progress; every reply or failure
                // path sets button_background again.
                recharge_btn.setBackgroundResource(R.drawable.geen_backround);

            }

        });







        return view;

    }


    private void fetchBill(String user_id, String login_code, String operator, String consumer_no) {
        // Each fetch creates a new progress dialog and stores it in mDialog, where the callbacks
        // find it to dismiss it.
        mDialog = new SimpleArcDialog(getActivity());
        mDialog.setConfiguration(new ArcConfiguration(getActivity()));
        mDialog.show();

        AndroidNetworking.post(Config.ELECTRIC_BILL_FATCH_manual)
                .addBodyParameter("UserId", user_id)
                .addBodyParameter("LoginCode",login_code)
                .addBodyParameter("operator5", operator)
                .addBodyParameter("electricityno", consumer_no)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) return;
                        try {

                            String status = response.getString("status");
                            // Here the expected status is capitalized "Success"; statusMsg "Error"
                            // inside a success status still means no bill was found.
                            if (status.equals("Success")){
                                // The dialog closes before statusMsg is read, so a missing key
                                // reaches the catch, which calls dismiss a second time.
                                mDialog.dismiss();
                                String statusMsg = response.getString("statusMsg");
                                if (statusMsg.equals("Error")){
                                    Toast.makeText(getActivity(), "No Data Found", Toast.LENGTH_LONG).show();
                                }else {
                                    respBillNo = response.getString("respBillNo");
                                    respCustname = response.getString("respCustname");
                                    respBillDueDate = response.getString("respBillDueDate");
                                    // The amount is read as the server wrote it, so a fractional
                                    // amount like 123.75 is paid in full.
                                    respAmt= response.getString("respAmt");
                                    cus_name.setText(respCustname);
                                    // Shows the number that was sent, not a value from the reply.
                                    consumer_ID.setText(consumer_no);
                                    pay_date.setText(respBillDueDate);
                                    amt_bill.setText(respAmt);
                                    spnOperatorElectric_amount.setText(respAmt);
                                    // After a fetch, the fetch button is hidden and the details
                                    // panel is shown, so a second fetch needs a new view.
                                    fetchbill_btn.setVisibility(View.GONE);
                                    fetch_bill_details.setVisibility(View.VISIBLE);
                                }

                            }else {
                                Toast.makeText(getActivity(), "No Data Found", Toast.LENGTH_LONG).show();
                                mDialog.dismiss();
                            }

                        } catch (JSONException e) {
                            // On a parse error the progress dialog closes with a message.
                            e.printStackTrace();
                            mDialog.dismiss();
                            Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();

                        }


                    }

                    @Override
                    public void onError(ANError anError) {
                        // Returns before touching the dialog or the toast once the fragment is
                        // detached.
                        if (!isAdded()) return;
                        mDialog.dismiss();
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                });

    }


    /**
     * Submits the payment. bill_no receives respBillNo, the bill number of the last fetch.
     */
    private void billRecharge(String user_id, String login_code, String rechamount, String operator, String consumernum, String customer_name, String due_date,String bill_no) {
        // The payment replaces mDialog with its own progress dialog, which every reply and error
        // path below dismisses.
        mDialog = new SimpleArcDialog(getActivity());
        mDialog.setConfiguration(new ArcConfiguration(getActivity()));
        mDialog.show();
        AndroidNetworking.post(Config.ELECTRIC_BILL_RECHARGE_MAnual)
                .addBodyParameter("UserId", user_id)
                .addBodyParameter("LoginCode",login_code)
                .addBodyParameter("electricityAmount", rechamount)
                .addBodyParameter("operator5", operator)
                .addBodyParameter("electricityno", consumernum)
                .addBodyParameter("electricityCustname", customer_name)
                .addBodyParameter("electricityDueDate", due_date)
                .addBodyParameter("electricityBillNo", bill_no)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) return;
                        try {
                            // Both keys are read before anything else, so if either is missing the
                            // inputs are not cleared and payRequestFailed runs.
                            String statusAlart = response.getString("status");
                            String statusMsg = response.getString("statusMsg");

                            // The inputs are cleared for every status once both keys have parsed,
                            // so a failed payment must be typed in again.
                            spnOperatorElectric_customer.getText().clear();
                            spnOperatorElectric_amount.getText().clear();

                            // Each status dismisses the progress dialog, re-enables the button and
                            // sends the "message_subject_intent" local broadcast. A status other
                            // than Error, Failed or Success leaves the outcome open, so it shows
                            // as pending.
                            if (statusAlart.equals("Error") || statusAlart.equals("Failed")) {
                                mDialog.dismiss();
                                // The server's statusMsg is shown as it was sent, inside the
                                // failure layout.
                                ShowErrorDialog(statusMsg);
                                recharge_btn.setEnabled(true);

                                recharge_btn.setBackgroundResource(R.drawable.button_background);
                                Intent intent = new Intent("message_subject_intent");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                // A local broadcast reaches only receivers in this app's process
                                // that are registered for "message_subject_intent".
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                            }

                            // The three ifs cannot overlap: "Success" matches only this one,
                            // while, for example, "success" or "Pending" matches only the third
                            // and shows as pending.
                            if (statusAlart.equals("Success")) {
                                mDialog.dismiss();
                                ShowSuccessDialog(statusMsg);
                                recharge_btn.setEnabled(true);

                                recharge_btn.setBackgroundResource(R.drawable.button_background);
                                Intent intent = new Intent("message_subject_intent");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            }
                            if (!statusAlart.equals("Error") && !statusAlart.equals("Failed") && !statusAlart.equals("Success")) {
                                mDialog.dismiss();
                                ShowPendingDialog(statusMsg);
                                recharge_btn.setEnabled(true);

                                recharge_btn.setBackgroundResource(R.drawable.button_background);
                                Intent intent = new Intent("message_subject_intent");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply missing status or statusMsg is handled like a network
                            // failure.
                            payRequestFailed();

                        }


                    }

                    @Override
                    public void onError(ANError anError) {
                        if (!isAdded()) return;
                        // On a network error the progress dialog closes with a message and the
                        // payment button is enabled again.
                        payRequestFailed();

                    }
                });
    }



    /** A payment with no readable reply: the progress dialog closes and the user may pay again. */
    private void payRequestFailed() {
        // Dismisses whichever dialog mDialog holds, which is the payment's dialog when called from
        // billRecharge.
        mDialog.dismiss();
        recharge_btn.setEnabled(true);
        recharge_btn.setBackgroundResource(R.drawable.button_background);
        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the server's message in the success layout; OK leads to DashBoard.
     */
    private void ShowSuccessDialog(String msg) {
        // This looks up android.R.id.content inside the fragment's own view, which the callbacks
        // reach only while it exists; the result may be null, and inflate with a null parent and
        // false still works.
        ViewGroup viewGroup = getView().findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.sucess_dialog, viewGroup, false);

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        // Stored in a field rather than a local variable, and overwritten each time a success
        // dialog is built.
        retun_msg = dialogView.findViewById(R.id.retun_msg);
        retun_msg.setText(msg);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        AlertDialog alertDialog = builder.create();
        // The listener uses the AlertDialog built just above, which is effectively final, so the
        // click can dismiss it.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Like the operator grid, this replaces contentPanel without adding to the back
                // stack, tagged "Home_fragment".
                Fragment fm = new DashBoard();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.contentPanel, fm, "Home_fragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

                // Hides the keyboard using the OK button's window token, after the fragment
                // replacement has been committed.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                alertDialog.dismiss();

            }
        });
        alertDialog.show();
    }

    /**
     * Same flow as the success dialog, built from the failure layout with the message in
     * retun_msg_error.
     */
    private void ShowErrorDialog(String msg) {
        ViewGroup viewGroup = getView().findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fail_dialog, viewGroup, false);

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        TextView retun_msg_error =  dialogView.findViewById(R.id.retun_msg_error);
        retun_msg_error.setText(msg);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        AlertDialog alertDialog = builder.create();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fm = new DashBoard();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.contentPanel, fm, "Home_fragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                alertDialog.dismiss();

            }
        });
        alertDialog.show();
    }

    /**
     * Same flow as the other two dialogs, built from the pending layout; the keyboard is hidden
     * through the dialog view's window token.
     */
    private void ShowPendingDialog(String msg) {
        ViewGroup viewGroup = getView().findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.pending_dialog, viewGroup, false);

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        TextView   pending_msg = dialogView.findViewById(R.id.pending_msg);
        pending_msg.setText(msg);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fm = new DashBoard();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.contentPanel, fm, "Home_fragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
                alertDialog.dismiss();

            }
        });
        alertDialog.show();
    }


}
