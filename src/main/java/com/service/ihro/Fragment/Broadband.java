/*
 * A bill payment screen for broadband operators. The user picks an operator, fetches the bill for
 * a consumer number, then pays it, and the device location goes with each bill request.
 * onCreateView starts the operator list request and the location lookup. The spinner listener
 * copies the chosen operator's fields into instance fields, and fetchBill and billRecharge read
 * those fields directly, so an operator must be selected before either request. The fetch reply
 * stores the bill number and amount that the payment later sends back. Location arrives
 * asynchronously into latitude and longitude, which stay empty strings until a fix lands.
 */
package com.service.ihro.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.service.ihro.Adpter.SpinnerBBPSDerviceAdapter;
import com.service.ihro.Config;
import com.service.ihro.Model.BBPSELECTRICMODEL;
import com.service.ihro.Model.OperatorModel;
import com.service.ihro.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment whose state lives in instance fields shared by the spinner listener, the two network
 * replies and the location callbacks. All of them run on the main thread, so no locking is used.
 */
public class Broadband  extends Fragment {

    /**
     * Holds the stored login, read once in onCreateView under the file name "Register Details".
     */
    SharedPreferences prefs_register;
    /**
     * Both are empty strings when the preferences lack USER_ID or LOGIN_CODE, and they are sent as
     * such with every request.
     */
    String u_id, log_code;
    private Spinner spnoperator;
    /**
     * The operator fields are written by the spinner listener, the resp* fields by a successful
     * fetch reply, and con_id by the fetch button. The pay confirmation reads all three groups, so
     * a payment uses the values of the last fetch and the current selection.
     */
    String selectedOperator,selectedOperatorname,con_id,respCustname,respAmt,bbpsId, mode,amt,
            respBillDueDate,respBillNo,billdate,displayname,ad1_name,ad2_name,ad3_name,ad1_d_name,ad2_d_name,ad3_d_name;
    ArrayList<OperatorModel> optCodeList = new ArrayList<>();
    private TextView retun_msg,cus_name,pay_date,amt_bill,till_date,displaynm,consumer_ID,elc_find_bill;
    private Button fetchbill_btn,pay_proceed;
    private LinearLayout fetch_bill_details,extra_layer;
    private EditText txtSearch_postpaid_number,extra_number,bill_mount;
    /**
     * Replaced wholesale by the parsed operator list, so the adapter built from it is the one the
     * spinner shows.
     */
    ArrayList<BBPSELECTRICMODEL> bbpsServiceModels;
    /**
     * Reassigned at the start of each fetch or payment. Every dismiss call in a reply targets the
     * most recently created dialog.
     */
    private SimpleArcDialog mDialog;
    /**
     * Captured when the fetch button is tapped and sent by fetchBill as "ad1".
     */
    private String extradata;
    /**
     * Request code passed to requestPermissions and checked in onRequestPermissionsResult; both
     * must use the same value.
     */
    int PERMISSION_ID = 44;
    FusedLocationProviderClient mFusedLocationClient;
    /**
     * Latitude and longitude start as empty strings, so a request made before any fix sends empty
     * location parameters rather than failing.
     */
    String  mob,longitude = "",latitude = "";
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated first because every findViewById below and the listeners depend on
        // it.
        View view = inflater.inflate(R.layout.fragment_broadband, container, false);
        // The location client is created here, before getLastLocation further down uses it.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        prefs_register = getActivity().getSharedPreferences("Register Details", Context.MODE_PRIVATE);
        u_id = prefs_register.getString("USER_ID", "");
        log_code = prefs_register.getString("LOGIN_CODE", "");
        bbpsServiceModels = new ArrayList<>();
        spnoperator = view.findViewById(R.id.spnoperator);
        txtSearch_postpaid_number = view.findViewById(R.id.txtSearch_postpaid_number);
        pay_proceed = view.findViewById(R.id.pay_proceed);
        cus_name = view.findViewById(R.id.cus_name);
        pay_date = view.findViewById(R.id.pay_date);
        till_date = view.findViewById(R.id.till_date);
        amt_bill = view.findViewById(R.id.amt_bill);
        fetchbill_btn = view.findViewById(R.id.fetchbill_btn);
        fetch_bill_details = view.findViewById(R.id.fetch_bill_details);
        extra_layer = view.findViewById(R.id.extra_layer);
        extra_number = view.findViewById(R.id.extra_number);
        displaynm = view.findViewById(R.id.displaynm);
        // The spinner stays empty, and the operator fields stay null, until this request succeeds
        // and the listener sees a selection.
        getOperatorList(u_id, log_code,"Broadband");
        // Started in parallel with the operator list; the two do not wait on each other.
        getLastLocation();

        fetchbill_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are read at tap time. con_id keeps this value for the later payment
                // even if the text box is edited afterwards.
                extradata  = extra_number.getText().toString();
                con_id = txtSearch_postpaid_number.getText().toString();
                // Passes the operator name and code chosen in the spinner; they are null if
                // onItemSelected has not run yet.
                fetchBill(selectedOperatorname,"Broadband",selectedOperator,con_id);
            }
        });

         pay_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the confirmation appears so a second tap cannot
                // queue a second payment. It is re-enabled when billRecharge gets a reply, or
                // when its request fails.
                pay_proceed.setEnabled(false);
                // A plain AlertDialog acts as the confirmation, and the payment is sent only from
                // its OK button. The dialog is not cancelable, so OK is the only way to dismiss
                // it.
                final AlertDialog alertDialog;
                alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setMessage("Request Submit Successfully");
                alertDialog.setCancelable(false);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The extra field is read again here, so the payment sends the current
                        // text, which may differ from what the fetch sent.
                        String extra_data = extra_number.getText().toString();
                        // respAmt and respBillNo come from the last successful fetch reply, and
                        // the pay button is only visible after one.
                        billRecharge(u_id,log_code,selectedOperatorname,selectedOperator,con_id,respAmt,respBillNo,extra_data);
                        // Marks the button as used; the reply handlers and payRequestFailed put
                        // back button_background.
                        pay_proceed.setBackgroundResource(R.drawable.geen_backround);
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();

            }
        });
        return  view;
    }

    /**
     * Posts the user credentials and the service code, then fills the spinner from "main_array" in
     * the reply. The spinner's listener is attached only on success, so with a failed or
     * non-success reply no operator is ever selected.
     */
    private void getOperatorList(String user_id, String login_code, String Operator) {
        AndroidNetworking.post(Config.BBPS_SERVICEOPERATOR_LIST)
                .addBodyParameter("UserId", user_id)
                .addBodyParameter("LoginCode", login_code)
                .addBodyParameter("code", Operator)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Returns when the fragment has been detached by the time the reply
                        // arrives, since getActivity() and the views would not be usable then.
                        if (!isAdded()) return;
                        try {
                            // A missing "status" or "main_array" key throws JSONException, which
                            // is only logged, so the spinner is left unchanged.
                            if (response.getString("status").equals("success")) {
                                Gson gson = new Gson();
                                Type listType = new TypeToken<ArrayList<BBPSELECTRICMODEL>>() {
                                }.getType();
                                // "main_array" is read as a string and parsed by Gson into the
                                // model list through the TypeToken, which keeps the generic
                                // element type at runtime.
                                bbpsServiceModels = gson.fromJson(response.getString("main_array"), listType);
                                SpinnerBBPSDerviceAdapter aa = new SpinnerBBPSDerviceAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, bbpsServiceModels);
                                spnoperator.setAdapter(aa);
                                // Attached after the adapter is set. The spinner then reports its
                                // first item, so the first operator becomes the selection without
                                // a tap.
                                spnoperator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                        // The item is taken from the adapter, which holds the same
                                        // objects as bbpsServiceModels.
                                        BBPSELECTRICMODEL myModel = (BBPSELECTRICMODEL) parent.getSelectedItem();
                                        selectedOperator = myModel.getOperator_code();
                                        selectedOperatorname = myModel.getName();
                                        bbpsId = myModel.getId();
                                        mode = myModel.getMode();
                                        ad1_d_name = myModel.getAd1_d_name();
                                        ad2_d_name = myModel.getAd2_d_name();
                                        ad3_d_name = myModel.getAd3_d_name();
                                        displayname = myModel.getDisplayname();
                                        displaynm.setText(displayname);
                                        // A bill fetched for the operator picked before is put
                                        // away with its pay button, so it is fetched again.
                                        fetch_bill_details.setVisibility(View.GONE);
                                        fetchbill_btn.setVisibility(View.VISIBLE);
                                        // Show the extra input only when the operator defines an additional field
                                        if (ad1_d_name!=null) {
                                            extra_layer.setVisibility(View.VISIBLE);
                                            ad1_name = myModel.getAd1_name();
                                            extra_number.setHint(ad1_d_name);

                                        } else if(ad2_d_name!=null){
                                            extra_layer.setVisibility(View.VISIBLE);
                                            ad2_name = myModel.getAd2_name();
                                            extra_number.setHint(ad2_d_name);

                                        }else if(ad3_d_name!=null) {
                                            extra_layer.setVisibility(View.VISIBLE);
                                            ad3_name = myModel.getAd3_name();
                                            extra_number.setHint(ad3_d_name);

                                        }else{
                                            extra_layer.setVisibility(View.GONE);
                                        }

                                    }
                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                            }else{
                                // A reply whose status is anything other than "success" only shows
                                // this toast; the spinner keeps whatever it had before.
                                Toast.makeText(getActivity(), "No Data Found", Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Shows a progress dialog, then posts the consumer number with the selected operator's id,
     * mode and extra value and the current location. On success it shows the bill and the pay
     * panel; otherwise it shows the server message or a generic failure. bbpsId, mode, extradata
     * and the location are read from fields, not parameters.
     */
    private void fetchBill(String name,String catgory,String operatorcd,String consumer_no) {

        // A fresh dialog is made for each fetch and stored in mDialog, which every reply path
        // dismisses.
        mDialog = new SimpleArcDialog(getActivity());
        mDialog.setConfiguration(new ArcConfiguration(getActivity()));
        mDialog.show();

        AndroidNetworking.post(Config.ELECTRIC_BILL_FATCH)
                .addBodyParameter("UserId",u_id)
                .addBodyParameter("LoginCode", log_code)
                .addBodyParameter("bbpsoperator", bbpsId)
                .addBodyParameter("name", name)
                .addBodyParameter("category",catgory)
                .addBodyParameter("operator",operatorcd)
                .addBodyParameter("canumber", consumer_no)
                .addBodyParameter("mode", mode)
                .addBodyParameter("ad1", extradata)
                .addBodyParameter("latitude",latitude)
                .addBodyParameter("longitude",longitude)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) return;
                        try {

                            // The keys bill_fetch, name, duedate, amount and billdate must all be
                            // present; if one is missing, JSONException lands in the catch, which
                            // dismisses the dialog and toasts.
                            if (response.getString("status").equals("success")) {
                                mDialog.dismiss();
                                // This token is stored and sent back unchanged as "bill_fetch" in
                                // the payment request.
                                respBillNo = response.getString("bill_fetch");
                                respCustname = response.getString("name");
                                respBillDueDate = response.getString("duedate");
                                respAmt = response.getString("amount");
                                  billdate =   response.getString("billdate");

                                // The "billdate" value goes to till_date and "duedate" to
                                // pay_date.
                                cus_name.setText(respCustname);
                                till_date.setText(billdate);
                                pay_date.setText(respBillDueDate);
                                amt_bill.setText(respAmt);
                                // Hiding the fetch button means another fetch needs another
                                // operator picked. The details panel holds the pay button.
                                fetchbill_btn.setVisibility(View.GONE);
                                fetch_bill_details.setVisibility(View.VISIBLE);


                            }
                            else{
                                // On a non-success status the server's "message" is shown. If that
                                // key is missing, the catch below handles it instead, and the
                                // dialog is still dismissed there.
                                String msg = response.getString("message");
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                                mDialog.dismiss();
                            }

                        } catch (JSONException e) {
                            // Covers missing keys in a reply that otherwise arrived, so the
                            // progress dialog does not stay open.
                            e.printStackTrace();
                            mDialog.dismiss();
                            Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        if (!isAdded()) return;
                        mDialog.dismiss();
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Sends the payment for the fetched bill, then shows a success, error or pending dialog from
     * the reply's status. Four branches build the same request and differ only in the extra
     * parameter: "ad1", "ad2_name", "ad3_name", or none at all. All four reply handlers are
     * identical, and each path re-enables the pay button and restores its background.
     */
    private void billRecharge(String user_id, final String login_code, String op_name, String opCode, String conum_id, String amt, String fetchencycode,String extra_data) {

        mDialog = new SimpleArcDialog(getActivity());
        mDialog.setConfiguration(new ArcConfiguration(getActivity()));
        mDialog.show();
        // The extra value is sent under the parameter matching the operator's additional field
        if(ad1_d_name!=null) {
            AndroidNetworking.post(Config.ELECTRIC_BILL_RECHARGE)
                    .addBodyParameter("UserId", user_id)
                    .addBodyParameter("LoginCode", login_code)
                    .addBodyParameter("bbpsoperator", bbpsId)
                    .addBodyParameter("name", op_name)
                    .addBodyParameter("category", "Broadband")
                    .addBodyParameter("operator", opCode)
                    .addBodyParameter("canumber", conum_id)
                    .addBodyParameter("amount", amt)
                    .addBodyParameter("bill_fetch", fetchencycode)
                    .addBodyParameter("mode", mode)
                    .addBodyParameter("ad1", extra_data)
                    .addBodyParameter("latitude",latitude)
                    .addBodyParameter("longitude",longitude)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (!isAdded()) return;
                            try {
                                // Both keys are read before any branch. If either is missing,
                                // JSONException skips all three dialogs and goes to
                                // payRequestFailed.
                                String statusAlart = response.getString("status");
                                String masg = response.getString("message");

                                // The consumer number box is cleared on any parsed reply, whatever
                                // the status.
                                txtSearch_postpaid_number.getText().clear();

                                // Status values are compared exactly. "error" and "Failed" count
                                // as failure, "success" is handled separately, and "On process"
                                // or any other value leaves the outcome open, so it is pending.
                                if (statusAlart.equals("error") || statusAlart.equals("Failed")) {
                                    mDialog.dismiss();
                                    ShowErrorDialog(masg);
                                    pay_proceed.setEnabled(true);
                                    pay_proceed.setBackgroundResource(R.drawable.button_background);
                                    // A local broadcast with the action "message_subject_intent"
                                    // goes only to receivers registered in this app process. It is
                                    // sent once here, and again when the result dialog's OK is
                                    // tapped.
                                    Intent intent = new Intent("message_subject_intent");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                                }
                                // The three status tests are exclusive and together cover every
                                // value, so exactly one dialog is shown per parsed reply.
                                if (statusAlart.equals("success")) {
                                    mDialog.dismiss();
                                    ShowSuccessDialog(masg);
                                    pay_proceed.setEnabled(true);
                                    pay_proceed.setBackgroundResource(R.drawable.button_background);
                                    Intent intent = new Intent("message_subject_intent");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                                }

                                // A pending or unknown result shows the pending dialog.
                                if (!statusAlart.equals("error") && !statusAlart.equals("Failed") && !statusAlart.equals("success")) {
                                    mDialog.dismiss();
                                    ShowPendingDialog(masg);
                                    pay_proceed.setEnabled(true);
                                    pay_proceed.setBackgroundResource(R.drawable.button_background);
                                    Intent intent = new Intent("message_subject_intent");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                payRequestFailed();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            if (!isAdded()) return;
                            // A transport failure closes the progress dialog, says so and enables
                            // the pay button, disabled on the first tap, again.
                            payRequestFailed();
                        }
                    });
        }
        else
        {
            // Reached only when ad1_d_name is null; the extra value is sent under "ad2_name".
            if(ad2_d_name!=null) {
                AndroidNetworking.post(Config.ELECTRIC_BILL_RECHARGE)
                        .addBodyParameter("UserId", user_id)
                        .addBodyParameter("LoginCode", login_code)
                        .addBodyParameter("bbpsoperator", bbpsId)
                        .addBodyParameter("name", op_name)
                        .addBodyParameter("category", "Broadband")
                        .addBodyParameter("operator", opCode)
                        .addBodyParameter("canumber", conum_id)
                        .addBodyParameter("amount", amt)
                        .addBodyParameter("bill_fetch", fetchencycode)
                        .addBodyParameter("mode", mode)
                        .addBodyParameter("ad2_name", extra_data)
                        .addBodyParameter("latitude",latitude)
                        .addBodyParameter("longitude",longitude)
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (!isAdded()) return;
                                try {
                                    String statusAlart = response.getString("status");
                                    String masg = response.getString("message");

                                    // As in the first branch, the number box is cleared before the
                                    // status is inspected.
                                    txtSearch_postpaid_number.getText().clear();

                                    // Status handling matches the first branch: "error" or
                                    // "Failed" gives the error dialog, "success" the success
                                    // dialog, and anything else the pending dialog.
                                    if (statusAlart.equals("error") || statusAlart.equals("Failed")) {
                                        mDialog.dismiss();
                                        ShowErrorDialog(masg);
                                        pay_proceed.setEnabled(true);
                                        pay_proceed.setBackgroundResource(R.drawable.button_background);
                                        Intent intent = new Intent("message_subject_intent");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                                    }
                                    if (statusAlart.equals("success")) {
                                        mDialog.dismiss();
                                        ShowSuccessDialog(masg);
                                        pay_proceed.setEnabled(true);
                                        pay_proceed.setBackgroundResource(R.drawable.button_background);
                                        Intent intent = new Intent("message_subject_intent");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                                    }

                                    if (!statusAlart.equals("error") && !statusAlart.equals("Failed") && !statusAlart.equals("success")) {
                                        mDialog.dismiss();
                                        ShowPendingDialog(masg);
                                        pay_proceed.setEnabled(true);
                                        pay_proceed.setBackgroundResource(R.drawable.button_background);
                                        Intent intent = new Intent("message_subject_intent");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A reply lacking "status" or "message" closes the progress
                                    // dialog and re-enables paying, without showing a result
                                    // dialog.
                                    payRequestFailed();
                                }
                            }

                            @Override
                            public void onError(ANError error) {
                                if (!isAdded()) return;
                                payRequestFailed();
                            }
                        });
            }else
            {
                // Reached only when ad1_d_name and ad2_d_name are both null; the extra value goes
                // under "ad3_name".
                if(ad3_d_name!=null) {
                    AndroidNetworking.post(Config.ELECTRIC_BILL_RECHARGE)
                            .addBodyParameter("UserId", user_id)
                            .addBodyParameter("LoginCode", login_code)
                            .addBodyParameter("bbpsoperator", bbpsId)
                            .addBodyParameter("name", op_name)
                            .addBodyParameter("category", "Broadband")
                            .addBodyParameter("operator", opCode)
                            .addBodyParameter("canumber", conum_id)
                            .addBodyParameter("amount", amt)
                            .addBodyParameter("bill_fetch", fetchencycode)
                            .addBodyParameter("mode", mode)
                            .addBodyParameter("ad3_name", extra_data)
                            .addBodyParameter("latitude",latitude)
                            .addBodyParameter("longitude",longitude)
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    if (!isAdded()) return;
                                    try {
                                        String statusAlart = response.getString("status");
                                        String masg = response.getString("message");

                                        // Cleared regardless of the outcome, as in the other
                                        // branches.
                                        txtSearch_postpaid_number.getText().clear();

                                        // Same three-way split as the branches above.
                                        if (statusAlart.equals("error") || statusAlart.equals("Failed")) {
                                            mDialog.dismiss();
                                            ShowErrorDialog(masg);
                                            pay_proceed.setEnabled(true);
                                            pay_proceed.setBackgroundResource(R.drawable.button_background);
                                            Intent intent = new Intent("message_subject_intent");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                                        }
                                        if (statusAlart.equals("success")) {
                                            mDialog.dismiss();
                                            ShowSuccessDialog(masg);
                                            pay_proceed.setEnabled(true);
                                            pay_proceed.setBackgroundResource(R.drawable.button_background);
                                            Intent intent = new Intent("message_subject_intent");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                                        }

                                        if (!statusAlart.equals("error") && !statusAlart.equals("Failed") && !statusAlart.equals("success")) {
                                            mDialog.dismiss();
                                            ShowPendingDialog(masg);
                                            pay_proceed.setEnabled(true);
                                            pay_proceed.setBackgroundResource(R.drawable.button_background);
                                            Intent intent = new Intent("message_subject_intent");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Same fallback as the other branches when the reply
                                        // cannot be read.
                                        payRequestFailed();
                                    }
                                }

                                @Override
                                public void onError(ANError error) {
                                    if (!isAdded()) return;
                                    payRequestFailed();
                                }
                            });
                }else{

                    // No additional field is defined for this operator, so extra_data is not sent
                    // at all here.
                    AndroidNetworking.post(Config.ELECTRIC_BILL_RECHARGE)
                            .addBodyParameter("UserId", user_id)
                            .addBodyParameter("LoginCode", login_code)
                            .addBodyParameter("bbpsoperator", bbpsId)
                            .addBodyParameter("name", op_name)
                            .addBodyParameter("category", "Broadband")
                            .addBodyParameter("operator", opCode)
                            .addBodyParameter("canumber", conum_id)
                            .addBodyParameter("amount", amt)
                            .addBodyParameter("bill_fetch", fetchencycode)
                            .addBodyParameter("mode", mode)
                            .addBodyParameter("latitude",latitude)
                            .addBodyParameter("longitude",longitude)
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    if (!isAdded()) return;
                                    try {
                                        String statusAlart = response.getString("status");
                                        String masg = response.getString("message");

                                        // The number box is cleared before the status check, as in
                                        // the other branches.
                                        txtSearch_postpaid_number.getText().clear();

                                        // The reply handling repeats the earlier branches word for
                                        // word.
                                        if (statusAlart.equals("error") || statusAlart.equals("Failed")) {
                                            mDialog.dismiss();
                                            ShowErrorDialog(masg);
                                            pay_proceed.setEnabled(true);
                                            pay_proceed.setBackgroundResource(R.drawable.button_background);
                                            Intent intent = new Intent("message_subject_intent");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                                        }
                                        if (statusAlart.equals("success")) {
                                            mDialog.dismiss();
                                            ShowSuccessDialog(masg);
                                            pay_proceed.setEnabled(true);
                                            pay_proceed.setBackgroundResource(R.drawable.button_background);
                                            Intent intent = new Intent("message_subject_intent");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                                        }

                                        if (!statusAlart.equals("error") && !statusAlart.equals("Failed") && !statusAlart.equals("success")) {
                                            mDialog.dismiss();
                                            ShowPendingDialog(masg);
                                            pay_proceed.setEnabled(true);
                                            pay_proceed.setBackgroundResource(R.drawable.button_background);
                                            Intent intent = new Intent("message_subject_intent");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Same fallback as the other branches when the reply
                                        // cannot be read.
                                        payRequestFailed();
                                    }
                                }

                                @Override
                                public void onError(ANError error) {
                                    if (!isAdded()) return;
                                    payRequestFailed();
                                }
                            });
                }
            }


        }




    }

    /**
     * Gets a location once for the bill requests. With permissions missing it asks for them; with
     * location off it opens the system settings. onResume calls this again on return when
     * location is on, so the lookup is retried after either.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        // Permission is checked first, then whether a provider is on. Each missing condition ends
        // the call after its own prompt, so no location is read in those cases.
        if (checkPermissions()) {
            if (isLocationEnabled()) {
                // Reads the fused client's cached location, which returns without waiting for a
                // new fix.
                mFusedLocationClient.getLastLocation().addOnCompleteListener(
                        new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(Task<Location> task) {
                                // The last known location is null when the device has no cached
                                // fix, for example right after location is switched on; a single
                                // fresh update is then requested.
                                // A failed task counts as no cached fix.
                                Location location = task.isSuccessful() ? task.getResult() : null;
                                if (location == null) {
                                    requestNewLocationData();
                                } else {
                                    // The coordinates are stored as decimal strings, for example
                                    // 12.5 becomes "12.5", because the request builders take
                                    // string body parameters.
                                    latitude=String.valueOf(location.getLatitude());
                                    longitude= String.valueOf(location.getLongitude());
                                }
                            }
                        }
                );
            } else {
                // Starts the system location settings screen; onResume retries the lookup when the
                // user comes back with location on.
                Toast.makeText(getActivity(), "Please turn on your location...", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        } else {
            // The result comes back asynchronously, so this call ends without any location.
            requestPermissions();
        }
    }

    @SuppressLint("MissingPermission")
    private void requestNewLocationData() {
        // Asks for one high-accuracy fix. With setNumUpdates(1) the client stops after the first
        // result, so the callback fires at most once per call.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The interval values are in milliseconds, so the first fix is delivered as soon as it is
        // available.
        mLocationRequest.setInterval(5);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setNumUpdates(1);

        // The client is fetched again from the current activity before the request is made.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // Looper.myLooper() is the main looper here, because the call comes from a task completion
        // listener, which runs on the main thread by default; the callback therefore writes the
        // fields on the main thread.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
    }

    /**
     * Writes the same latitude and longitude fields as the cached path. A fetch or payment sent
     * before this runs carries the earlier values, or empty strings.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // getLastLocation on the result is the newest fix in that batch; with one update
            // requested, it is the only one.
            Location mLastLocation = locationResult.getLastLocation();
            latitude =String.valueOf(mLastLocation.getLatitude());
            longitude=String.valueOf(mLastLocation.getLongitude());
        }
    };

    /**
     * Coarse or fine location is enough, as the user may grant only approximate location.
     */
    private boolean checkPermissions() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private void requestPermissions() {
        // Asks for both coarse and fine location, so the user can grant either; checkPermissions
        // accepts either one.
        ActivityCompat.requestPermissions(
                getActivity(),
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSION_ID
        );
    }

    private boolean isLocationEnabled() {
        // Counts location as on when either the GPS or the network provider is enabled.
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores results for other request codes, which may belong to other permission requests.
        if (requestCode == PERMISSION_ID) {
            // Only the first result, coarse location, is inspected, which is enough for
            // checkPermissions in getLastLocation.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLastLocation();
            }
        }
    }

    /**
     * Refreshes the location each time the fragment becomes visible, including after returning
     * from the permission prompt or the location settings screen. With location still off it
     * does not open the settings screen again.
     */
    @Override
    public void onResume() {
        // Requires both conditions before calling getLastLocation. Otherwise that method would
        // reopen the settings screen or the permission prompt on every resume.
        super.onResume();
        if (checkPermissions() && isLocationEnabled()) {
            getLastLocation();
        }
    }

    /** A payment with no readable reply: the progress dialog closes and the user may pay again. */
    private void payRequestFailed() {
        mDialog.dismiss();
        pay_proceed.setEnabled(true);
        pay_proceed.setBackgroundResource(R.drawable.button_background);
        // Only a generic failure message is shown, because no server message could be read.
        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the server message in a custom layout. Its OK button replaces this fragment with
     * DashBoard, hides the keyboard, broadcasts "message_subject_intent" and closes the dialog.
     * The error and pending dialogs follow the same sequence with their own layouts.
     */
    private void ShowSuccessDialog(String msg) {
        // getView() must be non-null here, so the callbacks return early once the view is gone.
        // The lookup is used only as the inflation parent for layout parameters, and the view is
        // not attached to it.
        ViewGroup viewGroup = getView().findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.sucess_dialog, viewGroup, false);
        final Button buttonOk;
        TextView retun_msg;
        buttonOk = dialogView.findViewById(R.id.buttonOk);
        retun_msg=dialogView.findViewById(R.id.retun_msg);
        retun_msg.setText(msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        // The dialog is created before the OK listener is set, because the listener has to refer
        // to it in order to dismiss it.
        final AlertDialog alertDialog = builder.create();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new DashBoard goes into contentPanel under the tag "Home_fragment", which ends
                // this screen after a payment.
                Fragment fm = new DashBoard();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.contentPanel, fm, "Home_fragment")
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                // The soft keyboard may still be open from the number input, so it is hidden
                // before the screen changes.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                Intent intent = new Intent("message_subject_intent");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                // The dialog is dismissed last, after the transaction has been committed and the
                // broadcast sent.
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Works the same way as the success dialog, but with the fail layout and its retun_msg_error
     * text view.
     */
    private void ShowErrorDialog(String msg_error) {
        ViewGroup viewGroup = getView().findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fail_dialog, viewGroup, false);
        TextView retun_msg_error;
        retun_msg_error=dialogView.findViewById(R.id.retun_msg_error);
        retun_msg_error.setText(msg_error);
        final Button buttonOk;
        buttonOk = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same navigation back to DashBoard as the success path, so a failed payment
                // also leaves this screen.
                Fragment fm = new DashBoard();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.contentPanel, fm, "Home_fragment")
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                Intent intent = new Intent("message_subject_intent");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                alertDialog.dismiss();

            }
        });
        alertDialog.show();
    }

    /**
     * Works the same way as the other two dialogs, using the pending layout and its pending_msg
     * text view.
     */
    private void ShowPendingDialog(String pen_msg) {
        ViewGroup viewGroup = getView().findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.pending_dialog, viewGroup, false);
        TextView pending_msg;
        pending_msg=dialogView.findViewById(R.id.pending_msg);
        pending_msg.setText(pen_msg);
        final Button buttonOk;
        buttonOk = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fm = new DashBoard();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.contentPanel, fm, "Home_fragment")
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The window token is taken from the dialog's root view instead of the tapped
                // button; both belong to the same dialog window.
                imm.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
                Intent intent = new Intent("message_subject_intent");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                alertDialog.dismiss();

            }
        });
        alertDialog.show();
    }
}
