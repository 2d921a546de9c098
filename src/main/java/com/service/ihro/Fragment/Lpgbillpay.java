/*
 * Shows a gas bill form for one operator given in the fragment arguments, fetches the bill for a
 * consumer number and pays it. The operator id and image come from the arguments, and the image is
 * loaded into the header with Picasso. The fetch button posts the consumer number and, on a usable
 * reply, fills the bill details and the amount field, then hides itself. The pay button disables
 * itself and calls billRecharge, whose status picks a success, error or pending dialog; each
 * dialog's OK replaces the content panel with DashBoard. The loader for whichever request is
 * running is kept in mDialog and closed on every reply path.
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

import androidx.annotation.Nullable;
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

public class Lpgbillpay extends Fragment {
    ArrayList<OperatorModel> optCodeList = new ArrayList<>();
    String optID;
    String opt_Img;

    int dayOfMonth, year, month, Countclick = 2;
    /**
     * Values from the last successful fetch, overwritten by each new one; the name, due date and
     * amount are copied into views.
     */
    String respAmt,respCustname,respBillDueDate,respBillNo;
    private TextView cus_name, consumer_ID,pay_date,amt_bill,elc_find_bill,retun_msg;
    DatePickerDialog datePickerDialog;
    Calendar calendar;
    private Spinner spnOperator, spnOperatorElectric;
    private EditText spnOperatorElectric_customer, spnOperatorElectric_amount, amount_one,amount_two,amount_three,
            customer_id,customer_name,amt_text,amt_text2,due_date_one,due_date_two,due_date_three,install_id;
    private Button wbsedcl_submit_btn, recharge_btn,fetchbill_btn,extra_btn;
    private ImageButton back_fragment;
    /**
     * Copies of the form taken when the pay button is clicked; they are read from the views each
     * time, not kept in step with them.
     */
    String u_id, log_code, amt ,selectedOperator,elctric_amt,amount_bill,con_number,
            custom_name, custo_id,paym_date ,mob;
    String consumer_number;
    private LinearLayout manual_filed,fetch_bill_details;
    private ImageView like;
    SharedPreferences prefs_register;
    /**
     * Shared by fetchBill and billRecharge; each call replaces it with a new loader, and the reply
     * paths dismiss the current one.
     */
    private SimpleArcDialog mDialog;
    AlertDialog alertDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gasbillpay, container, false);

        // Missing keys give empty strings, which are still posted as UserId and LoginCode.
        prefs_register = getActivity().getSharedPreferences("Register Details", Context.MODE_PRIVATE);
        u_id = prefs_register.getString("USER_ID", "");
        log_code = prefs_register.getString("LOGIN_CODE", "");

        // The fragment must be created with an arguments bundle, since getArguments() is
        // dereferenced here; optID becomes the operator for both the fetch and the payment.
        optID = getArguments().getString("optID");
        opt_Img = getArguments().getString("optImg");
        selectedOperator = optID;

        like =  view.findViewById(R.id.like);
        // The image path is appended to BASE_URL_IMAGE, so an optImg of "gas.png" loads
        // BASE_URL_IMAGE followed by gas.png.
        Picasso.with(getActivity()).load(Config.BASE_URL_IMAGE + opt_Img).into(like);

        //get current Date
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        spnOperatorElectric_customer = view.findViewById(R.id.spnOperatorElectric_customer);
        spnOperatorElectric_amount = view.findViewById(R.id.spnOperatorElectric_amount);

        fetchbill_btn = view.findViewById(R.id.fetchbill_btn);
        fetch_bill_details = view.findViewById(R.id.fetch_bill_details);
        recharge_btn = view.findViewById(R.id.recharge_btn);

        cus_name = view.findViewById(R.id.cus_name);
        consumer_ID = view.findViewById(R.id.consumer_ID);
        pay_date = view.findViewById(R.id.pay_date);
        amt_bill = view.findViewById(R.id.amt_bill);

        fetchbill_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The consumer number is read at click time and sent exactly as typed.
                String con_id=spnOperatorElectric_customer.getText().toString();
                fetchBill(u_id,log_code,selectedOperator,con_id);
            }
        });

        recharge_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All six values are read at click time; the detail views hold what the last fetch
                // wrote, or their layout defaults if no fetch succeeded.
                con_number=spnOperatorElectric_customer.getText().toString();
                elctric_amt=spnOperatorElectric_amount.getText().toString();
                custom_name=cus_name.getText().toString();
                custo_id=consumer_ID.getText().toString();
                paym_date=pay_date.getText().toString();
                amount_bill=amt_bill.getText().toString();

                // Disabled to block a second payment while one is pending; the reply, or a failed
                // request, enables it again.
                recharge_btn.setEnabled(false);
                // The editable amount field is what gets paid, so an amount the user changed after
                // the fetch replaces the fetched one.
                billRecharge(u_id,log_code,elctric_amt,selectedOperator,con_number,custom_name,paym_date,custo_id);

                // Runs right after the asynchronous call returns, while the payment is pending;
                // each reply path sets button_background back.
                recharge_btn.setBackgroundResource(R.drawable.geen_backround);
            }
        });

        return view;
    }

    /**
     * Shows a loader and posts the operator and consumer number; a reply whose status is "Success"
     * and whose statusMsg is not "Error" fills the detail views, and any other reply shows a
     * message with the fetch button still visible for another try.
     */
    private void fetchBill(String user_id, String login_code, String operator,String consumer_no) {

        mDialog = new SimpleArcDialog(getActivity());
        mDialog.setConfiguration(new ArcConfiguration(getActivity()));
        mDialog.show();

        AndroidNetworking.post(Config.GAS_BILL_FATCH_manual)
                .addBodyParameter("UserId", user_id)
                .addBodyParameter("LoginCode",login_code)
                .addBodyParameter("operator10", operator)
                .addBodyParameter("lpgno", consumer_no)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) return;
                        try {
                            // Exact, case-sensitive match, so a status of "success" is shown as
                            // "No Data Found".
                            if (response.getString("status").equals("Success"))
                            {
                                mDialog.dismiss();
                                // A "Success" status can still carry statusMsg "Error", which is
                                // reported to the user as "No Data Found".
                                if (response.getString("statusMsg").equals("Error"))
                                {
                                    Toast.makeText(getActivity(), "No Data Found", Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    respBillNo =response.getString("respBillNo");
                                    respCustname=response.getString("respCustname");
                                    respBillDueDate=response.getString("respBillDueDate");
                                    // respAmt is read as the server wrote it, so a fractional
                                    // amount like 450.75 is paid in full.
                                    respAmt=response.getString("respAmt");

                                    cus_name.setText(respCustname);
                                    // The consumer ID shown is the number that was sent, not a
                                    // value taken from the reply.
                                    consumer_ID.setText(consumer_no);
                                    pay_date.setText(respBillDueDate);
                                    amt_bill.setText(respAmt);

                                    // Copies the fetched amount into the editable field, so a
                                    // reply with respAmt "1200" makes 1200 the default payment.
                                    spnOperatorElectric_amount.setText(respAmt);

                                    // Hiding the fetch button and showing the details moves the
                                    // form to its pay step; the fetch button stays hidden for the
                                    // life of this view.
                                    fetchbill_btn.setVisibility(View.GONE);
                                    fetch_bill_details.setVisibility(View.VISIBLE);
                                }
                            }
                            else
                            {
                                Toast.makeText(getActivity(), "No Data Found", Toast.LENGTH_LONG).show();
                                mDialog.dismiss();
                            }
                        }
                        catch (JSONException e)
                        {
                            // A missing status, statusMsg or bill field lands here; the loader
                            // closes and a generic failure message is shown.
                            e.printStackTrace();
                            mDialog.dismiss();
                            Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (!isAdded()) return;
                        mDialog.dismiss();
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Posts the amount, operator, consumer number and customer name with the credentials and turns
     * the reply's status into one of three dialogs; every path closes the loader and enables the
     * pay button again.
     */
    private void billRecharge(String user_id, String login_code, String rechamount,String operator,String consumernum,String
            customer_name,String due_date,String bill_no)
    {
        mDialog = new SimpleArcDialog(getActivity());
        mDialog.setConfiguration(new ArcConfiguration(getActivity()));
        mDialog.show();

        AndroidNetworking.post(Config.GAS_BILL_RECHARGE_MAnual)
                .addBodyParameter("UserId",user_id)
                .addBodyParameter("LoginCode",login_code)
                .addBodyParameter("lpgAmount",rechamount)
                .addBodyParameter("operator10",operator)
                .addBodyParameter("lpgno",consumernum)
                .addBodyParameter("lpgCustname",customer_name)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) return;
                        try {

                            // Both keys are read first, so a reply lacking statusMsg goes straight
                            // to the catch, and the inputs are not cleared.
                            String statusAlart = response.getString("status");
                            String statusMsg = response.getString("statusMsg");

                            // Inputs are cleared before the status is read, so the form comes back
                            // empty whatever the status.
                            spnOperatorElectric_customer.getText().clear();
                            spnOperatorElectric_amount.getText().clear();

                            // These are independent checks. "On process", or any status other
                            // than "Error", "Failed" and "Success", leaves the outcome open and
                            // shows as pending.
                            if (statusAlart.equals("Error")|| statusAlart.equals("Failed"))
                            {
                                mDialog.dismiss();
                                ShowErrorDialog(statusMsg);
                                recharge_btn.setEnabled(true);
                                // Swaps back the green background set on click, marking the button
                                // ready again.
                                recharge_btn.setBackgroundResource(R.drawable.button_background);

                                // Receivers for "message_subject_intent" are notified for each of
                                // the three outcomes, not just success.
                                Intent intent = new Intent("message_subject_intent");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            }
                            if (statusAlart.equals("Success"))
                            {
                                mDialog.dismiss();
                                ShowSuccessDialog(statusMsg);
                                recharge_btn.setEnabled(true);
                                recharge_btn.setBackgroundResource(R.drawable.button_background);

                                Intent intent = new Intent("message_subject_intent");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            }
                            // Trace: a status of "Processing" fails the Error/Failed check and the
                            // Success check, then passes this one and gets the pending dialog; a
                            // status of "Success" passes only the second check.
                            if (!statusAlart.equals("Error") && !statusAlart.equals("Failed") && !statusAlart.equals("Success"))
                            {
                                mDialog.dismiss();
                                ShowPendingDialog(statusMsg);
                                recharge_btn.setEnabled(true);
                                recharge_btn.setBackgroundResource(R.drawable.button_background);

                                Intent intent = new Intent("message_subject_intent");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            // A reply missing status or statusMsg is treated the same as a network
                            // failure.
                            payRequestFailed();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (!isAdded()) return;
                        payRequestFailed();
                    }
                });
    }

    /** A payment with no readable reply: the loader closes and the user may pay again. */
    private void payRequestFailed() {
        // Dismisses whichever loader the latest fetch or payment stored.
        mDialog.dismiss();
        recharge_btn.setEnabled(true);
        recharge_btn.setBackgroundResource(R.drawable.button_background);
        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
    }


    /**
     * Builds a dialog from sucess_dialog showing the server's statusMsg; its OK button leaves this
     * form for the dashboard.
     */
    private void ShowSuccessDialog(String msg) {

        // android.R.id.content is looked up inside the fragment's own view, which the callbacks
        // reach only while it exists; it is normally absent there, so the parent is usually null.
        // The dialog layout is still inflated, because attachToRoot is false.
        ViewGroup viewGroup = getView().findViewById(android.R.id.content);

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.sucess_dialog, viewGroup, false);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        // Unlike the error and pending dialogs, the message view is kept in a field, which each
        // success dialog overwrites.
        retun_msg =  dialogView.findViewById(R.id.retun_msg);
        retun_msg.setText(msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        // Local final copy so the OK handler can dismiss this exact dialog; it shadows the
        // alertDialog field.
        final AlertDialog alertDialog = builder.create();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces whatever is in contentPanel with a new DashBoard tagged
                // "Home_fragment"; no back stack entry is added, so Back does not return to this
                // form.
                Fragment fm = new DashBoard();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.contentPanel, fm, "Home_fragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                // Hides the soft keyboard that may still be open from the form, using the clicked
                // button's window token.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Same flow as the success dialog but inflated from fail_dialog; the server's statusMsg goes
     * into retun_msg_error and OK also returns to the dashboard.
     */
    private void ShowErrorDialog(String msg) {

        ViewGroup viewGroup = getView().findViewById(android.R.id.content);

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fail_dialog, viewGroup, false);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        TextView retun_msg_error =  dialogView.findViewById(R.id.retun_msg_error);
        retun_msg_error.setText(msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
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
     * Pending variant inflated from pending_dialog; OK returns to the dashboard as in the other
     * two dialogs.
     */
    private void ShowPendingDialog(String msg) {

        ViewGroup viewGroup = getView().findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.pending_dialog, viewGroup, false);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        TextView pending_msg =  dialogView.findViewById(R.id.pending_msg);
        pending_msg.setText(msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fm = new DashBoard();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.contentPanel, fm, "Home_fragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Takes the token from the dialog view, which holds the button, so it is the same
                // window the other two dialogs use.
                imm.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

}
